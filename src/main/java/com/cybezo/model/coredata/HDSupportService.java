/*
 * Records which version keys support HD by keeping one HDSupport row per key; a row's presence
 * alone is the flag.
 */
package com.cybezo.model.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.model.item.HDSupport;
import com.garvonix.aop.annotation.Safe;

public class HDSupportService {

    @Safe
    public static boolean hasHDSupport(String versionKey) {
        CoreDao<HDSupport> dao = CoreData.getInstance().getDao(HDSupport.class);
        // Only existence is checked; the row's fields are not read.
        return dao.queryByKey(versionKey) != null;
    }

    @Safe
    public static void replace(HDSupport hdSupport) {
        CoreDao<HDSupport> dao = CoreData.getInstance().getDao(HDSupport.class);
        dao.replace(hdSupport);
    }

    @Safe
    public static void remove(String versionKey) {
        CoreDao<HDSupport> dao = CoreData.getInstance().getDao(HDSupport.class);
        dao.deleteByKey(versionKey);
    }

}
