package com.cybezo.base.framework.mvp;

/**
 * Marks the model interfaces a presenter loads its data through.
 */
public interface IModel {
}
