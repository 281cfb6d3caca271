package com.hp.mss.hpprint.model.asset;

import android.graphics.Bitmap;

/**
* Defines the interface for a Print Job Content's Asset.
*/
public interface Asset {
    /**
     * getImageWidth and getImageHeight give pixel size, kept apart from any printed size.
     */
    Bitmap getBitmap();
    String getPath();
    int getImageWidth();
    int getImageHeight();
    String getType();
}
