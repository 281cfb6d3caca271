/*
 * Keeps the user's bookmarks in the local store through the DAO that coreDao() from
 * CoreDataBaseService supplies, on a lazily created singleton. Every query filters on the
 * item_type column, which holds BookMarkType.name(), and single-bookmark calls also filter on
 * item_id. The list queries copy the DAO's result into a new list.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.Enterprise;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's frequently used (bookmarked) targets. A bookmark is found by its
 * type and the id of its target.
 */
public class BookMarkService extends CoreDataBaseService<BookMarkItem> {
    private static BookMarkService instance;

    protected BookMarkService() {
    }

    /**
     * Synchronized on the class, so two threads making the first call still share one instance.
     */
    public synchronized static BookMarkService getInstance() {
        if (instance == null) {
            instance = new BookMarkService();
        }
        return instance;
    }

    /**
     * Never null.
     */
    public List<BookMarkItem> queryByAll() {
        List<BookMarkItem> list = new ArrayList<>();
        // queryAll may give null. The copy gives the caller a fresh list it can change without
        // touching the DAO's result.
        List<BookMarkItem> stored = coreDao().queryAll();
        if (stored != null) {
            list.addAll(stored);
        }
        return list;
    }

    /**
     * Never null.
     */
    public List<BookMarkItem> queryByType(BookMarkType type) {
        List<BookMarkItem> list = new ArrayList<>();
        // The enum name, such as "enterprise", is what is matched. A null type fails on name().
        List<BookMarkItem> stored = coreDao().query().where("item_type").equalTo(type.name()).list();
        if (stored != null) {
            list.addAll(stored);
        }
        return list;
    }

    public boolean containsType(BookMarkType type) {
        // Runs the whole query and builds the list only to test it for emptiness.
        return !queryByType(type).isEmpty();
    }

    public boolean contains(long itemId, BookMarkType type) {
        List<BookMarkItem> stored = coreDao().query().where("item_type").equalTo(type.name())
                .and("item_id").equalTo(itemId).list();
        return stored != null && !stored.isEmpty();
    }

    public boolean containsEnterprise(Enterprise enterprise) {
        // A null enterprise gives false without querying. The same holds for a null user below.
        return enterprise != null && contains(enterprise.id, BookMarkType.enterprise);
    }

    public boolean containsUser(User user) {
        return user != null && contains(user.getId(), BookMarkType.user);
    }

    public boolean replace(List<BookMarkItem> items) {
        return coreDao().replace(items);
    }

    public boolean delete(long itemId, BookMarkType type) {
        // Removes only the row matching both the type and the id, and returns execute's result.
        return coreDao().delete().where("item_type").equalTo(type.name())
                .and("item_id").equalTo(itemId).execute();
    }

    public boolean deleteByType(BookMarkType type) {
        return coreDao().delete().where("item_type").equalTo(type.name()).execute();
    }
}
