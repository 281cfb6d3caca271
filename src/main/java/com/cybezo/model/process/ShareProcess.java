package com.cybezo.model.process;

import com.cybezo.model.DataTypes;

import java.util.List;

/**
 * A share: the link and the users and groups it was sent to.
 */
public class ShareProcess extends Process {
    private static final long serialVersionUID = 5524520493963573001L;
    public DataTypes.SharedLink share_link;
    public List<ProcessActor> users;
    public List<ProcessActor> groups;
}
