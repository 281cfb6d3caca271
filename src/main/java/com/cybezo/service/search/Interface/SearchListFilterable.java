/*
 * Declares keyword filtering over items of type T: setSearchList supplies the list, and
 * filterItems returns an ArrayList for a search string using a Context.
 */
package com.cybezo.service.search.Interface;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * describe:搜索列表的关键字搜索接口
 */
public interface SearchListFilterable<T> {

    public void setFilterKeyword(String keyWord);

    public ArrayList<T> filterItems(Context context, String searchString);

    public void setSearchList(List<T> list);
}
