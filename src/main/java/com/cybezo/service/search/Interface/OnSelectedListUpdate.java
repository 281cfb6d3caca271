/*
 * Declares a callback that receives an ArrayList of items of type T.
 */
package com.cybezo.service.search.Interface;

import java.util.ArrayList;

/**
 * describe:选择变化回调
 */
public interface OnSelectedListUpdate<T> {

    public void onSelectedListUpdated(ArrayList<T> list);

}
