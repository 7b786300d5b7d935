/*
 * Recalculates the stored matching score of every attendee in the local database against the
 * logged-in attendee's survey answers, and reports whether any score changed. onPreExecute sets a
 * shared-preference flag to true and resets updated. doInBackground compares each attendee's
 * stored score with a freshly calculated one and writes back only the rows that differ.
 * onPostExecute then clears the flag and broadcasts BROADCAST_RECALCULATE_FINISHED with updated as
 * BROADCAST_PARAM_RESULT, so the flag stays true for the whole run.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.SurveyUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpdateMatchingScoreForAllTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> context;
    /**
     * A Boolean object: it stays null if the context was already gone in onPreExecute, and becomes
     * true once any row is rewritten.
     */
    private Boolean updated;

    public UpdateMatchingScoreForAllTask(Context context) {
        this.context = new WeakReference<>(context);

    }


    protected void onPreExecute() {



        if (context.get() != null) {

            ApplicationManager.getAppSharedPreferences(context.get())
                    .edit()
                    .putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", true)
                    .apply();


            updated = false;

        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // If we are not logged in, do nothing
        if (EventsManager.getInstance().getLoggedAttendee() != null && context.get() != null) {

            // Loaded before the payload is checked, so the list is read even when no payload turns
            // up.
            List<Attendee> attendeeList = AttendeeQueries.getInstance(context.get()).getAllAttendees();

            String mySurveyAnswerJsonPayload = EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload();
            // When the in-memory logged attendee has a null or empty payload, the stored database
            // copy of the same uuid is tried instead.
            if (TextUtils.isEmpty(mySurveyAnswerJsonPayload)) {

                // if missing, try to find in database
                Attendee me = AttendeeQueries.getInstance(context.get()).getAttendee(EventsManager.getInstance().getLoggedAttendee().getUuid());
                if (me != null) {
                    mySurveyAnswerJsonPayload = me.getSurveyAnswerJsonPayload();
                }

            }

            if (mySurveyAnswerJsonPayload != null) {

                for (Attendee attendee : attendeeList) {

                    // Attendees without survey answers keep their old score untouched.
                    if (attendee.getSurveyAnswerJsonPayload() != null) {

                        int oldMatchingScore = attendee.getMatchingScore();
                        int newMatchingScore = SurveyUtils.calculateMatchingSurveyScore(mySurveyAnswerJsonPayload, attendee.getSurveyAnswerJsonPayload());

                        // For example, old 40 and new 40 cause no write; old 40 and new 55 store
                        // 55 and set updated.
                        if (oldMatchingScore != newMatchingScore) {

                            // Update only if not the same value
                            attendee.setMatchingScore(newMatchingScore);

                            // Each changed attendee is written individually, inside the loop.
                            AttendeeQueries.getInstance(context.get()).insertOrReplaceFullAttendee(attendee, null, true);

                            updated = true;

                        }


                    }

                }

            }

        }



        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (context.get() != null) {

            // Cleared only while the context is still reachable; otherwise the flag set in
            // onPreExecute stays true.
            ApplicationManager.getAppSharedPreferences(context.get())
                    .edit()
                    .putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false)
                    .apply();

            Intent broadcastIntent = new Intent("BROADCAST_RECALCULATE_FINISHED");
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", updated);
            context.get().sendBroadcast(broadcastIntent);


        }
    }
}
