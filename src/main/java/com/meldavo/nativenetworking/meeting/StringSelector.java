/*
 * Declares a single callback that receives a chosen string value.
 */
package com.meldavo.nativenetworking.meeting;

public interface StringSelector {
    void selectString(String value);
}
