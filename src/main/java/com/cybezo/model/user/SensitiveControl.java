/*
 * Holds six public disable switches, each starting false, so a fresh instance disables none of the
 * actions.
 */
package com.cybezo.model.user;

import java.io.Serializable;

public class SensitiveControl implements Serializable {
    public boolean is_share_disabled = false;
    public boolean is_download_disabled = false;
    public boolean is_review_create_disabled = false;
    public boolean is_collection_disabled = false;
    public boolean is_synclocal_disabled = false;
    public boolean is_editlocal_disabled = false;
}
