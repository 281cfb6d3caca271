package com.cybezo.file.folderlist.foldergoto;

import com.cybezo.model.SpaceType;
import com.cybezo.model.space.SpaceLocation;

/**
 * Posted on the default EventBus when the user picks a place to go to: the root of a space, or a
 * location inside one. source is whoever offered the choice.
 */
public class GoToEvent {
    private final Object source;
    private final SpaceType spaceType;
    private final SpaceLocation location;

    public GoToEvent(Object source, SpaceType spaceType) {
        this.source = source;
        this.spaceType = spaceType;
        this.location = new SpaceLocation(spaceType);
    }

    public GoToEvent(Object source, SpaceLocation location) {
        this.source = source;
        this.spaceType = location.spaceType;
        this.location = location;
    }

    public Object getSource() {
        return source;
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }

    /**
     * Where to go; the space's root for an event made from a space type.
     */
    public SpaceLocation getLocation() {
        return location;
    }
}
