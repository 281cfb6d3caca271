package com.cybezo.service.router;

/**
 * Where a URI handed to IRouterService came from.
 */
public enum UriFrom {
    /**
     * decoded from a QR code by the scanner
     */
    scan,
    /**
     * opened from inside the app, e.g. a link in a page
     */
    app,
}
