package com.meldavo.message;

/**
 * What every stored message has: its uuid, type, text, date (epoch milliseconds) and read state.
 */
public class GenericMessage {

    protected String uuid;
    protected int type;
    protected String text;
    protected long date;
    protected boolean read;

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public long getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }
}
