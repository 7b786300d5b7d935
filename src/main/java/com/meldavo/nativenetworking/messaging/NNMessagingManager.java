/*
 * Connects the logged-in attendee to an XMPP server through Smack and exchanges two kinds of
 * messages: text conversations and meeting requests, each carrying custom extension elements that
 * describe sender, receiver and send time. Outgoing messages are stored locally as unsent and then
 * flushed by a background pass that marks each row sent once it goes out. Incoming chats, headline
 * meeting stanzas and archived messages fetched after login all reach processMessage, which
 * rebuilds attendees and meetings, saves them, beeps and broadcasts. A lazily created singleton
 * holds the connection, with reconnect timers and listener callbacks run on the main looper.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.time.EntityTimeManager;
import org.jivesoftware.smackx.time.packet.Time;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Registers itself with the connection for connection events, chat creation, chat messages and
 * every incoming stanza, so all inbound traffic is routed through the callbacks below.
 */
public class NNMessagingManager implements ConnectionListener, ChatManagerListener, ChatMessageListener, StanzaListener, ExceptionCallback {

    /**
     * Namespace shared by every custom element this class writes; processMessage falls back to the
     * default client namespace when a message carries none in this namespace.
     */
    private static String MEG_XMPP_EXTENSIONS_NAMESPACE = "http://meg-xmpp-extensions";

    /**
     * Root element holding only the send time, written in whole seconds.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO = "message_info";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT = "date_sent";

    /**
     * These two roots carry the same attendee fields, filled by createAttendeePacketExtension and
     * read back by createAttendeeFromAttendeePacketExtension.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE = "sender_attendee";
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE = "recipient_attendee";

    /**
     * Child element names used both for attendee and for meeting extensions; a field whose value
     * is empty is left out instead of written blank.
     */
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_UUID = "uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LABEL = "label";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_URL = "url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TITLE = "title";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME = "full_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME = "first_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME = "last_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY = "company";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_POSITION = "position";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL = "table_image_url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TAGS = "tags";

    /**
     * Meeting times travel as seconds; initiator and invitee are uuids written from the sender's
     * point of view and flipped back on receipt.
     */
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME = "end_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID = "initiator_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME = "start_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID = "invitee_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_STATUS = "status";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LOCATION = "location";

    /**
     * Its presence inside a message both marks it as a meeting in processMessage and triggers
     * processPacket for stanzas that reach no chat.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING = "meeting";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager;
     * destroy resets it to null so the next getInstance builds a new one.
     */
    private static volatile NNMessagingManager instance = null;

    /**
     * Built once by the connect task and reused for later reconnects; set back to null only when a
     * connect or login attempt throws.
     */
    private AbstractXMPPConnection connection;

    private Context context;
    /**
     * Host and port are read once when the manager is built; getFullJabberId also uses the host as
     * the domain of every jabber id.
     */
    private String xmppServerHost;
    private int xmppServerPort;
    /**
     * Guards against two flush threads running at once; set in sendPendingConversationsAsync and
     * cleared by the runnable when it ends.
     */
    private boolean isSendingPendingConversations;
    /**
     * True from the moment a connect thread is started until its onPostExecute runs, so further
     * connect requests are ignored meanwhile.
     */
    private boolean isConnectingToXMPPServer;
    /**
     * Bound to the main looper, so reconnect timers, listener callbacks and the disconnect retry
     * all run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Plain HashSet touched from the main thread through the handler and from the register calls.
     */
    private Set<OnXMPPConnectionListener> xmppConnectionListenerSet;
    /**
     * Caches one Chat per remote attendee uuid; every access synchronizes on the map itself, and
     * it is emptied after each successful login.
     */
    private HashMap<String, Chat> chatMap;
    /**
     * Created lazily by vibrateAndBeep and released by destroy, both under the lock on this
     * manager.
     */
    private ToneGenerator toneGenerator;

    /**
     * Runs one flush of pending messages on its own thread; the finally block clears the busy flag
     * even when the flush throws, so a later call can start a new thread.
     */
    private final Runnable sendPendingConversationsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendPendingConversationBlocking();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } finally {
                isSendingPendingConversations = false;
            }
        }
    };

    private Runnable connectToMessagingServerRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any further queued copies of itself, so several delayed requests posted close
            // together lead to a single connect attempt.
            mHandler.removeCallbacks(this);
            connectToMessagingServer();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The session token doubles as the XMPP password, so once it is reported invalid the
            // connection is closed while the manager itself stays alive.
            if (intent.getAction().equals("BROADCAST_SESSION_TOKEN_INVALID")) {
                disconnect(false);
            }
        }
    };

    public NNMessagingManager(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        xmppServerHost = EventsManager.getInstance().getNetworkXmppHost();
        xmppServerPort = EventsManager.getInstance().getNetworkXmppPort();
        chatMap = new HashMap<>();
        xmppConnectionListenerSet = new HashSet<>();
        mHandler = new Handler(Looper.getMainLooper());

        // Registered here and unregistered only by destroy, which sets the field to null to avoid
        // a second unregister.
        context.registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SESSION_TOKEN_INVALID"));
    }

    /**
     * Double-checked locking: the unsynchronized test keeps later calls cheap, and the second test
     * inside the lock stops two threads that both saw null from each creating a manager.
     */
    public static NNMessagingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NNMessagingManager.class) {
                if (instance == null) {
                    instance = new NNMessagingManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Smack calls are wrapped so that any exception reads as not connected instead of reaching the
     * caller.
     */
    public boolean isConnectedAndAuthenticated() {
        boolean result = false;

        try {
            result = (connection != null) && connection.isConnected() && connection.isAuthenticated();
        } catch (Exception e) {
        }

        return result;
    }

    public boolean isConnected() {
        return (connection != null) && connection.isConnected();
    }

    /**
     * Starts a connect only when an attendee is logged in, no attempt is running and the
     * connection is missing, closed or unauthenticated. The state test is repeated inside the lock
     * together with the network check, so two callers passing the outer test cannot both set the
     * flag and start threads. The actual connect and login run on a new thread, so this returns
     * before the connection is ready.
     */
    private void connectToMessagingServer() {
        Attendee attendee = EventsManager.getInstance().getLoggedAttendee();
        if ((attendee != null)
                && !isConnectingToXMPPServer
                && ((connection == null) || !connection.isConnected() || !connection.isAuthenticated())) {
            synchronized (this) {
                if (!isConnectingToXMPPServer
                        && ((connection == null) || !connection.isConnected() || !connection.isAuthenticated())
                        && NetworkStateManager.getInstance().isConnectedToNetwork(context)) {
                    isConnectingToXMPPServer = true;
                    ConnectAndLoginToXMPPServerTask connectAndLoginToXMPPServerTask = new
                            ConnectAndLoginToXMPPServerTask(attendee.getJabberId(), NativeNetworkingManager.getInstance(context).getSessionToken());
                    new Thread(connectAndLoginToXMPPServerTask).start();
                }
            }
        }
    }

    /**
     * Reconnects after 5000 ms; repeated calls queue several copies, but the first one to run
     * removes the rest.
     */
    public void connectToMessagingServerDelayed() {
        mHandler.postDelayed(connectToMessagingServerRunnable, 5000);
    }

    /**
     * Removing before posting cancels any pending delayed attempt so exactly one runs on the next
     * handler turn.
     */
    public void connectToMessagingServerImmediate() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        mHandler.post(connectToMessagingServerRunnable);
    }

    /**
     * With destroy true the receiver and tone generator are released and the singleton is dropped
     * first. Pending reconnects are cancelled, then an open session is closed; if a connect thread
     * is still running, the whole call is retried every 100 ms until that attempt ends, so a login
     * finishing after the call does not leave a live session. If neither holds, nothing more
     * happens.
     */
    public void disconnect(final boolean destroy) {
        if (destroy) {
            destroy();
        }

        mHandler.removeCallbacks(connectToMessagingServerRunnable);

        if (isConnectedAndAuthenticated()) {
            connection.disconnect();
        } else if (isConnectingToXMPPServer) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnect(destroy);
                }
            }, 100);
        }
    }

    /**
     * Listeners are told of the disconnect with a null exception on the main thread, after which
     * the singleton reference is cleared and the listener set emptied.
     */
    private void destroy() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        synchronized (this) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (xmppConnectionListenerSet != null) {
                    for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                        listener.onXMPPDisconnected(null);
                    }
                }

                instance = null;
                xmppConnectionListenerSet.clear();
            }
        });
    }

    /**
     * Stores the meeting as an outgoing, unsent, already-read message tied to the meeting uuid and
     * status, then starts a flush; the XMPP send itself happens in
     * sendPendingConversationBlocking. A null meeting is ignored.
     */
    public void sendMeetingViaXMPP(Context context,
                                   Meeting meeting,
                                   String shortMessage /* can be null */) {
        if (meeting != null) {

            Date dateSent = new Date(System.currentTimeMillis());

            NetworkingMessage message = new NetworkingMessage();
            if (shortMessage != null) {
                message.setText(shortMessage);
            }
            message.setRemoteParticipantUuid(meeting.getRemoteAttendeeUuid());
            message.setDateTime(dateSent);
            message.setIncoming(false);
            message.setSent(false);
            message.setRead(true);
            message.setMeetingUuid(meeting.getUuid());
            message.setMeetingStatus(meeting.getStatus());
            message.setType(NetworkingMessage.TYPE_MEETING);

            MessageManager.getInstance(context).storeMessage(message);

            sendPendingConversationsAsync();
        }
    }

    /**
     * Sends a stored conversation row as a chat-type message whose stanza id is the message uuid,
     * so the receiver and the archive can match it back to the same row. Returns false without
     * sending when not authenticated, and false when building or sending throws, for instance when
     * a null id or attendee makes getFullJabberId or the extension builders fail.
     */
    public boolean sendConversation(Chat chatChannel,
                                    Attendee localParticipant,
                                    Attendee remoteParticipant,
                                    NetworkingMessage message) {
        boolean result = false;

        if (isConnectedAndAuthenticated()) {
            try {
                Message xmppMessage = new Message();
                xmppMessage.setStanzaId(message.getUuid());
                xmppMessage.setType(Message.Type.chat);
                xmppMessage.setFrom(JidCreate.from(getFullJabberId(localParticipant.getJabberId())).toString());
                xmppMessage.setTo(JidCreate.from(getFullJabberId(message.getRemoteParticipantUuid())).toString());
                xmppMessage.setBody(message.getText());
                xmppMessage.addExtension(createMessageInfoPacketExtension(message.getDate()));
                xmppMessage.addExtension(createSenderAttendeePacketExtension(localParticipant));
                xmppMessage.addExtension(createReceiverAttendeePacketExtension(remoteParticipant));

                chatChannel.sendMessage(xmppMessage);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sends a meeting as a headline-type stanza straight on the connection rather than through the
     * chat, adding the meeting extension to the same three used for conversations. The reconnect
     * call only starts a background attempt, so the second check can still be false and the method
     * then returns false.
     */
    public boolean sendMeeting(Chat chatChannel,
                               Attendee localParticipant,
                               Attendee remoteParticipant,
                               Meeting meeting,
                               NetworkingMessage message) {
        if (!isConnectedAndAuthenticated()) {
            connectToMessagingServer();
        }

        boolean result = false;

        if (isConnectedAndAuthenticated()) {
            try {
                Message xmppMessage = new Message();
                xmppMessage.setStanzaId(message.getUuid());
                xmppMessage.setType(Message.Type.headline);
                xmppMessage.setFrom(JidCreate.from(getFullJabberId(localParticipant.getJabberId())).toString());
                xmppMessage.setTo(JidCreate.from(getFullJabberId(message.getRemoteParticipantUuid())).toString());
                xmppMessage.setBody(message.getText());
                xmppMessage.addExtension(createMessageInfoPacketExtension(message.getDate()));
                xmppMessage.addExtension(createSenderAttendeePacketExtension(localParticipant));
                xmppMessage.addExtension(createReceiverAttendeePacketExtension(remoteParticipant));
                xmppMessage.addExtension(createMeetingPacketExtension(meeting));

                connection.sendStanza(xmppMessage);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Marks the message as an outgoing, unsent, read conversation, stores it, and lets the
     * background flush deliver it once connected.
     */
    public void sendConversation(Context context, NetworkingMessage message) {
        message.setSent(false);
        message.setIncoming(false);
        message.setRead(true);
        message.setType(NetworkingMessage.TYPE_CONVERSATION);

        MessageManager.getInstance(context).storeMessage(message);

        sendPendingConversationsAsync();
    }

    /**
     * Asks the server archive for messages after the last fetch time, 0 on the first run, then
     * records the server clock, or the device clock when the time query fails, as the next
     * starting point. Replies arrive asynchronously through processPacket. Any exception,
     * including one from a null connection, is only logged.
     */
    public void getOldMessages() {
        try {
            SharedPreferences sharedPrefs = ApplicationManager.getAppSharedPreferences(context);
            long lastFetchTime = sharedPrefs.getLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", 0);
            connection.sendStanza(new XEP313(lastFetchTime));

            Date currentTime = getServerTime();
            if (currentTime == null) {
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", System.currentTimeMillis()).apply();
            } else {
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", currentTime.getTime()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are called on the main thread from notifyConnected, notifyDisconnected and
     * destroy.
     */
    public void registerXMPPConnectionListener(OnXMPPConnectionListener listener) {
        xmppConnectionListenerSet.add(listener);
    }

    public void unRegisterXMPPConnectionListener(OnXMPPConnectionListener listener) {
        xmppConnectionListenerSet.remove(listener);
    }

    /**
     * Returns the cached chat for the remote uuid or creates one with this manager as its message
     * listener; it returns null when there is no connection yet. The jabber id is built before
     * taking the lock so the lock only covers the map lookup and insert.
     */
    public Chat getChatChannel(String remoteUuid) throws XmppStringprepException {
        String fullJabberId = getFullJabberId(remoteUuid);
        synchronized (chatMap) {
            Chat chat = chatMap.get(remoteUuid);
            if ((chat == null) && (connection != null)) {
                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                chat = chatManager.createChat(JidCreate.from(fullJabberId).toString(), this);
                chatMap.put(remoteUuid, chat);
            }
            return chat;
        }
    }

    private ExtensionElement createMeetingInfoPacketExtension(long dateTime) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, MEG_XMPP_EXTENSIONS_NAMESPACE);
        packetExtension.setValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT, String.valueOf(dateTime / 1000));
        return packetExtension;
    }

    /**
     * Converts milliseconds to whole seconds: 42500 ms is written as "42" and read back as 42000
     * ms, so sub-second precision is lost.
     */
    private ExtensionElement createMessageInfoPacketExtension(long dateTime) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, MEG_XMPP_EXTENSIONS_NAMESPACE);
        packetExtension.setValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT, String.valueOf(dateTime / 1000));
        return packetExtension;
    }

    private ExtensionElement createSenderAttendeePacketExtension(Attendee senderAttendee) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, senderAttendee);

        return packetExtension;
    }

    private ExtensionElement createReceiverAttendeePacketExtension(Attendee receiverAttendee) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, receiverAttendee);

        return packetExtension;
    }

    /**
     * Fills an attendee root element with the profile fields; any field that is null or empty is
     * omitted, and the receiving side then reads it as null.
     */
    private static ExtensionElement createAttendeePacketExtension(DefaultExtensionElement packetExtension, Attendee attendee) {
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_UUID, attendee.getUuid());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_URL, attendee.getUrl());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TITLE, attendee.getTitle());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME, attendee.getFullName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME, attendee.getFirstName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME, attendee.getLastName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY, attendee.getCompany());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TAGS, attendee.getTags());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_POSITION, attendee.getPosition());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL, attendee.getTableImageUrl());

        return packetExtension;
    }

    private ExtensionElement createMeetingPacketExtension(Meeting meeting) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createMeetingPacketExtension(packetExtension, meeting);
        return packetExtension;
    }

    /**
     * Start and end go out in seconds. Initiator and invitee are chosen from the local view: if
     * the remote attendee started the meeting, the remote uuid is the initiator and the logged-in
     * uuid the invitee, otherwise the reverse. This needs a logged-in attendee, since its uuid is
     * read unconditionally.
     */
    private static ExtensionElement createMeetingPacketExtension(DefaultExtensionElement packetExtension, Meeting meeting) {
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_UUID, meeting.getUuid());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME, String.valueOf(meeting.getEndDate() / 1000));
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME, String.valueOf(meeting.getStartDate() / 1000));
        String localUuid = EventsManager.getInstance().getLoggedAttendee().getUuid();
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID, meeting.isInitiatedByRemoteAttendee() ? meeting.getRemoteAttendeeUuid() : localUuid);
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID, meeting.isInitiatedByRemoteAttendee() ? localUuid : meeting.getRemoteAttendeeUuid());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_STATUS, meeting.getStatusString());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_LOCATION, meeting.getLocation());

        return packetExtension;
    }

    /**
     * Null and empty strings are both skipped via TextUtils.isEmpty.
     */
    private static void addPacketInformation(DefaultExtensionElement packetExtension, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            packetExtension.setValue(name, value);
        }
    }

    /**
     * Turns the seconds value back into milliseconds by appending three zeros to the text: "42"
     * becomes 42000. A missing value gives 0, and text that is not a number is swallowed and also
     * gives 0.
     */
    private long getMessageDateSentFromMessageInfoPacketExtension(DefaultExtensionElement messageInfoPacketExtension) {
        long dateSent = 0L;

        String dateTimeInMillis = messageInfoPacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT);

        if (!TextUtils.isEmpty(dateTimeInMillis)) {
            try {
                dateSent = Long.parseLong(dateTimeInMillis + "000");
            } catch (Exception e) {
            }
        }

        return dateSent;
    }

    /**
     * Rebuilds an attendee from an attendee extension; missing elements become null fields. Both
     * numbers are parsed in one try block, so a missing or bad score also leaves the job title
     * index null.
     */
    private Attendee createAttendeeFromAttendeePacketExtension(DefaultExtensionElement senderAttendeePacketExtension) {
        String uuid = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String url = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_URL);
        String title = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TITLE);
        String fullName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME);
        String firstName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME);
        String lastName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME);
        String company = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY);
        String position = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_POSITION);
        String tableImageUrl = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL);
        String tags= senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TAGS);
        String MEG_XMPP_EXTENSIONS_ELEMENT_MATCHING_SCORE = "matching_score";
        String MEG_XMPP_EXTENSIONS_ELEMENT_JOB_TITLE_INDEX = "JOB_TITLE";
        String MEG_XMPP_EXTENSIONS_ELEMENT_MATCHING_TOPICS = "matching_topics";
        String matchingTopics= senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_MATCHING_TOPICS);
        Integer matchingScore = null;
        Integer jobTitleIndex = null;
        try{
            matchingScore = Integer.parseInt(senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_MATCHING_SCORE));
            jobTitleIndex = Integer.parseInt(senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_JOB_TITLE_INDEX));
        }catch (Exception ex){}

        Attendee attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position,
                url, tableImageUrl, tags, matchingScore, jobTitleIndex);

        return attendee;
    }

    public String getFullJabberId(String jabberId) {
        return ((xmppServerHost == null) || (jabberId == null)) ? null : String.format("%s@%s", jabberId, xmppServerHost);
    }

    /**
     * Strips the resource at the first slash: "a@h/phone" becomes "a@h"; an id without a slash
     * comes back unchanged.
     */
    public static String getBareJabberId(String jabberId) {
        if (jabberId == null) {
            return null;
        }

        int index = jabberId.indexOf("/");
        if (index != -1) {
            jabberId = jabberId.substring(0, index);
        }

        return jabberId;
    }

    /**
     * State is checked before posting and again on the main thread, so if the session dropped in
     * between, listeners are not told it is up.
     */
    private void notifyConnected() {
        if (isConnectedAndAuthenticated()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ((xmppConnectionListenerSet != null) && isConnectedAndAuthenticated()) {
                        for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                            listener.onXMPPConnected();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same double check as notifyConnected, so a session that came back before the post runs does
     * not produce a stale disconnect callback.
     */
    private void notifyDisconnected(final Exception e) {
        if (!isConnectedAndAuthenticated()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ((xmppConnectionListenerSet != null) && !isConnectedAndAuthenticated()) {
                        for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                            listener.onXMPPDisconnected(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        notifyConnected();
    }

    /**
     * A live socket makes any queued reconnect redundant, so it is cancelled.
     */
    @Override
    public void connected(XMPPConnection connection) {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    @Override
    public void connectionClosed() {
        // A deliberate close cancels pending reconnects, unlike a close on error, which schedules
        // one.
        mHandler.removeCallbacks(connectToMessagingServerRunnable);

        notifyDisconnected(null);
    }

    /**
     * Schedules a reconnect in 5000 ms before telling listeners, so recovery does not depend on
     * any listener acting.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        e.printStackTrace();
        connectToMessagingServerDelayed();
        notifyDisconnected(e);
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
        connectToMessagingServerDelayed();
    }

    @Override
    public void reconnectionSuccessful() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    /**
     * Queries the server's entity time against the connection's service name; returns null on any
     * failure, and getOldMessages then falls back to the device clock.
     */
    public Date getServerTime() {
        EntityTimeManager etm = EntityTimeManager.getInstanceFor(connection);
        Date time;
        try {
            Time timeResult = etm.getTime(connection.getServiceName());
            time = timeResult.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = null;
        }
        return time;
    }

    /**
     * Receives every stanza, since the listener was added without a filter. Each forwarded
     * element, as produced from archive results, is unwrapped and processed with no chat; a
     * message carrying a meeting element, which as a headline stanza reaches no chat listener, is
     * processed directly. The loop runs once per extension, so each matching element triggers its
     * own processing.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        if (packet instanceof Message) {
            List<ExtensionElement> extensions = packet.getExtensions();
            for (ExtensionElement element : extensions) {
                if (element instanceof Forwarded) {
                    Stanza forwardedPacket = ((Forwarded) element).getForwardedPacket();
                    processForwardedMessageStanza(forwardedPacket);
                } else if (element.getElementName().equals("meeting")) {
                    processMessage(null, (Message) packet);
                }
            }
        }
    }

    @Override
    public void processException(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Chats created locally already received this listener in getChatChannel, so only
     * server-initiated chats need it added here.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        if (!createdLocally) {
            chat.addMessageListener(this);
        }
    }

    /**
     * Requires the message info, sender and receiver extensions, all looked up in the custom
     * namespace when the message has one and in the client namespace otherwise; if any is missing
     * the message is dropped. With no chat, meaning an archived or stanza-level message, both
     * attendees are first saved locally, and any insert failure is ignored. A meeting extension
     * then selects meeting handling, otherwise conversation handling.
     */
    @Override
    public void processMessage(Chat chat, Message message) {
        String nameSpace;

        if (message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE)) {
            nameSpace = MEG_XMPP_EXTENSIONS_NAMESPACE;
        } else {
            nameSpace = "jabber:client";
        }

        DefaultExtensionElement messageInfoPacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, nameSpace);

        if (messageInfoPacketExtension != null) {
            long sentDate = getMessageDateSentFromMessageInfoPacketExtension(messageInfoPacketExtension);

            DefaultExtensionElement senderAttendeePacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, nameSpace);
            if (senderAttendeePacketExtension != null) {
                Attendee senderAttendee = createAttendeeFromAttendeePacketExtension(senderAttendeePacketExtension);

                DefaultExtensionElement receiverAttendeePacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, nameSpace);
                if (receiverAttendeePacketExtension != null) {
                    Attendee receiverAttendee = createAttendeeFromAttendeePacketExtension(receiverAttendeePacketExtension);

                    if (chat == null) {
                        try {
                            AttendeeQueries.getInstance(context).insertAttendee(senderAttendee);
                        } catch (Exception e) {
                        }
                        try {
                            AttendeeQueries.getInstance(context).insertAttendee(receiverAttendee);
                        } catch (Exception e) {
                        }
                    }

                    DefaultExtensionElement meetingExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, nameSpace);
                    if (meetingExtension != null) {
                        processMeetingMessage(chat, message, sentDate, senderAttendee, receiverAttendee);
                    } else {
                        processConversationMessage(chat, message, sentDate, senderAttendee, receiverAttendee);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the meeting from its extension and stores it along with an incoming inbox message.
     * Start and end must be present and numeric, since Long.parseLong throws otherwise.
     */
    public void processMeetingMessage(Chat chat, Message message, long sentDate, Attendee senderAttendee, Attendee receiverAttendee) {
        String nameSpace;

        if (message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE)) {
            nameSpace = MEG_XMPP_EXTENSIONS_NAMESPACE;
        } else {
            nameSpace = "jabber:client";
        }

        DefaultExtensionElement meetingExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, nameSpace);

        String uuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String endTimeString = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME);
        String value = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID);
        String startTimeString = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME);
        String inviteeUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID);
        String status = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_STATUS);
        // Every element whose name contains "location" adds "CODE:value ," where CODE is the
        // uppercase text after the last underscore. An element named "location" has no underscore,
        // so lastIndexOf gives -1 and the whole name is kept: value "Hall A" becomes
        // "LOCATION:Hall A ,". The trailing comma is then deleted, leaving "LOCATION:Hall A ".
        String locationString = "";

        StringBuilder locationBuilder = new StringBuilder();
        for (String name : meetingExtension.getNames()){
            if(name.contains(MEG_XMPP_EXTENSIONS_ELEMENT_LOCATION)){
                String locationCode= name.substring(name.lastIndexOf("_")+1);
                locationBuilder.append(locationCode.toUpperCase());
                locationBuilder.append(":").append(meetingExtension.getValue(name));
                locationBuilder.append(" ,");
            }
        }
        if(locationBuilder.length() > 0){
            locationBuilder.deleteCharAt(locationBuilder.length()-1);
            locationString = locationBuilder.toString();
        }
        String eventUuid = "";

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if(currentEvent != null){
            eventUuid = currentEvent.getUuid();
        }

        // Reverses the sender's flip: the meeting counts as started by the remote side when the
        // local uuid is the invitee, and the remote uuid is then the initiator. Example: L invites
        // R, so R receives initiator L and invitee R; on R's device, remote-initiated is true and
        // the remote attendee is L.
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        boolean isInitiatedByRemoteAttendee = localParticipant.getUuid().equals(inviteeUuid);

        Meeting meeting = new Meeting();
        meeting.setUuid(uuid);
        meeting.setEndDate(Long.parseLong(endTimeString) * 1000);
        meeting.setStartDate(Long.parseLong(startTimeString) * 1000);
        meeting.setInitiatedByRemoteAttendee(isInitiatedByRemoteAttendee);
        meeting.setRemoteAttendeeUuid(!isInitiatedByRemoteAttendee ? inviteeUuid : value);
        meeting.setStatus(Meeting.statusToInt(status));
        meeting.setLocation(locationString);

        NetworkingMessage inboxMessage = new NetworkingMessage();
        inboxMessage.setDateTime(new Date(sentDate));
        inboxMessage.setEventUuid(eventUuid);
        inboxMessage.setIncoming(true);
        inboxMessage.setRemoteParticipantUuid(meeting.getRemoteAttendeeUuid());
        inboxMessage.setType(NetworkingMessage.TYPE_MEETING);
        inboxMessage.setMeetingUuid(uuid);
        inboxMessage.setMeetingStatus(meeting.getStatus());
        inboxMessage.setText(message.getBody());

        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);
        // Read before the insert so the stored status can be compared with the incoming one below.
        Meeting oldMeeting = MeetingQueries.getInstance(context).getMeetingWithUUID(meeting.getUuid());

        MeetingQueries.getInstance(context).insertMeetingRequest(meeting.toContentValues());

        MessageManager.getInstance(context).storeMessage(inboxMessage);

        dbHelper.notifyObserversOnUIThread("allMeetings");
        dbHelper.notifyObserversOnUIThread(meeting.getUuid());

        // Beeps and broadcasts only for a meeting that was not stored before or whose status
        // changed, so repeated copies of the same meeting stay silent.
        if ((oldMeeting == null) || (oldMeeting.getStatus() != meeting.getStatus())) {
            vibrateAndBeep();
            sendMeetingMessageNotificationBroadcast(meeting.getUuid(), Meeting.statusToInt(meeting.getStatusString()));
        }
    }

    /**
     * Handles a chat message that may also be the local user's own message, as in archive replays;
     * the logged-in attendee must be set.
     */
    public void processConversationMessage(Chat chat, Message message, long sentDate, Attendee senderAttendee, Attendee receiverAttendee) {
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        boolean isLoggedInUserTheSender = localParticipant.getUuid().equalsIgnoreCase(senderAttendee.getUuid());

        // Determine which one is the remote participant
        Attendee remoteParticipant = isLoggedInUserTheSender ? receiverAttendee : senderAttendee;
        // Caches the chat the message arrived on for that remote uuid, unless one is already
        // cached, so replies reuse it.
        synchronized (chatMap) {
            if ((chat != null) && !chatMap.containsKey(remoteParticipant.getUuid())) {
                chatMap.put(remoteParticipant.getUuid(), chat);
            }
        }

        // Process the message
        NetworkingMessage networkingMessage = new NetworkingMessage(message.getStanzaId());
        networkingMessage.setDateTime(new Date(sentDate));
        networkingMessage.setIncoming(!isLoggedInUserTheSender);
        networkingMessage.setRead(false);
        networkingMessage.setRemoteParticipantUuid(remoteParticipant.getUuid());
        networkingMessage.setSent(true);
        networkingMessage.setText(message.getBody());
        networkingMessage.setType(NetworkingMessage.TYPE_CONVERSATION);

        // Checked before storing so observers of this conversation are notified only for a message
        // that was not already saved.
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(message.getStanzaId());
        boolean alreadySaved = false;

        if (messageCursor != null) {
            if (messageCursor.getCount() > 0) {
                alreadySaved = true;
            } else {
                alreadySaved = false;
            }
            messageCursor.close();
        }

        // Save message in DB
        if (MessageManager.getInstance(context).storeMessage(networkingMessage) > 0) {
            vibrateAndBeep();
            sendMessageNotificationBroadcast(remoteParticipant);
        }

        if (!alreadySaved) {
            // Observer key is the remote uuid followed by "conversation".
            String oldConversationKey = remoteParticipant.getUuid() + "conversation";
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(oldConversationKey);
        }
    }

    private void sendMessageNotificationBroadcast(Attendee attendee) {
        Intent broadcastIntent = new Intent("BROADCAST_MESSAGE_RECEIVED");
        broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", attendee.getUuid());
        context.sendBroadcast(broadcastIntent);
    }

    private void sendMeetingMessageNotificationBroadcast(String meetingUuid, int meetingStatus) {
        Intent broadcastIntent = new Intent("BROADCAST_NETWORKING_MEETING_RECEIVED");
        broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", meetingUuid);
        broadcastIntent.putExtra("BROADCAST_SECOND_PARAM_RESULT", meetingStatus);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * The flag is tested without the lock for speed and again inside it, so concurrent callers
     * start at most one flush thread.
     */
    public void sendPendingConversationsAsync() {
        if (!isSendingPendingConversations) {
            synchronized (sendPendingConversationsRunnable) {
                if (!isSendingPendingConversations) {
                    isSendingPendingConversations = true;
                    new Thread(sendPendingConversationsRunnable).start();
                }
            }
        }
    }

    /**
     * Sends every pending row in order and marks each sent. If the session is not authenticated it
     * starts a reconnect and returns; onPostExecute calls the async flush again after a successful
     * login. The first pass opens the pending cursor and later passes requery it, repeating until
     * no pending rows remain.
     */
    public void sendPendingConversationBlocking() throws XmppStringprepException {
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        Cursor messages = null;

        try {
        outer:
        do {
            if (!isConnectedAndAuthenticated()) {
                connectToMessagingServer();
                break;
            }

            if (messages != null) {
                messages.requery();
            } else {
                messages = MessageQueries.getInstance(context).getPendingConversations();
            }

            if ((messages != null) && messages.moveToFirst()) {
                NetworkingMessage reusableMessageInstance = new NetworkingMessage();
                do {
                    // Losing the session mid-run starts a reconnect and ends the whole run; unsent
                    // rows stay pending for the flush after the next login.
                    if (!isConnectedAndAuthenticated()) {
                        connectToMessagingServer();
                        messages.close();
                        break outer;
                    }

                    reusableMessageInstance.initFromCursor(messages);

                    String remoteUuid = reusableMessageInstance.getRemoteParticipantUuid();
                    Attendee remoteAttendee = AttendeeQueries.getInstance(context).getAttendee(remoteUuid);
                    // Opens or reuses the chat before deciding the message type; for meetings the
                    // chat is passed but not used for sending.
                    Chat chat = getChatChannel(remoteUuid);

                    boolean sent = true;
                    // A meeting row whose meeting is no longer stored keeps sent true, so it is
                    // marked sent without transmitting.
                    if (NetworkingMessage.TYPE_MEETING == reusableMessageInstance.getType()) {
                        Meeting meeting = MeetingQueries.getInstance(context).getMeetingWithUUID(reusableMessageInstance.getMeetingUuid());
                        if (meeting != null) {
                            sent = sendMeeting(chat,
                                    EventsManager.getInstance().getLoggedAttendee(),
                                    AttendeeQueries.getInstance(context).getAttendee(meeting.getRemoteAttendeeUuid()), meeting, reusableMessageInstance);
                        }
                    } else {
                        sent = sendConversation(chat, localParticipant, remoteAttendee, reusableMessageInstance);
                    }

                    // Only a failed send to a known remote attendee stops the run and keeps the
                    // row pending; when the attendee is not stored locally, the row is marked sent
                    // and the loop moves on.
                    if (!sent && remoteAttendee != null) {
                        break outer;
                    }

                    reusableMessageInstance.setSent(true);
                    MessageQueries.getInstance(context).updateNetworkingMessage(reusableMessageInstance);

                } while (messages.moveToNext());
            }
        } while ((messages != null) && messages.moveToFirst());
        } finally {
        // Covers the path where the run stopped on a failed send, which leaves the cursor open; a
        // cursor already closed by the inner disconnect branch is left alone.
        if ((messages != null) && !messages.isClosed()) {
            messages.close();
        }
        }
    }

    /**
     * Shares the lock with destroy, so a generator being released is never used, and a new one is
     * created on the next beep.
     */
    private void vibrateAndBeep() {
        synchronized (this) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Archived copies have no chat, so they take the same path as headline meeting stanzas.
     */
    private void processForwardedMessageStanza(Stanza forwardedPacket) {
        if (forwardedPacket instanceof Message) {
            Message message = ((Message) forwardedPacket);
            processMessage(null, message);
        }
    }

    /**
     * Connects and logs in off the main thread, then always ends with onPostExecute, which either
     * flushes pending messages or schedules a retry and finally clears the connecting flag.
     */
    private class ConnectAndLoginToXMPPServerTask implements Runnable {
        boolean connectionSucceeded;
        boolean loginSucceeded;
        String jabberId;
        String password;

        private ConnectAndLoginToXMPPServerTask(String jabberId, String password) {
            this.jabberId = jabberId;
            this.password = password;
        }

        @Override
        public void run() {
            try {
                // The resource id is generated once and kept in preferences, so every login from
                // this install uses the same resource.
                SharedPreferences preferences = ApplicationManager.getAppSharedPreferences(context);
                String xmppResourceID = preferences.getString("XMPPResourceId", null);

                // Generate an XMPP resource ID; if it is null or empty
                if (TextUtils.isEmpty(xmppResourceID)) {
                    xmppResourceID = UUID.randomUUID().toString();
                    preferences.edit().putString("XMPPResourceId", xmppResourceID).apply();
                }

                // Build connection
                if (connection == null) {
					String networkXmppHost = EventsManager.getInstance().getNetworkXmppHost();

					// TLS is used when the server offers it, with stream compression and a
					// 10-second connect timeout; the service domain comes from the events manager
					// and the socket host from the value read at construction.
					XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					    .setUsernameAndPassword(jabberId, password)
					    .setServiceName(JidCreate.domainBareFrom(networkXmppHost).toString())
					    .setHost(xmppServerHost)
							.setPort(xmppServerPort)
					    .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
							.setCompressionEnabled(true)
							.setDebuggerEnabled(false)
							.setConnectTimeout(10000)
							.setResource(xmppResourceID)
							.build();

				    XMPPTCPConnection conn = new XMPPTCPConnection(config);
						conn.setPacketReplyTimeout(10000);
						// This manager receives connection events and, through the null filter,
						// every incoming stanza, including archive results.
						conn.addConnectionListener(NNMessagingManager.this);
						conn.addAsyncStanzaListener(NNMessagingManager.this, null);
                    connection = conn;


                    // Add IQ providers and extensions
                    // for the Messages Archive Management (XEP-0313)
					addExtensionProviders();
                }

                // Connect
                if (!connection.isConnected()) {
                    connection.connect();
                }

                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                // Removing before adding keeps exactly one registration of the manager when the
                // same connection is logged in again.
                chatManager.removeChatListener(NNMessagingManager.instance);
                chatManager.addChatListener(NNMessagingManager.instance);

                if (!connection.isAuthenticated()) {
                    connection.login(jabberId, password, xmppResourceID);
                }

                // Fetch messages while offline
                try {
                    // Archive fetch failures are only logged, so they never mark the login as
                    // failed.
                    getOldMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                connectionSucceeded = true;
                loginSucceeded = true;

            } catch (Exception e) {
                System.out.println("********** XMPP: Connection or authentication failed! **********");
                e.printStackTrace();
                // Any connect or login failure closes and drops the connection, so the next
                // attempt starts from a fresh configuration.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }

            onPostExecute();
        }

        protected void onPostExecute() {
            if (isConnectedAndAuthenticated()) {
                // Cached chats are cleared after a successful login so getChatChannel creates new
                // ones for this session before the flush begins.
                synchronized (chatMap) { chatMap.clear(); }
                sendPendingConversationsAsync();

            } else {
                // A failed attempt retries after 5000 ms; the flag is cleared afterwards so that
                // retry is not blocked.
                mHandler.postDelayed(connectToMessagingServerRunnable, 5000);
            }

            isConnectingToXMPPServer = false;
        }

		/**
		 * Registers a provider for archive "result" elements that returns the first embedded child
		 * instead of the wrapper, so processPacket sees the forwarded element; a result with no
		 * children would make content.get(0) throw.
		 */
		private void addExtensionProviders() {
			ProviderManager.addExtensionProvider("result", XEP313.NAMESPACE, new EmbeddedExtensionProvider<ExtensionElement>() {
					@Override
					protected ExtensionElement createReturnExtension(String elementName, String namespace, Map<String, String> attributes,	List<? extends ExtensionElement> content) {
					return content.get(0);
					}
			}
			);
		}
    }

    /**
     * Callbacks arrive on the main thread; onXMPPDisconnected receives null for a deliberate close
     * or destroy and the error for a close on error.
     */
    public interface OnXMPPConnectionListener {
        void onXMPPConnected();

        void onXMPPDisconnected(Exception e);
    }
}
