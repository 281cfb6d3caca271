package com.cybezo.model;

import com.cybezo.model.user.Collaber;

import java.util.List;

/**
 * The answer to inviting a user outside the enterprise into a folder: the new collaborators.
 */
public class ExternalCollaberInviteResponse extends DataTypes.SimpleResponse {
    private static final long serialVersionUID = -2390404806116366385L;
    public List<Collaber> collabs;
}
