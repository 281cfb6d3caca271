/*
 * Turns a mixed list of places into a top-anchored drop-down of text rows. The constructor filters
 * the list through toLocation and caps it at totalCount. onCreateView builds one row per kept
 * place, using nameOf for the label. Each row's click posts a GoToEvent carrying that place as a
 * SpaceLocation, then dismisses the dialog. toLocation is shared by the filter, the rows and the
 * labels, so a type it rejects never reaches the view code. Subclasses only change getTitle to add
 * a header row.
 */
package com.cybezo.file.folderlist.foldergoto;

import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.widget.optiondialog.OptionDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down under the action bar listing places to go to (space types, locations, folders, at
 * most totalCount of them). Picking one posts a GoToEvent and closes the drop-down. In select
 * mode the first place (the current one) is marked.
 */
public class GoToPageOptionDialog extends OptionDialog {
    private final BaseActivity activity;
    private final List<Serializable> places = new ArrayList<>();
    private final boolean selectMode;

    public GoToPageOptionDialog(BaseActivity activity, FragmentManager fragmentManager, int totalCount, ArrayList<Serializable> list, boolean selectMode) {
        super(activity);
        this.activity = activity;
        this.selectMode = selectMode;
        if (list != null) {
            for (Serializable place : list) {
                // A totalCount of zero or less means no cap. Skipped entries do not count toward
                // it. For example, with totalCount 3 and the list [A, "x", B, C, D], "x" is
                // dropped, A, B and C are kept, and the loop breaks before D.
                if (totalCount > 0 && places.size() >= totalCount) {
                    break;
                }
                // Entries toLocation cannot convert are dropped here, so the later toLocation
                // calls in onCreateView and nameOf only ever see convertible places.
                if (toLocation(place) != null) {
                    places.add(place);
                }
            }
        }
        setCancelableOnTouchOutside(true);
        setAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        setGravity(Gravity.TOP);
        // The top margin equals the action bar height, so the drop-down slides in just below the
        // bar instead of covering it.
        setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.Title_Action_Bar_Height), 0, 0);
        setDimBehind(true, DEFAULT_DIM_COLOR);
    }

    /**
     * A title above the places; none here.
     */
    protected String getTitle() {
        return null;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // A 16dp padding is used on every side of a row; the title row uses half of it top and
        // bottom.
        int padding = SystemHelper.dpToPx(activity, 16f);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundResource(R.color.white);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        String title = getTitle();
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(13);
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.apapter_item_subtitle));
            titleView.setPadding(padding, padding / 2, padding, padding / 2);
            list.addView(titleView);
        }
        for (int i = 0; i < places.size(); i++) {
            // Converted once per row and captured by the click listener, so the posted event
            // carries this row's place.
            final SpaceLocation location = toLocation(places.get(i));
            TextView row = new TextView(activity);
            row.setSingleLine(true);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // The index counts the filtered places. If the caller's first entry was dropped, the
            // next kept place is the one coloured as current.
            boolean current = selectMode && i == 0;
            row.setTextColor(ContextCompat.getColor(activity, current ? R.color.application_theme_color : R.color.item_title_default));
            row.setText(nameOf(places.get(i)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog itself is the event's source, so subscribers can tell which
                    // drop-down the pick came from.
                    EventBus.getDefault().post(new GoToEvent(GoToPageOptionDialog.this, location));
                    dismissDialog();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scrollView;
    }

    private String nameOf(Serializable place) {
        // An item keeps its own name. Otherwise the label falls back, in order, to the folder's
        // file name, the department's name, and finally the space's display name.
        if (place instanceof BaseItem) {
            return ((BaseItem) place).getName();
        }
        SpaceLocation location = toLocation(place);
        if (location.isInFolder()) {
            return location.getFileName();
        }
        if (location.isDepartmentSpace()) {
            return location.getDepartment().getName();
        }
        return ItemHolderTools.getSpaceName(activity, location.spaceType);
    }

    /**
     * The place as a location; null for what is not a place.
     */
    private static SpaceLocation toLocation(Serializable place) {
        // The order of checks decides the conversion: a location is used as is, while a space type
        // or a folder item is wrapped in a new SpaceLocation.
        if (place instanceof SpaceLocation) {
            return (SpaceLocation) place;
        }
        if (place instanceof SpaceType) {
            return new SpaceLocation((SpaceType) place);
        }
        if (place instanceof FolderItem) {
            return new SpaceLocation((FolderItem) place);
        }
        return null;
    }
}
