/*
 * Lets survey pages ask their host to move to the previous or next page.
 */
package com.meldavo.nativenetworking.detail_view;

public interface PageChanger{
    void goToPreviousPage();

    void goToNextPage();
}
