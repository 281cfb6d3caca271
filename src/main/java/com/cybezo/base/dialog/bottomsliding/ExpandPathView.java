/*
 * Shows path segments as a single breadcrumb line. When the line does not fit, it shows a
 * shortened form with an expand label, and a tap then animates to a multi-line text of the full
 * path and back. setPaths rebuilds one TextView per segment, the separators and the joined full
 * text; onMeasure then uses the expanded flag to pick either the one-line row built by
 * measureCollapsed or the full text. The two heights used by the animation are cached in fields
 * and measured lazily in onMeasure. Clicks toggle only while the content overflows and no
 * animation is running.
 */
package com.cybezo.base.dialog.bottomsliding;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开项目的
 */
public class ExpandPathView extends FrameLayout {


    /**
     * pathLayout holds the one-line row of segment, separator, ellipsis and expand views, while
     * collapsedView holds the whole path joined over several lines and is the child shown in the
     * expanded state.
     */
    LinearLayout pathLayout;
    private List<String> paths = new ArrayList<>();
    private List<TextView> pathViews = new ArrayList<>();
    private List<TextView> separatorViews = new ArrayList<>();
    private TextView expandTextView;
    private TextView ellipsisView;
    private static final String SEPARATOR_TEXT = " > ";
    private static final String ELLIPSIS_TEXT = "...";

    private int textSize;
    private int textColor = Color.BLACK;
    TextView collapsedView;
    /**
     * Set during measurement; a click toggles only while this is true.
     */
    boolean overflowing = false;
    /**
     * Both heights are reused as the animation endpoints; 0 means not measured yet. The first
     * row's is measured once, the full text's again after each setPaths.
     */
    private int firstItemHeight;
    private int collapsedHeight;
    /**
     * expanded decides which child is shown and which measurement runs; animating blocks clicks
     * while the height animates.
     */
    boolean expanded = false;
    boolean animating = false;
    private int highlightColor;

    public ExpandPathView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ExpandPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // Colours and a text size of 12 (setTextSize reads it as sp) are set before any child view
        // is created, because the create methods read them.
        textColor = Color.parseColor("#848484");
        highlightColor = Color.parseColor("#6ca2ff");
        textSize = 12;
        pathLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pathLayout.setLayoutParams(params);
        pathLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Built from the still-empty path list, so the full text stays empty until setPaths; the
        // expand label starts with its expand text because expanded is false.
        collapsedView = buildCollapsedText(paths);
        expandTextView = createExpandView(context, expanded);
        ellipsisView = createEllipsisView();
        // Only pathLayout and collapsedView are direct children; segment, separator, ellipsis and
        // expand views are put into pathLayout during measurement.
        addView(pathLayout);
        addView(collapsedView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overflowing && !animating) {
                    toggle();
                }
            }
        });

    }

    /**
     * The cached collapsed height is reset here so it is measured again for the new text; the
     * first row height keeps its value.
     */
    public void setPaths(List<String> paths1) {
        collapsedHeight = 0;
        paths.clear();
        paths.addAll(paths1);
        pathViews.clear();
        // Creates one segment view per path and one fewer separator; e.g. three paths give three
        // segment views and two separators.
        for (int i = 0; i < paths1.size(); i++) {
            pathViews.add(createPathView(paths1.get(i)));
        }
        separatorViews.clear();
        for (int i = 0; i < paths1.size() - 1; i++) {
            separatorViews.add(createSeparator());
        }
        // collapsedView already exists here, so this only replaces its text.
        buildCollapsedText(paths1);
        // Triggers onMeasure, which rebuilds pathLayout from the new views and measures the new
        // full text.
        requestLayout();
    }

    /**
     * Collapsing shrinks this view from the full text's height to the first row's height and swaps
     * the children only when the animation ends, so the full text stays visible while it shrinks.
     * Expanding swaps the children first, then grows the view.
     */
    final void toggle() {
        if (expanded) {
            animateHeight(this, collapsedHeight, firstItemHeight, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    expanded = false;
                    pathLayout.setVisibility(View.VISIBLE);
                    collapsedView.setVisibility(View.GONE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            // expanded is set before the animation starts, so the measure passes it triggers keep
            // showing the full text.
            expanded = true;
            pathLayout.setVisibility(View.GONE);
            collapsedView.setVisibility(View.VISIBLE);
            animateHeight(this, firstItemHeight, collapsedHeight, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement first rebuilds pathLayout for the current state, then fills the cached
        // heights, then restores child visibility before FrameLayout measures.
        if (expanded) {
            measureExpanded(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureCollapsed(widthMeasureSpec, heightMeasureSpec);
        }
        pathLayout.setVisibility(INVISIBLE);
        collapsedView.setVisibility(INVISIBLE);
        // The first row's height is taken once from the first segment at unspecified height, and
        // only when that segment has text; it stays cached across setPaths.
        if (firstItemHeight == 0 && !paths.isEmpty() && !TextUtils.isEmpty(pathViews.get(0).getText())) {
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(pathViews.get(0), widthMeasureSpec, heightSpec);
            firstItemHeight = pathViews.get(0).getMeasuredHeight();
        }
        // The full text is measured at the given width with unspecified height, so its wrapped
        // lines count; this repeats after setPaths resets collapsedHeight to 0.
        if (collapsedHeight == 0 && !TextUtils.isEmpty(collapsedView.getText())) {
            collapsedHeight = collapsedView.getMeasuredHeight();
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(collapsedView, widthMeasureSpec, heightSpec);
            collapsedHeight = collapsedView.getMeasuredHeight();
        }
        // Outside measurement only one child is visible: the full text when expanded, the one-line
        // row otherwise.
        if (expanded) {
            pathLayout.setVisibility(GONE);
            collapsedView.setVisibility(VISIBLE);
        } else {
            pathLayout.setVisibility(VISIBLE);
            collapsedView.setVisibility(GONE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void measureExpanded(int widthMeasureSpec, int heightMeasureSpec) {
        // The expanded state has no row to lay out; overflowing stays true so a tap can collapse
        // the view again.
        overflowing = true;
    }

    private void measureCollapsed(int widthMeasureSpec, int heightMeasureSpec) {
        // Text widths come from each view's paint and are compared with the content width, which
        // is the spec size minus horizontal padding.
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        List<Float> widths = new ArrayList<>();
        float totalWidth = 0;
        for (TextView textView : pathViews) {
            float width = measureWidth(textView);
            widths.add(width);
            totalWidth += width;
        }
        // Every separator has the same text, so the first one's width times their count gives the
        // total.
        if (!separatorViews.isEmpty())
            totalWidth += measureWidth(separatorViews.get(0)) * separatorViews.size();
        // If everything fits, the min and max widths left by an earlier overflow pass are cleared,
        // and the segments are laid out in order with a separator between each pair.
        if (totalWidth <= suggestedWidth) {
            overflowing = false;
            pathLayout.removeAllViews();
            for (int i = 0; i < pathViews.size(); i++) {
                pathViews.get(i).setMinWidth(0);
                pathViews.get(i).setMaxWidth(Integer.MAX_VALUE);
                if (i < pathViews.size() - 1) {
                    pathLayout.addView(pathViews.get(i));
                    pathLayout.addView(separatorViews.get(i));
                } else {
                    pathLayout.addView(pathViews.get(i));
                }
            }
        } else {
            overflowing = true;
            // With up to three segments all of them stay in the row. Segments of at most 3
            // characters keep their own width, and so does any segment narrower than the average
            // share left for the others; those others split the remaining width equally.
            if (paths.size() <= 3) {
                List<Integer> needClip = new ArrayList<>();
                for (int i = 0; i < pathViews.size(); i++) {
                    if (pathViews.get(i).getText().length() <= 3) needClip.add(i);
                }
                float remainedWidth = suggestedWidth;
                for (int i : needClip) {
                    remainedWidth -= widths.get(i);
                }
                if (!separatorViews.isEmpty())
                    remainedWidth -= measureWidth(separatorViews.get(0)) * separatorViews.size();
                remainedWidth -= measureWidth(expandTextView);
                // E.g. width 300, separators 20, expand label 40, widths 50, 200, 150 with no
                // short text: the first average is 240/3 = 80, so the 50 segment keeps its width;
                // the second pass gives (300 - 50 - 20 - 40)/2 = 95 to each of the other two.
                float widthAverage = (remainedWidth / (widths.size() - needClip.size()));
                for (int i = 0; i < widths.size(); i++) {
                    if (needClip.contains(i)) continue;
                    if (widths.get(i) < widthAverage) needClip.add(i);
                }
                remainedWidth = suggestedWidth;
                for (int i : needClip) {
                    remainedWidth -= widths.get(i);
                }
                if (!separatorViews.isEmpty())
                    remainedWidth -= measureWidth(separatorViews.get(0)) * separatorViews.size();
                remainedWidth -= measureWidth(expandTextView);
                widthAverage = (remainedWidth / (widths.size() - needClip.size()));
                for (int i = 0; i < widths.size(); i++) {
                    if (!needClip.contains(i)) {
                        // Sharing segments get exactly the average width; kept segments only get
                        // it as a maximum, so a narrower text keeps its own width.
                        pathViews.get(i).setWidth(((int) widthAverage));
                    } else {
                        pathViews.get(i).setMaxWidth(((int) widthAverage));
                    }
                }

                pathLayout.removeAllViews();
                for (int i = 0; i < pathViews.size(); i++) {
                    if (i < pathViews.size() - 1) {
                        pathLayout.addView(pathViews.get(i));
                        pathLayout.addView(separatorViews.get(i));
                    } else {
                        pathLayout.addView(pathViews.get(i));
                    }
                }
                // The expand label always ends the row when the content overflows.
                pathLayout.addView(expandTextView);


            } else {
                // With more than three segments, only the first and last are shown around an
                // ellipsis. They split the space left after the ellipsis, two separators and the
                // expand label, and a side narrower than its half gives its spare width to the
                // other. E.g. with 240 left each half is 120; a 70-wide first segment stays 70 and
                // the last gets 120 + 50 = 170.
                float firstSize = measureWidth(pathViews.get(0));
                float secondSize = measureWidth(pathViews.get(pathViews.size() - 1));
                float averageSize = (suggestedWidth - measureWidth(ellipsisView) - measureWidth(separatorViews.get(0)) * 2 - measureWidth(expandTextView)) / 2;
                if (firstSize < averageSize) {
                    secondSize = averageSize + (averageSize - firstSize);
                } else if (secondSize < averageSize) {
                    firstSize = averageSize + (averageSize - secondSize);
                } else {
                    secondSize = firstSize = averageSize;
                }
                pathViews.get(0).setWidth(((int) firstSize));
                pathViews.get(pathViews.size() - 1).setWidth(((int) secondSize));

                // The middle segments and any separators after the second are left out of this
                // layout.
                pathLayout.removeAllViews();
                pathLayout.addView(pathViews.get(0));
                pathLayout.addView(separatorViews.get(0));
                pathLayout.addView(ellipsisView);
                pathLayout.addView(separatorViews.get(1));
                pathLayout.addView(pathViews.get(pathViews.size() - 1));
                pathLayout.addView(expandTextView);
            }
        }
    }

    private TextView createPathView(String path) {
        TextView newPathView = new TextView(getContext());
        newPathView.setText(path);
        newPathView.setTextColor(textColor);
        newPathView.setTextSize(textSize);
        newPathView.setEllipsize(TextUtils.TruncateAt.END);
        newPathView.setSingleLine();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newPathView.setLayoutParams(params);
        return newPathView;
    }

    /**
     * Joins the paths with the separator text, e.g. [a, b, c] becomes "a > b > c". The first call
     * creates a wrapping multi-line view; later calls only replace the text of collapsedView.
     */
    private TextView buildCollapsedText(List<String> paths1) {
        TextView collapsedText;
        if (collapsedView == null) {
            collapsedText = new TextView(getContext());
            collapsedText.setTextColor(textColor);
            collapsedText.setTextSize(textSize);
            collapsedText.setSingleLine(false);
            StringBuilder textPath = new StringBuilder();
            for (int i = 0; i < paths1.size(); i++) {
                textPath.append(paths1.get(i));
                if (i < paths1.size() - 1) textPath.append(SEPARATOR_TEXT);
            }
            collapsedText.setText(textPath.toString());
            collapsedText.setVerticalScrollBarEnabled(false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            collapsedText.setLayoutParams(params);
        } else {
            StringBuilder textPath = new StringBuilder();
            for (int i = 0; i < paths1.size(); i++) {
                textPath.append(paths1.get(i));
                if (i < paths1.size() - 1) textPath.append(SEPARATOR_TEXT);
            }
            collapsedView.setText(textPath.toString());
            collapsedText = collapsedView;
        }
        return collapsedText;
    }

    private TextView createSeparator() {
        TextView newPathView = new TextView(getContext());
        newPathView.setTextColor(textColor);
        newPathView.setTextSize(textSize);
        newPathView.setSingleLine();
        newPathView.setText(SEPARATOR_TEXT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newPathView.setLayoutParams(params);
        return newPathView;
    }

    private TextView createEllipsisView() {
        TextView newPathView = new TextView(getContext());
        newPathView.setTextColor(textColor);
        newPathView.setTextSize(textSize);
        newPathView.setSingleLine();
        newPathView.setText(ELLIPSIS_TEXT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newPathView.setLayoutParams(params);
        return newPathView;
    }

    /**
     * On the first call this creates the label; later it reuses the existing label and only
     * updates its text. The text is empty when expand is true, and a space plus the expand string
     * otherwise.
     */
    private TextView createExpandView(Context context, boolean expand) {
        TextView newPathView;
        if (expandTextView == null) {
            newPathView = new TextView(getContext());
            newPathView.setTextColor(highlightColor);
            newPathView.setTextSize(textSize);
            newPathView.setSingleLine();
            newPathView.setText(expand ? "" : " " + context.getString(R.string.expand));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newPathView.setLayoutParams(params);
        } else {
            expandTextView.setText(expand ? "" : " " + context.getString(R.string.expand));
            newPathView = expandTextView;
        }
        return newPathView;
    }

    /**
     * Measures only the text with the view's paint, ignoring padding and width limits, so a view
     * narrowed by setWidth still reports its full text width.
     */
    private float measureWidth(TextView view) {
        TextPaint textPaint = view.getPaint();
        float textWidth = textPaint.measureText(view.getText().toString());
        return textWidth;
    }

    /**
     * Animates the view's layout height from start to end over 200 ms by setting a fixed height on
     * each frame; the view keeps the final fixed height afterwards.
     */
    private void animateHeight(final View view, int start, int end, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        int duration = 200;

        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int toValue = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams() == null ?
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toValue) : view.getLayoutParams();
                layoutParams.height = toValue;

                view.setLayoutParams(layoutParams);
                view.invalidate();
            }
        });
        if (listener != null) animator.addListener(listener);
        animator.start();

    }


}
