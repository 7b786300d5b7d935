/*
 * Lets a caller pass a short message string to an implementer.
 */
package com.meldavo.nativenetworking.meeting;

public interface ShortMessageSetter {
    void setShortMessage(String message);
}
