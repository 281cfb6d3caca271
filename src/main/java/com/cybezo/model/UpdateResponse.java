package com.cybezo.model;

import java.io.Serializable;

/**
 * The answer of the version check: update is "Yes" when new_version should be installed, from
 * apk_url, whose MD5 is new_md5.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = -6596617391218419282L;
    public String update;
    public String new_version;
    public String apk_url;
    public String new_md5;
}
