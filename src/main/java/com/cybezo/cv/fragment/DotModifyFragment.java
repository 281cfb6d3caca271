/*
 * Shows one scan image with draggable corner dots so the user can adjust the detected document
 * outline, writing each dot change straight back into the shared ScanInfo. onCreate resolves that
 * ScanInfo from the host activity's ScanDataManager by the "INDEX" argument. onCreateView builds
 * the view once and attaches a zoom view to the window decor, and onDestroyView detaches it again.
 * onResume starts a background worker that waits for layout, decodes a downsampled bitmap and
 * hands it to the preview, dot and zoom views. Back handling either discards a new scan or returns
 * to its preview.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.SysUtils;
import com.cybezo.cv.tools.SystemConfig;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.cv.view.DotZoomView;
import com.cybezo.cv.view.PreviewImageView;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;

import java.util.List;

import org.opencv.core.Size;

public class DotModifyFragment extends BaseScanFragment {
    private View rootView;
    DotModifyView dotModifyView;
    PreviewImageView previewImageView;
    ScanInfo scanInfo;
    private ScanDataInterface dataInterface;
    ScanDataManager dataManager;
    private boolean firstResume = true;
    DotZoomView dotZoomView;
    private Worker loadWorker;

    /**
     * onCreate reads the position back from "INDEX", so the fragment depends on being built
     * through this factory.
     */
    public static Fragment newInstance(int position) {
        DotModifyFragment dotModifyFragment = new DotModifyFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", position);
        dotModifyFragment.setArguments(args);
        return dotModifyFragment;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        final int position = bundle.getInt("INDEX");
        // The cast requires the hosting activity to implement ScanDataInterface, and the position
        // indexes that activity's ScanDataManager.
        dataInterface = (ScanDataInterface) getActivity();
        dataManager = dataInterface.getScanDataManager();
        scanInfo = dataManager.getScanInfo(position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation, so the listeners are attached only once per fragment.
        // The zoom view is added back to the window each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dot_modify, null);
            dotModifyView = (DotModifyView) rootView.findViewById(R.id.dot_modify);
            previewImageView = (PreviewImageView) rootView.findViewById(R.id.image_preview);
            // TODO 整理
            dotZoomView = new DotZoomView(inflater.getContext());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(dotZoomView);
            // The zoom view sits over the whole decor view, so its padding is enlarged to keep
            // content clear of the system bars. The top gains the status bar height (held in
            // navbarHeight, API 16+) plus the action bar height. The bottom gains the navigation
            // bar size only when its position is 1 on API 21+. Example: a 24px status bar and a
            // 56px action bar add 80px to the top padding.
            SystemConfig config = new SystemConfig(getActivity());
            int navbarHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                navbarHeight = config.getStatusBarHeight();
            }
            int navbarWidth = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (config.getNavigationBarPosition() == 1) {
                    navbarWidth = config.getNavigationBarHeight();
                }
            }
            int actionBarHeight = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
            dotZoomView.setPadding(dotZoomView.getPaddingLeft(), navbarHeight + actionBarHeight + dotZoomView.getPaddingTop(), dotZoomView.getPaddingRight(), dotZoomView.getPaddingBottom() + navbarWidth);
            // end todo

            TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
            // Button labels come from the data manager's string table rather than from Android
            // string resources.
            cancel.setText(dataManager.getString(ResType.string_cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataInterface.cancel();
                }
            });
            TextView complete = (TextView) rootView.findViewById(R.id.complete);
            complete.setText(dataManager.getString(ResType.string_complete));
            complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataInterface.complete(DotModifyFragment.this);
                }
            });
            // Each drag reports the full dot array, which replaces the ScanInfo's dots at once, so
            // the shared object always holds the latest outline without a separate save step.
            dotModifyView.setOnDotChangeListener(new DotModifyView.OnDotChangeListener() {
                @Override
                public void onChange(float[] dots) {
                    scanInfo.setDots(dots);
                }
            });
        } else if (dotZoomView.getParent() == null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(dotZoomView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The zoom view belongs to the decor view, not rootView, so it must be removed here or it
        // would stay on screen after this fragment's view is gone. Clearing its data and the
        // preview bitmap drops their bitmap references.
        if (dotZoomView != null) {
            dotZoomView.setData(null, null);
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(dotZoomView);
        }
        if (previewImageView != null) {
            previewImageView.setBitmap(null);
        }
        // Resetting the flag makes the next view creation decode the bitmap again.
        firstResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SysUtils.setTranslucentStatus(getActivity());
        SysUtils.setTranslucentNavigation(getActivity());
        // The bitmap is decoded on the first resume after each view creation, and later resumes
        // reuse it.
        if (firstResume) {
            // Runs on its own thread; view sizes are only known after layout, hence the polling
            // loop.
            Worker worker = new Worker() {
                @Override
                public void doWork() {
                    try {
                        // wait until the view has been laid out
                        while (dotModifyView.getWidth() <= 0 || dotModifyView.getHeight() <= 0) {
                            checkStopped();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // A stop check also follows the loop, for the case where the view was
                        // already laid out and the loop never ran.
                        checkStopped();
                        // The longer view side is used as the target for both dimensions, so the
                        // bitmap covers the view in either orientation. inSampleSize is at least 2
                        // even if calculateInSampleSize returns 1, so each side is at most half
                        // the original. RGB_565 uses two bytes per pixel.
                        int viewSize = Math.max(dotModifyView.getWidth(), dotModifyView.getHeight());
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        Size originSize = scanInfo.getOriginSize();
                        opts.inSampleSize = Math.max(2, OpenCvUtils.calculateInSampleSize(
                                (int) originSize.width,
                                (int) originSize.height,
                                viewSize,
                                viewSize
                        ));
                        Bitmap bitmap = BitmapFactory.decodeFile(scanInfo.getPath(), opts);
                        previewImageView.setBitmap(bitmap);
                        previewImageView.setRotateAngle(scanInfo.getRotateAngle().getValue());
                        // The setters run on the worker thread, so redraw is requested with
                        // postInvalidate, which works from any thread.
                        previewImageView.postInvalidate();
                        dotModifyView.setScanInfo(scanInfo);
                        dotZoomView.setData(scanInfo, bitmap);
                    } catch (Exception e) {
                        // Stop requests and decode failures alike end up only logged.
                        if (e instanceof WorkStoppedException) {
                            // do nothing. 表示程序主动结束分析
                        }
                        e.printStackTrace();
                    }
                }
            };
            loadWorker = worker;
            Thread thread = new Thread(worker);
            thread.start();
        }
        // Cleared after every resume so later resumes skip the decode until onDestroyView resets
        // it.
        firstResume = false;
    }

    @Override
    public boolean handleBackPressed() {
        // A scan still marked new is removed from the manager's list before going back. It is
        // located by indexOf and skipped if the list is null or does not contain it. An existing
        // scan returns to its preview. Returning true consumes the back press in both cases.
        if (scanInfo.isNew()) {
            int position = -1;
            List<ScanInfo> infoList = dataManager.getScanInfoList();
            if (infoList != null) {
                position = infoList.indexOf(scanInfo);
            }
            if (position >= 0) {
                dataManager.removeScanInfo(position);
            }
            dataManager.goBack();
        } else {
            dataManager.showPreview(scanInfo);
        }
        return true;
    }
}
