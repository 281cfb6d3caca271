package com.cybezo.model;

/**
 * Marks a model object that is shown as a row of a list and handed to the row's click listeners.
 */
public interface ListItem {
}
