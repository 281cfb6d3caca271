/*
 * Holds the constants that the file picker screens share: the intent extra keys for the options
 * passed in and for the selection passed back, and the picking modes. Its open method pushes a
 * FilePickerFragment for a given directory onto a fragment stack.
 */
package com.cybezo.file.filepicker;

import android.os.Bundle;

import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackContext;

public class FilePicker {

    public static final int REQUEST_CODE = 41001;

    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";

    public static final String EXTRA_SELECTED_FILES = "android.intent.extra.selected.files";

    public static final String EXTRA_SELECTED_FILE = "android.intent.extra.selected.file";

    public static final String EXTRA_MODE = "file.picker.mode";
    public static final String EXTRA_CONFIRM_TEXT_RES = "file.picker.confirm.text.res";
    public static final String EXTRA_DIR_PATH = "file.picker.dir.path";

    public static final String EXTRA_ITEM_SELECTED_FILE = "ItemSelectedFile";

    /**
     * FilePickerActivity falls back to all when no mode extra is given.
     */
    public enum Mode {
        file,
        folder,
        all
    }

    /**
     * Each call pushes a new page without animation, so opening a subfolder stacks a page on top
     * of its parent. The fragment reads the path back from EXTRA_DIR_PATH.
     */
    public static void open(FragmentStackContext fragment, String dirPath) {
        Bundle args = new Bundle();
        args.putString(EXTRA_DIR_PATH, dirPath);
        FragmentIntent intent = new FragmentIntent(FilePickerFragment.class)
                .bundle(args)
                .noAnimation();

        fragment.openFragment(intent);
    }

    /**
     * Read by FilePickerActivity as the selection limit, which defaults to Integer.MAX_VALUE when
     * the extra is missing.
     */
    public static final String EXTRA_MAX_SIZE = "MaxSize";
}
