/*
 * Callback that receives a chosen location pair.
 */
package com.meldavo.nativenetworking.meeting;

public interface LocationSelector {
    void selectLocation(LocationIdPair locationIdPair);
}
