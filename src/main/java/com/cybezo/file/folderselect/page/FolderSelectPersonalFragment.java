/*
 * Always shows the personal space root: readLocation ignores its arguments, so any folder or
 * location passed in has no effect, and the title is the class name alone.
 */
package com.cybezo.file.folderselect.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybezo.model.SpaceType;
import com.cybezo.model.space.SpaceLocation;

/**
 * The root of the personal space in the folder selector.
 */
public class FolderSelectPersonalFragment extends FolderSelectFragment {

    @Override
    protected SpaceLocation readLocation(@Nullable Bundle args) {
        return new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
    }

    @Override
    protected String getPageTitle() {
        return FolderSelectPersonalFragment.class.getSimpleName();
    }
}
