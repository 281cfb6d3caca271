package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The WeChat mini-program account bound to the user, if any.
 */
public class WxUserInfo implements Serializable {
    private static final long serialVersionUID = -4455001740530383553L;
    /**
     * True while a WeChat account is bound.
     */
    public boolean bind_status;
    public String nickname;
}
