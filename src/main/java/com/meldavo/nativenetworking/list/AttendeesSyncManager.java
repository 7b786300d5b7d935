/*
 * Syncs the attendee data in two phases through a single shared instance. sync sends an
 * AttendeeInfoRequest. Its success or error then starts a background thread that reads
 * ATTENDEE_SECTIONS and sends one AttendeeSectionContentRequest per row. counter tracks the
 * section requests still open. When it reaches zero, observers of allAttendees are notified,
 * matching scores are recalculated and BROADCAST_SYNC_FINISHED is sent. A sync call made while
 * section requests are open sets refreshAgainOnceFinished, so one more sync runs after they
 * finish.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.communication.UpdateMatchingScoreForAllTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.user_database.UserDatabaseHelper;

import java.lang.ref.WeakReference;

public class AttendeesSyncManager implements Response.ErrorListener, Response.Listener {

    private WeakReference<Context> weakContext;
    private final VolleyNetworkQueue queue;
    private final UserDatabaseHelper dbHelper;
    /**
     * True from sending the info request until its response or error arrives; sync does nothing
     * while it is set.
     */
    private boolean isRunning;
    /**
     * Set when sync is called during the section phase. Several such calls collapse into one
     * rerun.
     */
    private boolean refreshAgainOnceFinished;
    private volatile int counter;
    private static volatile AttendeesSyncManager instance;

    private AttendeesSyncManager(Context context, VolleyNetworkQueue queue, UserDatabaseHelper dbHelper) {
        // Only the application context is kept, in a weak reference.
        this.weakContext = new WeakReference<>(context.getApplicationContext());
        this.dbHelper = dbHelper;
        this.queue = queue;
    }

    /**
     * Uses double-checked locking on the volatile instance. The context is only used by the first
     * call; later calls return the existing manager unchanged.
     */
    public static AttendeesSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AttendeesSyncManager.class) {
                if (instance == null) {
                    final VolleyNetworkQueue queue = VolleyNetworkQueue.getInstance(context);
                    UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);
                    instance = new AttendeesSyncManager(context, queue, dbHelper);
                }

            }
        }
        return instance;
    }

    public void sync() {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // A sync needs a logged-in attendee and a current event. With section requests still open,
        // it only marks a rerun.
        if (!isRunning && loggedAttendee != null && currentEvent != null) {
                if (!refreshAgainOnceFinished) {
                    if (counter > 0) {
                        refreshAgainOnceFinished = true;
                    } else {
                        if (weakContext != null) {
                            isRunning = true;
                            queue.sendJSONRequest(AttendeeInfoRequest.newRequest(weakContext.get(), this, this));
                        }
                    }
                }
            }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        // Success and error are handled alike: a finished info request always moves on to the
        // section phase, and each finished section request lowers the count.
        if (request instanceof AttendeeInfoRequest) {
            isRunning = false;
            startSectionsRefreshAsync();
        } else if (request instanceof AttendeeSectionContentRequest) {
            decreaseAttendeesRequestCounter();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        if (request instanceof AttendeeInfoRequest) {
            isRunning = false;
            startSectionsRefreshAsync();
        } else if (request instanceof AttendeeSectionContentRequest) {
            decreaseAttendeesRequestCounter();
        }
    }

    private Runnable loadSectionInfoRunnable = new Runnable() {
        @Override
        public void run() {
            Cursor attendeeSectionsCursor = dbHelper.query("ATTENDEE_SECTIONS", " order by DISPLAY_ORDER");
            if (attendeeSectionsCursor != null  && attendeeSectionsCursor.moveToFirst()) {
                // Every request is counted before the first is sent, so an early response cannot
                // bring the count to zero while requests are still to be sent.
                counter = attendeeSectionsCursor.getCount();
                int labelColumnIndex = attendeeSectionsCursor.getColumnIndex("LABEL");
                int etagColumnIndex = attendeeSectionsCursor.getColumnIndex("ETAG");

                do {
                    String label = attendeeSectionsCursor.getString(labelColumnIndex);
                    String etag = attendeeSectionsCursor.getString(etagColumnIndex);

                    sendAttendeeSectionContentRequest(label, etag);
                } while (attendeeSectionsCursor.moveToNext());
            } else {
                // With no section rows, counter drops from 0 to -1, which the method clamps back
                // to 0 before finishing right away.
                decreaseAttendeesRequestCounter();
            }
        }
    };

    private void decreaseAttendeesRequestCounter() {
        counter--;

        // The count is clamped at 0. A rerun is started before the finish steps, and it can send a
        // new info request because isRunning is false at this point.
        if (counter <= 0) {
            counter = 0;

            if (refreshAgainOnceFinished) {
                refreshAgainOnceFinished = false;
                sync();
            }

            doOnAllFinished();
        }
    }

    private void doOnAllFinished() {
        UserDatabaseHelper.getInstance(weakContext.get()).notifyObserversOnUIThread("allAttendees");

        // Trigger Update matching scores
        triggerUpdateMatchingScores();

        Intent finishedIntent = new Intent("BROADCAST_SYNC_FINISHED");
        finishedIntent.putExtra("BROADCAST_PARAM_RESULT", true);

        if (weakContext != null && weakContext.get() != null) {
            weakContext.get().sendBroadcast(finishedIntent);
        }
    }

    /**
     * The database read runs on a new thread instead of the thread delivering the response;
     * counter is reset first.
     */
    private void startSectionsRefreshAsync() {
        counter = 0;
        new Thread(loadSectionInfoRunnable).start();
    }

    private void sendAttendeeSectionContentRequest(String label, String etag) {
        // Requests are tagged with this manager's hashCode.
        queue.sendJSONRequest(AttendeeSectionContentRequest.newRequest(weakContext.get(), label, etag, this, this, hashCode()));
    }

    private void triggerUpdateMatchingScores() {
        if(weakContext != null && weakContext.get() != null) {
            new UpdateMatchingScoreForAllTask(weakContext.get().getApplicationContext()).execute();
        }
    }

}
