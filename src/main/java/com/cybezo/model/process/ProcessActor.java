package com.cybezo.model.process;

import com.cybezo.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A participant of a process: a user or a group (actor). Two actors are the same participant when
 * their ids match.
 */
public class ProcessActor implements Serializable {
    private static final long serialVersionUID = 4929524622004212599L;
    public long id;
    public User actor;
    /**
     * The participant has done its part (received the share, uploaded to the collection).
     */
    @SerializedName("has_finished")
    public boolean hasFinished;

    @Override
    public boolean equals(Object o) {
        return o instanceof ProcessActor && ((ProcessActor) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
