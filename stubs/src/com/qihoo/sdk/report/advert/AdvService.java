// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.advert;

import android.content.Context;

/** Advert service: registers the callback and refreshes it on demand. */
public interface AdvService {
    void register(Context context, AdvCallback callback);

    void refresh();
}
