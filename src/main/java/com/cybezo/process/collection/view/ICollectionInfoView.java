/*
 * Callbacks through which a presenter pushes a collection process, its participant and watcher
 * lists, and items submitted per actor to the info screen.
 */
package com.cybezo.process.collection.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;

import java.util.List;

public interface ICollectionInfoView extends ViewInterface {
    void showProcess(CollectionProcess collectionProcess);
    void showActors(List<ProcessActor> participants, List<ProcessActor> watchers);
    void showActorItems(int actorId,List<DataTypes.ActorWithItems> items);
    void showActorItem(DataTypes.ActorWithItems item);

}
