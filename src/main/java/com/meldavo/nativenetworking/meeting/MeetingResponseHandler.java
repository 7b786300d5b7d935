/*
 * Turns a failed meeting-creation network response into user feedback. For a 422 response, the
 * body is unpacked and parsed as JSON, and its "code" field picks a localized title and a
 * description formatted with the remote attendee's full name. Other codes, and statuses other than
 * 401 and 403, fall back to a short error toast; 401 and 403 get no feedback here. The first
 * handler shows a dialog and, for an already-pending meeting, adds a button that opens that
 * meeting's details. The second handler opens those details directly and shows a dialog only when
 * no slot is free.
 */
package com.meldavo.nativenetworking.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.meldavo.LocalizationManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.FragmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingResponseHandler {
    public static void handleFailedCreateMeetingResponse(final FragmentActivity activity, NetworkResponse networkResponse, Attendee remoteAttendee) {
        // Only a 422 has its body read: the response goes through Request.unpackData, and its
        // processedData is then parsed as JSON.
        if (networkResponse.statusCode == 422) {
            networkResponse = Request.unpackData(networkResponse);
            try {

                final JSONObject object = new JSONObject(new String(networkResponse.processedData));
                String code = object.optString("code");
                String title = null;
                boolean backEndPendingMeeting = false;
                // The title doubles as a localization key prefix: "meeting_already_pending" gives
                // the dialog title and "meeting_already_pending_description" gives the message
                // template.
                if ("meeting_already_exists".equals(code)) {
                   title = "meeting_already_pending";
                    backEndPendingMeeting = true;
                } else if ("no_matching_time_found".equals(code)) {
                    title = "meeting_no_slot_available";
                } else {
                    // Unknown codes get the generic toast instead of a dialog, and so does a
                    // missing code, for which optString returns an empty string.
                    showServerCausedMeetingError(activity);
                    return;
                }

                String titleString = LocalizationManager.getString(title);
                String attendeeFullName = Attendee.getFullName(remoteAttendee.getTitle(), remoteAttendee.getFirstName(), remoteAttendee.getLastName());
                String message = String.format(LocalizationManager.getString(title + "_description"), attendeeFullName);

                // With a null activity nothing is shown, even though the strings above have
                // already been built from remoteAttendee.
                if (activity != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(titleString)
                            .setMessage(message)
                            .setNegativeButton(LocalizationManager.getString("ok"), null);

                    if (backEndPendingMeeting) {
                        dialogBuilder.setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The uuid is read from the parsed response only when the button
                                // is pressed, which is why the JSON object is captured as a final
                                // variable.
                                String meetingUuid = object.optString("uuid");

                                FragmentUtils.openMeetingDetailViewScreen(activity, meetingUuid);
                            }
                        });
                    }

                    AlertDialog dialog = dialogBuilder.create();

                    dialog.show();

                    TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                    // The message view is looked up after show(), because the dialog's views exist
                    // only once it is shown; the message is then capped at six lines.
                    tv.setMaxLines(6);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON is only logged, so the user sees neither a dialog
                // nor a toast.
                e.printStackTrace();
            }

        } else if (networkResponse.statusCode != 401 && networkResponse.statusCode != 403) {
            // Every status other than 422, 401 and 403 shows the generic failure toast.
            showServerCausedMeetingError(activity);
        }
    }

    public static void handleFailedCreateMeetingResponseWithoutRedirect(final FragmentActivity activity, NetworkResponse networkResponse, Attendee remoteAttendee) {
        if (networkResponse.statusCode == 422) {
            networkResponse = Request.unpackData(networkResponse);
            try {

                final JSONObject object = new JSONObject(new String(networkResponse.processedData));
                // The parsing matches the dialog variant, but here the no-slot case is keyed on
                // "time_no_longer_available".
                String code = object.optString("code");
                String title = null;
                boolean backEndPendingMeeting = false;
                if ("meeting_already_exists".equals(code)) {
                    title = "meeting_already_pending";
                    backEndPendingMeeting = true;
                } else if ("time_no_longer_available".equals(code)) {
                    title = "meeting_no_slot_available";
                } else {
                    showServerCausedMeetingError(activity);
                    return;
                }

                // A pending meeting opens its detail screen at once, with no dialog.
                if (backEndPendingMeeting) {
                    String meetingUuid = object.optString("uuid");
                    if (meetingUuid != null) {
                            FragmentUtils.openMeetingDetailViewScreen(activity, meetingUuid);
                    }
                } else {
                    String titleString = LocalizationManager.getString(title);
                    String attendeeFullName = Attendee.getFullName(remoteAttendee.getTitle(), remoteAttendee.getFirstName(), remoteAttendee.getLastName());
                    String message = String.format(LocalizationManager.getString(title + "_description"), attendeeFullName);

                    // Only the no-slot case reaches this point; it shows a plain dialog with a
                    // single OK button.
                    if (activity != null) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                                .setTitle(titleString)
                                .setMessage(message)
                                .setNegativeButton(LocalizationManager.getString("ok"), null);

                        AlertDialog dialog = dialogBuilder.create();

                        dialog.show();

                        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                        tv.setMaxLines(6);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (networkResponse.statusCode != 401 && networkResponse.statusCode != 403) {
            showServerCausedMeetingError(activity);
        }
    }

    public static void showServerCausedMeetingError(FragmentActivity activity) {
        Toast.makeText(activity, LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
    }
}
