/*
 * Tests chat over the XMPP server at the event's host and port. The app logs in as LENA and
 * connects itself. JONAS, and a second LENA device, are plain Smack connections made by connect()
 * after client() has fetched a session token over HTTP. appMessage() builds stanzas with the same
 * extension elements the app reads, so the app treats them as its own. Helpers poll the looper:
 * awaitMessage() polls the message store, openInbox() the inbox rows and texts() the laid-out
 * conversation rows. @After shuts down the app's connection and every Smack client recorded in
 * clients.
 */
package com.meldavo.nativenetworking.messaging;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.listview.ContentScreens;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingSession;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.MegEditText;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.meldavo.nativenetworking.NetworkingSession.JONAS;
import static com.meldavo.nativenetworking.NetworkingSession.LENA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Chat over the XMPP server of this machine (prosody, started by .ci/run; see the README): the app
 * is logged in as Lena; Jonas is a plain Smack client that logs in at the stand-in (which makes his
 * XMPP account) and writes messages as the app writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The namespace of the app's extension elements; appMessage() writes under it and the
     * assertions read from it.
     */
    private static final String NS = "http://meg-xmpp-extensions";

    @Rule
    public NetworkingSession env = new NetworkingSession();

    private final List<XMPPTCPConnection> clients = new ArrayList<>();

    @After
    public void disconnect() throws Exception {
        // The same disconnect(true) is used here as at the end of every test.
        NNMessagingManager.getInstance(env.context).disconnect(true);
        // a connection still being made is disconnected from the main looper once it is up: let
        // that run, so that no session of this test is left online for the next one
        for (int i = 0; i < 12; i++) {
            env.idle();
        }
        for (XMPPTCPConnection client : clients) {
            client.disconnect();
        }
    }

    /** Lena writes to Jonas from the conversation screen, his answer is stored and shown, the inbox lists the conversation. */
    @Test
    public void attendeesExchangeMessages() throws Exception {
        // The app must be logged in at the XMPP server before JONAS connects, so his messages have
        // a session to reach.
        logInLena();
        XMPPTCPConnection jonas = client("jonas.becker@northwind.example", "pipeline42", JONAS, "phone");
        // The collector is created before the send, so the message cannot pass before anything
        // listens; it matches the body only.
        PacketCollector jonasInbox = jonas.createPacketCollector(stanza -> stanza instanceof Message
                && "Coffee at booth 12?".equals(((Message) stanza).getBody()));
        FragmentActivity activity = env.startMainActivity();
        FragmentUtils.openConversationScreen(activity, JONAS);
        env.idle();

        ((MegEditText) activity.findViewById(R.id.edtTxtMessageToBeSent)).setText("Coffee at booth 12?");
        activity.findViewById(R.id.btnSendMessage).performClick();
        // Waits up to 10 000 ms for the app's message to reach JONAS.
        Message received = (Message) jonasInbox.nextResult(10000);
        assertEquals("Coffee at booth 12?", received.getBody());
        // The app tags what it sends with a sender_attendee element carrying the sender's uuid.
        assertEquals(LENA, ((DefaultExtensionElement) received.getExtension("sender_attendee", NS)).getValue("uuid"));

        jonas.sendStanza(appMessage(Message.Type.chat, JONAS, LENA, "Gladly, at 10."));
        awaitMessage("Gladly, at 10.");
        // The conversation list uses the id listViewMeetings.
        ListView messages = (ListView) activity.findViewById(R.id.listViewMeetings);
        // Up to 50 idle rounds for the reply row to be laid out.
        for (int i = 0; i < 50 && !texts(messages).contains("Gladly, at 10."); i++) {
            env.idle();
        }
        assertTrue(texts(messages).containsAll(Arrays.asList("Coffee at booth 12?", "Gladly, at 10.")));
        // after a rotation the conversation shows Jonas again
        activity = env.activity = ContentScreens.recreate(env.activity);
        assertTrue(ContentScreens.texts(activity.findViewById(R.id.fragment_container)).contains("Jonas"));

        // Exactly one inbox row of type 1 may name JONAS as the remote participant, so the two
        // messages show as one conversation.
        ListView inbox = openInbox(activity);
        int conversations = 0;
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            Object row = inbox.getAdapter().getItem(i);
            if (row instanceof NetworkingMessage && ((NetworkingMessage) row).getType() == 1
                    && JONAS.equals(((NetworkingMessage) row).getRemoteParticipantUuid())) {
                conversations++;
            }
        }
        assertEquals(1, conversations);
    }

    /** Jonas writes while Lena is not connected; the message arrives when her app connects. */
    @Test
    public void offlineMessageArrivesOnConnect() throws Exception {
        token("lena.hartmann@datenwerk.example", "meet-2027"); // she has logged in before: her account exists
        XMPPTCPConnection jonas = client("jonas.becker@northwind.example", "pipeline42", JONAS, "phone");
        // A random suffix keeps this text from matching a message stored by an earlier run.
        String text = "While you were away " + UUID.randomUUID();
        jonas.sendStanza(appMessage(Message.Type.chat, JONAS, LENA, text));
        // JONAS disconnects before the app logs in, so the message can only reach the app from the
        // server after she connects.
        jonas.disconnect();

        logInLena();
        Cursor message = awaitMessage(text);
        // The stored row must be incoming (IS_INCOMING is 1) and belong to the conversation with
        // JONAS.
        assertEquals(1, message.getInt(message.getColumnIndex("IS_INCOMING")));
        assertEquals(JONAS, message.getString(message.getColumnIndex("REMOTE_PARTICIPANT_UUID")));
    }

    /** Jonas's meeting request reaches Lena as a meeting notice; her acceptance reaches him as one. */
    @Test
    public void meetingRequestAndAcceptanceArriveAsNotices() throws Exception {
        logInLena();
        XMPPTCPConnection jonas = client("jonas.becker@northwind.example", "pipeline42", JONAS, "phone");
        // A fresh uuid makes the collector and the stored meeting match only this test's meeting.
        String meetingUuid = UUID.randomUUID().toString();
        PacketCollector jonasInbox = jonas.createPacketCollector(stanza -> stanza instanceof Message
                && ((Message) stanza).getExtension("meeting", NS) != null
                && meetingUuid.equals(((DefaultExtensionElement) ((Message) stanza).getExtension("meeting", NS)).getValue("uuid")));
        // Times are in seconds in the stanza: the end is start + 1800, thirty minutes later. The
        // app stores milliseconds, so 1810026000 becomes 1810026000000, as checked below.
        long start = 1810026000L;
        Message request = appMessage(Message.Type.headline, JONAS, LENA, "Shall we meet?");
        DefaultExtensionElement meeting = new DefaultExtensionElement("meeting", NS);
        meeting.setValue("uuid", meetingUuid);
        meeting.setValue("start_time", String.valueOf(start));
        meeting.setValue("end_time", String.valueOf(start + 1800));
        meeting.setValue("initiator_uuid", JONAS);
        meeting.setValue("invitee_uuid", LENA);
        meeting.setValue("status", "pending");
        request.addExtension(meeting);

        // The received-meeting broadcast carries the meeting's uuid as its result.
        android.content.Intent notice = env.awaitBroadcast(() -> jonas.sendStanza(request), "BROADCAST_NETWORKING_MEETING_RECEIVED");
        assertEquals(meetingUuid, notice.getStringExtra("BROADCAST_PARAM_RESULT"));
        Meeting stored = MeetingQueries.getInstance(env.context).getMeetingWithUUID(meetingUuid);
        assertEquals(1, stored.getStatus());
        assertTrue(stored.isInitiatedByRemoteAttendee());
        assertEquals(start * 1000, stored.getStartDate());

        // Accepted at the server, the app tells the initiator (as GetMeetingRequest does).
        stored.setStatus(Meeting.statusToInt(Meeting.STATUS_ACCEPTED));
        MeetingQueries.getInstance(env.context).insertMeetingRequest(stored.toContentValues());
        NNMessagingManager.getInstance(env.context).sendMeetingViaXMPP(env.context, stored, null);
        Message acceptance = (Message) jonasInbox.nextResult(10000);
        DefaultExtensionElement accepted = (DefaultExtensionElement) acceptance.getExtension("meeting", NS);
        // The acceptance must come as a headline stanza that keeps the original initiator, invitee
        // and start time in seconds.
        assertEquals(Message.Type.headline, acceptance.getType());
        assertEquals(meetingUuid, accepted.getValue("uuid"));
        assertEquals("accepted", accepted.getValue("status"));
        assertEquals(JONAS, accepted.getValue("initiator_uuid"));
        assertEquals(LENA, accepted.getValue("invitee_uuid"));
        assertEquals(String.valueOf(start), accepted.getValue("start_time"));

        // the inbox shows the request and the acceptance as meeting rows
        ListView inbox = openInbox(env.startMainActivity());
        int meetings = 0;
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            Object row = inbox.getAdapter().getItem(i);
            if (row instanceof NetworkingMessage && meetingUuid.equals(((NetworkingMessage) row).getMeetingUuid())) {
                View view = inbox.getAdapter().getView(i, null, inbox);
                assertEquals(View.VISIBLE, view.findViewById(R.id.imgInboxMeeting).getVisibility());
                meetings++;
            }
        }
        assertEquals(2, meetings);
    }

    /** A message that reached Lena's other device while her app was away comes from the archive on reconnect. */
    @Test
    public void historyComesFromTheArchiveAfterReconnect() throws Exception {
        logInLena();
        // Polls up to 100 idle rounds until the app has stored a non-zero last-fetch time, before
        // it is disconnected.
        for (int i = 0; i < 100 && ApplicationManager.getAppSharedPreferences(env.context).getLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", 0) == 0; i++) {
            env.idle();
        }
        NNMessagingManager messaging = NNMessagingManager.getInstance(env.context);
        // disconnect(false) is followed by up to 100 idle rounds until isConnected reports false.
        messaging.disconnect(false);
        for (int i = 0; i < 100 && messaging.isConnected(); i++) {
            env.idle();
        }
        String lenaToken = com.meldavo.nativenetworking.NativeNetworkingManager.getInstance(env.context).getSessionToken();
        // LENA's app session token is used as the XMPP password for a second resource, "tablet",
        // the same way connect() uses tokens.
        XMPPTCPConnection otherDevice = connect(LENA, lenaToken, "tablet");
        String text = "Slides are online " + UUID.randomUUID();
        PacketCollector tablet = otherDevice.createPacketCollector(stanza -> stanza instanceof Message
                && text.equals(((Message) stanza).getBody()));
        XMPPTCPConnection jonas = client("jonas.becker@northwind.example", "pipeline42", JONAS, "phone");
        jonas.sendStanza(appMessage(Message.Type.chat, JONAS, LENA, text));
        // The tablet receiving the message proves the server delivered it while the app was
        // offline.
        assertNotNull(tablet.nextResult(10000));

        messaging.connectToMessagingServerImmediate();
        // After the reconnect, the message must still reach the app's store.
        assertNotNull(awaitMessage(text));
    }

    /** Opens the inbox and waits for its rows. */
    private ListView openInbox(FragmentActivity activity) throws Exception {
        FragmentUtils.openInboxScreen(activity);
        env.idle();
        ListView inbox = (ListView) env.topFragment().getView().findViewById(R.id.listViewMeetings);
        // Up to 50 idle rounds for the first row; a still empty inbox is returned as it is.
        for (int i = 0; i < 50 && inbox.getAdapter().getCount() == 0; i++) {
            env.idle();
        }
        return inbox;
    }

    /** The texts of the conversation rows on screen. */
    private static List<String> texts(ListView messages) {
        // The list only creates row views once it has been measured and laid out, so it gets an
        // exact 480 by 2000 size first. Only rows that fit into that size are read, and rows
        // without txtVwMessage are skipped.
        messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            TextView text = (TextView) messages.getChildAt(i).findViewById(R.id.txtVwMessage);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private void logInLena() throws Exception {
        env.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        // Attendees are synced before the XMPP wait. Up to 200 idle rounds are then allowed for
        // the app to connect and authenticate.
        env.awaitBroadcast(() -> AttendeesSyncManager.getInstance(env.context).sync(), "BROADCAST_SYNC_FINISHED");
        for (int i = 0; i < 200 && !NNMessagingManager.getInstance(env.context).isConnectedAndAuthenticated(); i++) {
            env.idle();
        }
        assertTrue("logged in at the XMPP server", NNMessagingManager.getInstance(env.context).isConnectedAndAuthenticated());
    }

    /** The stored message with that text, once the app has stored it (within 10 s). */
    private Cursor awaitMessage(String text) throws Exception {
        // Each round opens JONAS's conversation cursor and scans the TEXT column. On a match it
        // returns the cursor still open and positioned on that row, and the caller owns it.
        // Otherwise it closes the cursor and idles. After 200 rounds it fails.
        for (int i = 0; i < 200; i++) {
            Cursor cursor = MessageQueries.getInstance(env.context).getConversationsCursor(JONAS);
            while (cursor.moveToNext()) {
                if (text.equals(cursor.getString(cursor.getColumnIndex("TEXT")))) {
                    return cursor;
                }
            }
            cursor.close();
            env.idle();
        }
        throw new AssertionError("message not stored: " + text);
    }

    /** Logs in at the networking-API stand-in (which makes the XMPP account), then at the XMPP server. */
    private XMPPTCPConnection client(String email, String password, String uuid, String resource) throws Exception {
        // The networking-API token doubles as the XMPP password.
        return connect(uuid, token(email, password), resource);
    }

    /**
     * POSTs a JSON body with e-mail and password to the network's email_login path, keyed by the
     * app's API key, and returns the session_token field of the reply.
     */
    private String token(String email, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(env.getUrl() + "/v1/networks/"
                + com.meldavo.nativenetworking.NativeNetworkingManager.getInstance(env.context).getApiKey() + "/auth/email_login").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(IOUtils.toString(http.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("session_token").getAsString();
    }

    private XMPPTCPConnection connect(String uuid, String token, String resource) throws Exception {
        // The event's XMPP host serves as both the service name and the host. Security is
        // disabled, and the resource tells apart devices of the same user.
        String host = EventsManager.getInstance().getNetworkXmppHost();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(uuid, token).setServiceName(host).setHost(host)
                .setPort(EventsManager.getInstance().getNetworkXmppPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setResource(resource).build());
        clients.add(connection);
        connection.connect();
        connection.login();
        return connection;
    }

    /** A message as NNMessagingManager writes it: the body plus its message_info and attendee elements. */
    private static Message appMessage(Message.Type type, String from, String to, String body) {
        // The stanza is addressed to the recipient's uuid at the XMPP host, and date_sent is in
        // whole seconds (milliseconds divided by 1000).
        Message message = new Message(to + "@" + EventsManager.getInstance().getNetworkXmppHost(), type);
        message.setBody(body);
        DefaultExtensionElement info = new DefaultExtensionElement("message_info", NS);
        info.setValue("date_sent", String.valueOf(new Date().getTime() / 1000));
        message.addExtension(info);
        message.addExtension(attendee("sender_attendee", from));
        message.addExtension(attendee("recipient_attendee", to));
        return message;
    }

    private static DefaultExtensionElement attendee(String element, String uuid) {
        DefaultExtensionElement attendee = new DefaultExtensionElement(element, NS);
        attendee.setValue("uuid", uuid);
        // Names are chosen by comparing with JONAS; any other uuid gets LENA's names.
        attendee.setValue("first_name", uuid.equals(JONAS) ? "Jonas" : "Lena");
        attendee.setValue("last_name", uuid.equals(JONAS) ? "Becker" : "Hartmann");
        attendee.setValue("full_name", uuid.equals(JONAS) ? "Jonas Becker" : "Lena Hartmann");
        return attendee;
    }
}
