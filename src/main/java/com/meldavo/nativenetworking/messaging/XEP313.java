package com.meldavo.nativenetworking.messaging;

import org.jivesoftware.smack.packet.IQ;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message archive query (XEP-0313, urn:xmpp:mam:2): asks the server for the archived messages
 * sent since the given time; each comes back as a message with a result element holding the
 * forwarded original.
 */
public class XEP313 extends IQ {

    public static final String NAMESPACE = "urn:xmpp:mam:2";

    private final String start;

    public XEP313(long lastFetchTimeMillis) {
        super("query", NAMESPACE);
        setType(Type.set);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        start = format.format(new Date(lastFetchTimeMillis));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.append("<x xmlns='jabber:x:data' type='submit'>");
        xml.append("<field var='FORM_TYPE' type='hidden'><value>").append(NAMESPACE).append("</value></field>");
        xml.append("<field var='start'><value>").append(start).append("</value></field>");
        xml.append("</x>");
        return xml;
    }
}
