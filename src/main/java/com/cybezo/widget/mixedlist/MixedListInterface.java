package com.cybezo.widget.mixedlist;

/**
 * What a section (MixedListItemInterface) reports to the list it is shown in.
 */
public interface MixedListInterface {

    /**
     * section hands its loaded rows to the list, which counts it as done; refresh when it loaded from the start.
     */
    void loadData(MixedListItemInterface section, boolean refresh);

    /**
     * section started or stopped loading.
     */
    void setLoadingState(MixedListItemInterface section, boolean loading);

    /**
     * The rows of section changed (count or content).
     */
    void notifyDataChanged(MixedListItemInterface section);

    /**
     * The row at position (within section) changed.
     */
    void notifyItemChanged(MixedListItemInterface section, int position);

    /**
     * section became empty or got rows.
     */
    void onEmptyChanged(MixedListItemInterface section, boolean empty);

    /**
     * The last load of a section succeeded or failed.
     */
    void onStateChanged(boolean success);

    /**
     * Shows or hides the list's own loading indicator.
     */
    void showLoading(boolean loading);
}
