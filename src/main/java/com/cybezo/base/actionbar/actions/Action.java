package com.cybezo.base.actionbar.actions;

/**
 * The icon actions an action bar can carry. Each has a fixed id, used as the action's view id.
 */
public enum Action {
    more(1001),
    add(1002),
    mark(1003),
    search(1004);

    private final int id;

    Action(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
