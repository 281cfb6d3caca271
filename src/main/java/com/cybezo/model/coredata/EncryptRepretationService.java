/*
 * Reads and writes EncryptRepretation rows through the CoreData DAO, keyed by the file version
 * key. Both methods fetch the DAO on each call and return its result unchanged.
 */
package com.cybezo.model.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.model.item.EncryptRepretation;

/**
 * The keys of encrypted (pdf_enc) previews, by file version key.
 */
public class EncryptRepretationService {

    public static EncryptRepretation query(String fileVersionKey) {
        CoreDao<EncryptRepretation> dao = CoreData.getInstance().getDao(EncryptRepretation.class);
        return dao.queryByKey(fileVersionKey);
    }

    public static boolean replace(EncryptRepretation encryptRepretation) {
        CoreDao<EncryptRepretation> dao = CoreData.getInstance().getDao(EncryptRepretation.class);
        return dao.replace(encryptRepretation);
    }
}
