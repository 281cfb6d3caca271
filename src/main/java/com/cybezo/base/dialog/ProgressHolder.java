/*
 * Shows a transfer's progress as a dialog body: a horizontal bar scaled to 0..MAX with a
 * right-aligned size label under it. setProgress stores the numbers and apply copies them into the
 * views. Calls made before onCreateView only store the numbers, and onCreateView runs apply
 * itself, so the latest values appear once the views exist.
 */
package com.cybezo.base.dialog;

import android.content.Context;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.base.dialog.base.IDialogContentHolder;

/**
 * Dialog body with a horizontal progress bar and the transferred / total size under it.
 */
public class ProgressHolder implements IDialogContentHolder {
    /**
     * Bar resolution: progress is shown in thousandths of the total, so the bar moves in 0.1%
     * steps.
     */
    static final int MAX = 1000;
    private final Context context;
    private ProgressBar progressBar;
    private TextView sizeView;
    private long progress;
    private long total;

    public ProgressHolder(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(MAX);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sizeView = new TextView(context);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sizeView.setGravity(Gravity.END);
        layout.addView(sizeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        apply();
        return layout;
    }

    /**
     * Shows progress bytes of total (an unknown total of 0 or less shows an indeterminate bar).
     */
    public void setProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
        apply();
    }

    private void apply() {
        // The views exist only after onCreateView; until then the stored values wait for the apply
        // call made there.
        if (progressBar == null) {
            return;
        }
        if (total <= 0) {
            progressBar.setIndeterminate(true);
            // An unknown total shows only the transferred size, with no slash.
            sizeView.setText(Formatter.formatFileSize(context, progress));
        } else {
            progressBar.setIndeterminate(false);
            // The math is done in long and only the result is cast. For example, 512 of 2048 gives
            // 512 * 1000 / 2048 = 250. Math.min turns progress past the total into a full bar of
            // 1000.
            progressBar.setProgress((int) (Math.min(progress, total) * MAX / total));
            sizeView.setText(Formatter.formatFileSize(context, progress) + "/" + Formatter.formatFileSize(context, total));
        }
    }
}
