package com.cybezo.model.process;

import com.cybezo.model.item.BaseItem;

import java.io.Serializable;

/**
 * What every process shares: a share link, a file collection, a review or an approval started on
 * an item. Times are in seconds.
 */
public class Process implements Serializable {
    private static final long serialVersionUID = -1417047123914963807L;
    public long id;
    public String name;
    public String description;
    /**
     * The serial number the server gives the process, shown to users.
     */
    public String serial_number;
    public long created;
    /**
     * When the process ends; 0 for never.
     */
    public long expired;
    public boolean is_expired;
    public boolean is_closed;
    /**
     * False once the item or the process has been taken away.
     */
    public boolean is_valid;
    /**
     * Participants are not shown to each other.
     */
    public boolean is_anonymous;
    /**
     * The item the process is about.
     */
    public BaseItem item;
    public Progress progress;

    /**
     * How many of the participants have done their part.
     */
    public static class Progress implements Serializable {
        private static final long serialVersionUID = 3346883893962391548L;
        public int total_count;
        public int finished_count;
    }
}
