/*
 * Shows one directory's visible files and folders as a checkable list and lets the user pick files
 * into the selection that SelectManager ties to the host. The directory path comes from the
 * fragment arguments and is appended to the stack tag, so each folder opened through
 * FilePicker.open is its own page. When onLoadData runs with isLoadMore true, it lists and sorts
 * the directory on an io thread and hands the result to the adapter on the main thread. With false
 * it only refreshes check states from the shared selection. Tapping a folder opens another picker
 * page, tapping a file toggles it within the max count, and the header checkbox selects or clears
 * every file in this folder.
 */
package com.cybezo.file.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.utils.Utils;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.file.R;
import com.cybezo.model.FileType;
import com.cybezo.model.sort.Sort;
import com.cybezo.widget.view.PageContainer;
import com.rxjava.rxlife.RxLife;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends BaseFragment implements SelectPageInterface<String> {
    String dirPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold EXTRA_DIR_PATH, as FilePicker.open supplies them.
        dirPath = getArguments().getString(FilePicker.EXTRA_DIR_PATH);
    }

    @Override
    protected String getPageTitle() {
        return FilePickerFragment.class.getSimpleName();
    }

    private View actionContainer;
    private View checkboxArea;
    CheckBox checkAll;
    private TextView currentDir;
    private PageContainer pageContainer;
    private RecyclerView recyclerView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_filepicker, null);
        actionContainer = contentView.findViewById(R.id.action_container);
        checkboxArea = contentView.findViewById(R.id.checkbox_area);
        checkAll = contentView.findViewById(R.id.checkall);
        currentDir = contentView.findViewById(R.id.current_dir);
        pageContainer = contentView.findViewById(R.id.pageContentContainer);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        final Context context = getContext();

        // The blank page with the no-file text belongs to the page container, which is bound below
        // to the adapter; the adapter's isEmpty reports an empty listing.
        pageContainer.setEmptyPage(Blankpage.create(context, getString(R.string.no_file)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration decor = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decor.setDrawable(ContextCompat.getDrawable(context, R.drawable.item_divider_match_width_v2));
        recyclerView.addItemDecoration(decor);
        recyclerView.setAdapter(adapter = new FilePickerAdapter());
        pageContainer.bindAdapter(adapter);
        currentDir.setText(dirPath);

        // Converts 10dp to pixels for the device's density before the margins are passed on.
        int margin = SystemHelper.dpToPx(context, 10.0F);
        ViewUtils.postToParent(checkAll, margin, margin, margin, margin);
        checkboxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = adapter.getSelectedPaths();
                if (CollectionUtils.isCollectionEmpty(selected)) {
                    checkAll.setChecked(false);
                    return;
                }
                // The header's current state decides the action: checked means clear every file in
                // this folder, and unchecked means select them all.
                boolean allSeleceted = checkAll.isChecked();
                int maxSize = SelectManager.getMaxCount(FilePickerFragment.this);
                // Selecting all is refused when the resulting selection would exceed the max. For
                // example, with max 9 and 10 files a toast appears and nothing changes. Clearing
                // is always allowed.
                if (!allSeleceted && countAfterSelectAll(selected) > maxSize) {
                    MessageToast.showText(getContext(),
                            getContext().getString(R.string.max_files_upload_one_time, maxSize));
                    return;
                }
                checkAll.setChecked(!allSeleceted);
                // Applies the new state to this folder's file paths, then rebinds every row so the
                // row checkboxes match.
                SelectManager.setAllSelected(FilePickerFragment.this, selected, !allSeleceted);
                adapter.notifyDataSetChanged();
            }
        });
        return contentView;
    }

    /**
     * Holds only the current directory listing. Selection lives in SelectManager, and each row
     * reads it when it is bound.
     */
    class FilePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PageContainer.PageContainerInterface {
        private final List<File> files = new ArrayList<>();
        private LayoutInflater inflater;

        public FilePickerAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public boolean isEmpty() {
            return files.isEmpty();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilePickerHolder(inflater.inflate(R.layout.filepicker_listitem_checkable,
                    parent,
                    false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FilePickerHolder) {
                FilePickerHolder fileHolder = (FilePickerHolder) holder;
                fileHolder.bind(files.get(position), position);
            }
        }

        class FilePickerHolder extends RecyclerView.ViewHolder {
            protected ImageView thumb;
            protected TextView nameText;
            protected TextView dateText;
            protected CheckBox checkBox;

            public FilePickerHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.album_thumb);
                nameText = itemView.findViewById(R.id.album_name);
                dateText = itemView.findViewById(R.id.album_date);
                checkBox = itemView.findViewById(R.id.album_checkbox);
            }

            public void bind(File file, int position) {
                final String fileName = file.getName();
                nameText.setText(fileName);
                final boolean directory = file.isDirectory();
                // Folders show only their modified time. Files show the formatted size, a space,
                // and then the modified time.
                dateText.setText(directory ? Utils.formatDateTime(file.lastModified()) :
                        (Utils.formatSize(file.length(),getString(R.string.no_limited)) + " " + Utils.formatDateTime(file.lastModified())));

                final String absolutePath = file.getAbsolutePath();
                if (directory) {
                    thumb.setImageResource((R.drawable.vector_type_folder_personal));
                } else {
                    FileType fileType = FileIconUtils.getFileType(fileName);
                    int iconRes = ImageLoaderHelper.getFileIconRes(fileType);
                    // An image file shows its type icon as a placeholder while the thumbnail loads
                    // from its path. Any other file cancels a load left over from a recycled row,
                    // so an earlier image cannot replace its icon.
                    if (FileType.img.equals(fileType)) {
                        thumb.setImageResource(iconRes);
                        ImageLoaderHelper.getInstance(getContext()).loadImage(thumb,
                                absolutePath,
                                iconRes);
                    } else {
                        thumb.setImageResource(iconRes);
                        ImageLoaderHelper.getInstance(getContext()).cancelLoad(thumb);
                    }
                }
                // Folders hide the checkbox. A file's box reflects the shared selection each time
                // the row is bound.
                if (checkBox != null) {
                    checkBox.setVisibility(directory ? View.GONE : View.VISIBLE);
                    if (!directory) {
                        checkBox.setChecked(isSelected(absolutePath));
                    }
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new picker page for the folder instead of reloading this one.
                        if (directory) {
                            FilePicker.open(FilePickerFragment.this, absolutePath);
                        } else {
                            List<String> selectedFiles = SelectManager.getSelectedList(FilePickerFragment.this, false);
                            int max = SelectManager.getMaxCount(FilePickerFragment.this);
                            boolean seleceted = isSelected(absolutePath);
                            // An unselected file cannot be added once the selection already holds
                            // max paths. For example, with max 9 and 9 selected a toast appears
                            // and nothing changes. Deselecting is always allowed.
                            if (!seleceted && selectedFiles.size() >= max) {
                                MessageToast.showText(getContext(),
                                        getContext().getString(R.string.max_files_upload_one_time, max));
                                return;
                            }
                            // setSelected also refreshes the header checkbox, and the row box is
                            // then set to match directly without a rebind.
                            setSelected(absolutePath, !seleceted);
                            checkBox.setChecked(!seleceted);
                        }
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Copies the entries into the adapter's own list. A null list clears the rows, and every
         * change redraws the whole list.
         */
        public void setFiles(List<File> files) {
            this.files.clear();
            if (files != null) {
                this.files.addAll(files);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the absolute path of every regular file in the listing, whether selected or not;
         * directories are skipped. The header checkbox logic works on this list.
         */
        public List<String> getSelectedPaths() {
            List<String> paths = new ArrayList<>();
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
            return paths;
        }
    }

    FilePickerAdapter adapter;

    @Override
    public void onLoadData(boolean isLoadMore, Bundle param) {
        super.onLoadData(isLoadMore, param);
        SelectManager.bindPage(this);
        // In this branch the directory is not read again; the header and rows are only redrawn
        // against the current selection.
        if (!isLoadMore) {
            updateCheckAllState();
            adapter.notifyDataSetChanged();
        } else {
            // The listing runs on an io thread and is delivered on the main thread, where the
            // adapter is changed. The subscription is bound to this fragment through RxLife.
            Observable.create(new ObservableOnSubscribe<List<File>>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<List<File>> emitter) throws Exception {
                            File dir = new File(dirPath);
                            // Leaves out entries that File.isHidden reports as hidden.
                            File[] listFiles = dir.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return !file.isHidden();
                                }
                            });
                            List<File> sortedList = CollectionUtils.sortedList(listFiles, new Sort(Sort.Type.name, Sort.Order.asc) {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareFiles((File) o1, (File) o2);
                                }

                                @Override
                                protected String getName(Object o) {
                                    return nameOf((File) o);
                                }

                                // Folders sort before files. Two entries of the same kind fall
                                // back to the Sort's own compare, set up for name ascending. For
                                // example, folder z comes before file a.txt.
                                public int compareFiles(File file1, File file2) {
                                    if (file1.isDirectory() && file2.isFile()) {
                                        return -1;
                                    } else if (file1.isFile() && file2.isDirectory()) {
                                        return 1;
                                    }
                                    return super.compare(file1, file2);
                                }

                                protected String nameOf(File file) {
                                    return file.getName();
                                }
                            }.getComparator());
                            // An empty result is replaced with a new list, so the adapter is
                            // handed a list object either way.
                            if (CollectionUtils.isCollectionEmpty(sortedList)) {
                                emitter.onNext(new ArrayList<File>());
                            } else {
                                emitter.onNext(sortedList);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxLife.as(this))
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            applyFiles(files);
                        }

                        private void applyFiles(List<File> files) throws Exception {
                            adapter.setFiles(files);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        private void handleError(Throwable throwable) throws Exception {

                        }
                    });
            // Runs right after subscribing, before the listing arrives, so the header starts
            // unchecked for the reloaded folder.
            checkAll.setChecked(false);
        }
    }

    /**
     * Counts the current selection plus each given path that is not yet selected. For example, 3
     * selected overall and 5 files here, 1 of them selected, gives 3 + 4 = 7.
     */
    private int countAfterSelectAll(List<String> paths) {
        int total = SelectManager.getSelectedList(this, false).size();
        for (String path : paths) {
            if (!isSelected(path)) {
                total++;
            }
        }
        return total;
    }

    /**
     * Checks the header only when this folder has files and each one is selected. No files, or any
     * unselected file, leaves it unchecked.
     */
    private void updateCheckAllState() {
        List<String> selected = adapter.getSelectedPaths();
        if (CollectionUtils.isCollectionEmpty(selected)) {
            checkAll.setChecked(false);
            return;
        }
        boolean allSelected = true;
        for (String path : selected) {
            if (!isSelected(path)) {
                allSelected = false;
                break;
            }
        }
        checkAll.setChecked(allSelected);
    }

    @NonNull
    @Override
    public String getStackTag() {
        // Appending dirPath gives each folder page a tag distinct from its parent's and its
        // siblings'.
        return super.getStackTag() + dirPath;
    }

    @Override
    public boolean isSelected(String path) {
        return SelectManager.isSelected(this, path);
    }

    /**
     * Every toggle made through this page also updates the header checkbox.
     */
    @Override
    public void setSelected(String path, boolean selected) {
        SelectManager.setSelected(this, path, selected);
        updateCheckAllState();
    }

    @Override
    public boolean canSelect(String path) {
        return SelectManager.canSelect(this, path);
    }

    @Override
    public int getMaxSelectCount() {
        return SelectManager.getMaxCount(this);
    }
}
