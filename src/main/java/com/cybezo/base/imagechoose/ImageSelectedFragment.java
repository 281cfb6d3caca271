/*
 * Lists device images and videos in a grid grouped by folder and records picks through
 * SelectManager's static helpers, which are keyed on this fragment. On its first load it checks
 * that external storage is mounted, shows a progress dialog and starts a MediaLoader through the
 * activity's LoaderManager. loadFolders then groups the cursor rows by parent directory, sorts the
 * folders newest first, picks the Camera folder or else the first folder, and fills the grid. The
 * folder label toggles a bottom OptionDialog listing the folders, and choosing one swaps the grid
 * contents and clears the selection. In single mode each new pick first clears any earlier one.
 */
package com.cybezo.base.imagechoose;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.base.R;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.base.imagechoose.bean.ImageFolder;
import com.cybezo.base.imagechoose.bean.Item;
import com.cybezo.base.imagechoose.bean.MediaComparator;
import com.cybezo.base.imagechoose.imageloader.ImagePageAdapter;
import com.cybezo.base.imagechoose.imageloader.MediaLoader;
import com.cybezo.base.imagechoose.utils.CommonAdapter;
import com.cybezo.base.imagechoose.utils.ImageViewHolder;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.ImageSize;
import com.cybezo.model.sort.Sort;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.optiondialog.OptionDialogManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelectedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, SelectPageInterface {
    /**
     * The same id starts the loader in loadImages and destroys it in onDestroy.
     */
    private static final int LOADER_ID = 1;

    private LoaderManager loaderManager;
    private ProgressDialog progressDialog;
    /**
     * Filled only by loadFolders, which merges rows into an existing entry found with contains and
     * indexOf, so grouping by directory depends on ImageFolder's equality.
     */
    List<ImageFolder> folders = new ArrayList<>();
    /**
     * Stays null until loadFolders finds at least one folder; updateImageList shows a not-found
     * toast in that case.
     */
    @Nullable
    private ImageFolder currentFolder;
    /**
     * Read from the arguments in onCreate; it is passed to the adapter and makes onPrepareSelect
     * clear the earlier pick.
     */
    boolean singleSelected = false;
    private GridView gridView;
    private TextView chooseDirView;
    private TextView totalCountView;
    private ImagePageAdapter adapter;

    /**
     * 是否使用单个选择模式
     */
    public static Bundle createArguments(boolean singleSelected) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate, where a missing argument falls back to
        // multiple selection.
        args.putBoolean("singleSelected", singleSelected);
        return args;
    }


    private void updateImageList() {
        if (currentFolder == null) {
            Toast.makeText(getContext(), getString(R.string.not_find_pictures), Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.setData(currentFolder.getSortedItems(new MediaComparator()));
        adapter.notifyDataSetChanged();
        // The counter shows how many items are selected, not how many the folder holds.
        updateCount(SelectManager.getSelectedList(this, false).size());
    }

    @Override
    protected String getPageTitle() {
        return ImageSelectedFragment.class.getSimpleName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            singleSelected = argument.getBoolean("singleSelected", false);
        }
        // The loader belongs to the activity's LoaderManager rather than the fragment's, so
        // onDestroy destroys it explicitly.
        loaderManager = getActivity().getSupportLoaderManager();
    }


    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imagechoose_main, null);
        chooseDirView = (TextView) view.findViewById(R.id.id_choose_dir);
        totalCountView = (TextView) view.findViewById(R.id.id_total_count);
        gridView = (GridView) view.findViewById(R.id.id_gridView);
        setupGrid();
        return view;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        loadFolders(loader, (Cursor) data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( loaderManager != null ) {
            loaderManager.destroyLoader(LOADER_ID);
        }
    }

    private void setupGrid() {
        // The column count comes from the screen width divided by the preview size, and the cells
        // share what is left after the gaps; for example, width 1080, preview 320 and spacing 8
        // give 3 columns with cells of (1080 - 16) / 3 = 354 px.
        float minWidthPixels = getResources().getDimensionPixelOffset(R.dimen.page_preview_size);
        DisplayMetrics metrics = SystemHelper.getDisplayMetrics(activity);
        int screenWidth = metrics.widthPixels;
        int columnCount = (int) (screenWidth / minWidthPixels);
        int spaceWidth = getResources().getDimensionPixelOffset(R.dimen.image_select_grid_spacing);
        int cellWidth = (int) ((screenWidth - spaceWidth * 1.0f * (columnCount - 1)) / columnCount);
        ImageSize size = new ImageSize(cellWidth, cellWidth);
        gridView.setNumColumns(columnCount);
        chooseDirView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing tagged dialog is only shown or hidden; a new one is built only when
                // none exists yet.
                boolean isDialogVisible = toggleFolderDialog();
                if ( !isDialogVisible ) {
                    showFolderDialog();
                }
            }
        });
        adapter = new ImagePageAdapter(getContext(), R.layout.grid_image_item, singleSelected, size) {

            @Override
            public boolean isItemSelected(String item) {
                // Grid items are path strings, and the selection stores them as Serializable keys.
                return ImageSelectedFragment.this.isSelected((Serializable) item);
            }

            @Override
            public void onItemSelectChanged(String item, boolean selected) {
                ImageSelectedFragment.this.setSelected(item, selected);
            }

            @Override
            public void onPrepareSelect() {
                // In single mode the earlier pick is cleared before the new one is added, so at
                // most one item stays selected.
                if (singleSelected) {
                    SelectManager.clearSelected(ImageSelectedFragment.this);
                }
            }

            @Override
            public boolean canSelectMore() {
                List list = SelectManager.getSelectedList(ImageSelectedFragment.this, false);
                int maxCount = SelectManager.getMaxCount(ImageSelectedFragment.this);
                // Once the selected count reaches the manager's cap (50 when hosted by
                // ImageSelectedActivity), a toast names the cap and the pick is refused.
                if (list.size() >= maxCount) {
                    MessageToast.showText(context, context.getString(R.string.max_files_upload_one_time, maxCount));
                    return false;
                }
                return true;
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    public void onLoadData(boolean firstTime, Bundle data) {
        super.onLoadData(firstTime, data);
        // The media query starts only on the first load, so later reloads do not re-run it.
        if (firstTime) {
            loadImages();
        }
    }

    private void loadImages() {
        // When storage is not mounted, two toasts are shown, no loader starts and no progress
        // dialog appears.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MessageToast.showText(getContext(), getString(R.string.no_external_storage));
            Toast.makeText(getContext(), R.string.no_external_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        // This dialog stays up until loadFolders dismisses it.
        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading));
        //初始化loader
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    /**
     * Does nothing when there are no folders, because createFolderListView then returns null; the
     * tag must match the one toggleFolderDialog looks up.
     */
    final void showFolderDialog() {
        View listView = createFolderListView();
        if (listView != null) {
            OptionDialog dialog = new OptionDialog(getContext());
            dialog.setContentView(listView);
            // The dialog sits at the bottom with a top margin of the action bar height and a 50dp
            // bottom margin, without dimming and at full width.
            dialog.setGravity(Gravity.BOTTOM).setMargins(0,
                    getResources().getDimensionPixelOffset(R.dimen.Title_Action_Bar_Height), 0,
                    SystemHelper.dpToPx(getContext(), 50.0f)).setCancelableOnTouchOutside(true).setDimBehind(false, 0).setFullWidth(true)
                    .show(activity, "image_folder_chooose");
        }
    }

    /**
     * Returns true when the tagged dialog exists and was either hidden or shown again, and false
     * when it has never been created.
     */
    final boolean toggleFolderDialog() {
        OptionDialogManager manager = activity.getOptionDialogManager();
        OptionDialog dialog = manager.findDialog("image_folder_chooose");
        if ( dialog != null ) {
            if ( dialog.isShown()) {
                dialog.hide();
            } else {
                manager.showDialog( dialog);
            }
            return true;
        }
        return false;
    }

    private View createFolderListView() {
        if (folders.size() > 0) {
            Context context = getContext();
            ListView listView = new ListView(context);
            listView.setBackgroundResource(R.color.white);
            listView.setDivider(ContextCompat.getDrawable(context, R.color.pop_viewer_line));
            listView.setDividerHeight(SystemHelper.dpToPx(context, 0.4f));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes folders directly, because the same list backs the
                    // adapter.
                    onFolderSelected(folders.get(position));
                }
            });
            listView.setAdapter(new CommonAdapter<ImageFolder>(context, folders, R.layout.list_image_dir_item) {
                @Override
                public void convert(ImageViewHolder helper, ImageFolder item) {
                    helper.setText(R.id.id_dir_item_name, item.getDisplayName(getContext()));
                    helper.setImage(R.id.id_dir_item_image, item.getCoverPath());
                    helper.setText(R.id.id_dir_item_count, getString(R.string.picture_by_count, item.getCount()));
                }

            });
            return listView;
        }
        return null;
    }

    /**
     * Switching folders replaces the grid contents, clears the whole selection, resets the count
     * to 0 and hides the dialog through toggleFolderDialog.
     */
    public void onFolderSelected(ImageFolder selectFolder) {
        adapter.setData(selectFolder.getSortedItems(new MediaComparator()));
        adapter.notifyDataSetChanged();
        SelectManager.clearSelected(this);
        updateCount(0);
        chooseDirView.setText(selectFolder.getDisplayName(getContext()));
        toggleFolderDialog();
    }

    public void updateCount(int count) {
        totalCountView.setText(getString(R.string.picture_by_count, count));
    }

    @Override
    public boolean isSelected(Serializable path) {
        return SelectManager.isSelected(this, path);
    }

    @Override
    public void setSelected(Serializable path, boolean selected) {
        SelectManager.setSelected(this, path, selected);
        // The counter is refreshed after every change to show the new selection size.
        updateCount(SelectManager.getSelectedList(this, false).size());
    }

    @Override
    public boolean canSelect(Serializable path) {
        return SelectManager.canSelect(this, path);
    }

    @Override
    public int getMaxSelectCount() {
        return SelectManager.getMaxCount(this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Queries both images and videos.
        return MediaLoader.newInstance(getContext(), MediaLoader.LoadType.ImageAndVideo);
    }

    public void loadFolders(@NonNull Loader<Cursor> loader, Cursor data) {
        // An already closed cursor is ignored. A null cursor adds no folders but still dismisses
        // the dialog and refreshes the grid.
        if (data != null && data.isClosed()) {
            return;
        }
        Cursor cursor = data;
        // Rows are grouped by parent directory, so /sdcard/DCIM/Camera/a.jpg and b.jpg end up as
        // one folder with two items.
        while (cursor != null && cursor.moveToNext()) {
            Item item = Item.valueOf(cursor);
            String path = item.getFilePath();
            File parentFile = new File(path).getParentFile();
            // Paths with no parent directory are skipped.
            if (parentFile == null) {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            ImageFolder imageFolder = new ImageFolder(dirPath);
            if (folders.contains(imageFolder)) {
                int index = folders.indexOf(imageFolder);
                ImageFolder selectedFolder = folders.get(index);
                selectedFolder.addItem(item);
            } else {
                // A folder's time is the directory's lastModified, read once when the folder is
                // first seen.
                imageFolder.setModifiedTime(parentFile.lastModified());
                imageFolder.addItem(item);
                folders.add(imageFolder);
            }
        }
        // Folders are sorted by time in descending order, newest first, and a null entry counts as
        // time 0.
        Collections.sort(folders, new Sort(Sort.Type.time, Sort.Order.desc) {
            @Override
            protected long getTime(Object o) {
                return getFolderTime((ImageFolder) o);
            }

            protected long getFolderTime(ImageFolder o) {
                return o != null ? o.getModifiedTime() : 0;
            }
        });
        if (!folders.isEmpty()) {
            String folderStr = new Gson().toJson(folders);
            Logger.debug((Object) ("folder:" + folderStr));
            int pos = 0;
            for (int i = 0, len = folders.size(); i < len; i++) {
                ImageFolder dir = folders.get(i);
                // The first folder whose path ends in /Camera is preferred; otherwise pos stays 0,
                // which is the newest folder.
                if (dir.getDirPath().endsWith("/Camera")) {
                    pos = i;
                    break;
                }
            }
            currentFolder = folders.get(pos);
        }
        if (data != null) {
            // The cursor is closed once every row has been copied into folders.
            data.close();
        }
        progressDialog.dismiss();
        updateImageList();
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // Empties the grid when the loader's data is reset.
        adapter.clearData();
    }


}
