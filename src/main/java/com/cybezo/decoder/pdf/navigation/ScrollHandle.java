/*
 * Contract for a page-position indicator: current page, visibility and detach.
 */
package com.cybezo.decoder.pdf.navigation;

public interface ScrollHandle {

    void setCurrentPage(int currentPage);

    boolean isHandleVisible();

    void show();

    void hide();

    void onDetach();
}
