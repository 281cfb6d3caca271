/*
 * View contract for a paged share list: showShareList replaces the items, appendShareList adds
 * another page, each with a total.
 */
package com.cybezo.process.share.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.process.ShareProcess;

import java.util.List;

public interface IShareListView extends ViewInterface {
    void showShareList(int totalNum, List<ShareProcess> shares);

    void appendShareList(int total, List<ShareProcess> list);
}
