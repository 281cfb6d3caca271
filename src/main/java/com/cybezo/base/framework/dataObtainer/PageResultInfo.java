/*
 * Carries loaded data with its total count and paging figures. The size-based constructor caps the
 * total at MAX_COUNT and derives pageCount from it. pageMode picks which of two page sizes
 * getPageSize and setPageSize use: the small one when it is 0, the large one otherwise.
 */
package com.cybezo.base.framework.dataObtainer;

public class PageResultInfo<T> {
    public static final int DEFAULT_PAGE_SIZE = 200;
    public static final int MAX_COUNT = 2000;
    public T data;
    public int totalCount;
    public int pageCount = 1;
    public int pageMode = 0;
    private int largePageSize = DEFAULT_PAGE_SIZE;
    private int smallPageSize = 30;

    public PageResultInfo() {

    }

    public PageResultInfo(T t, int totalCount) {
        // The defaults are a small page size of 30 and a large page size of 200.
        this(t, totalCount, 30, 200);
    }

    public PageResultInfo(T t, int totalCount, int smallPageSize, int largePageSize) {
        this.data = t;
        this.totalCount = totalCount <= MAX_COUNT ? totalCount : MAX_COUNT;
        this.smallPageSize = smallPageSize;
        this.largePageSize = largePageSize;
        // These tests use the uncapped total, while the division uses the capped one. With small
        // 30 and large 200: a total of 10 gives 0 pages, and 100 gives 1. A total of 250 gives
        // 250/200 = 1 plus 1 for the remainder, so 2. A total of exactly 30 falls to the else
        // branch, where 30/200 = 0 plus 1 gives 1. A total of 5000 is capped to 2000, giving 10.
        if (totalCount < smallPageSize) {
            pageCount = 0;
        } else if (totalCount > smallPageSize && totalCount < largePageSize) {
            pageCount = 1;
        } else {
            pageCount = this.totalCount / largePageSize;
            if (this.totalCount % largePageSize != 0) {
                pageCount++;
            }
        }

    }

    /**
     * Stores every value as given, with no cap or derivation; pageSize becomes the large size and
     * countPerPage the small one.
     */
    public PageResultInfo(T data, int totalCount, int pageCount, int pageMode, int pageSize, int countPerPage) {
        this.data = data;
        this.totalCount = totalCount;
        this.pageCount = pageCount;
        this.pageMode = pageMode;
        this.largePageSize = pageSize;
        this.smallPageSize = countPerPage;
    }

    public void setPageSize(int pageSize) {
        if (pageMode == 0) {
            this.smallPageSize = pageSize;
        } else {
            largePageSize = pageSize;
        }
    }

    public int getPageSize() {
        return pageMode == 0 ? smallPageSize : largePageSize;
    }
}
