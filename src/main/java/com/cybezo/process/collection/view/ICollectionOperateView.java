/*
 * Callbacks reporting the results of loading actors, starting or updating a collection, and adding
 * an actor, plus any failure of these operations.
 */
package com.cybezo.process.collection.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;

import java.util.List;

public interface ICollectionOperateView extends ViewInterface {

    void showActors(List<ProcessActor> process, List<ProcessActor> watchers, CollectionProcess collections);


    void onCollectionStarted(CollectionProcess result);

    void onCollectionUpdated(CollectionProcess result);

    void onActorAdded(ProcessActor resultItem);

    void onOperateError(Exception e);
}
