/*
 * Declares a single callback that receives a chosen item's position.
 */
package com.meldavo.nativenetworking.meeting;

public interface StringSetter {
    void setString(int position);
}
