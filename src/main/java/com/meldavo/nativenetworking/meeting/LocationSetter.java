/*
 * Callback through which a location pair is handed over to be set.
 */
package com.meldavo.nativenetworking.meeting;

public interface LocationSetter {
    void setLocation(LocationIdPair locationIdPair);
}
