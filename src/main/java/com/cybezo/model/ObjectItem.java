package com.cybezo.model;

/**
 * Marks a model object that list rows hand to their select listeners.
 */
public interface ObjectItem {
}
