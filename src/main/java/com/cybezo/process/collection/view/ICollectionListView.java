/*
 * Receives collection processes with the total count, either replacing the shown list or appending
 * a further page.
 */
package com.cybezo.process.collection.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.process.CollectionProcess;

import java.util.List;

public interface ICollectionListView extends ViewInterface {
    void showProcesses(int totalCount, List<CollectionProcess> collections);

    void appendProcesses(int totalCount, List<CollectionProcess> collections);
}
