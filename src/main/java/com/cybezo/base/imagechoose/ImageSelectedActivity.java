/*
 * Shows the image picker screen. It asks for read access to external storage, and once that is
 * granted it places an ImageSelectedFragment in the container, in single-selection mode when the
 * caller sets EXTRA_ALLOW_MULTIPLE to false. The activity owns the SelectManager that it hands out
 * through getSelectManager, capped at MAX_SELECT_COUNT. The manager's callback keeps the confirm
 * button enabled only while something is selected. Confirming wraps each selected String path in
 * an UploadFileBeen and returns the list under EXTRA_SELECTED_IMAGE with RESULT_OK, and callers
 * read it back with getSelectedImages.
 */
package com.cybezo.base.imagechoose;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectCallBack;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.model.UploadFileBeen;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 选择图片活动
 */
public class ImageSelectedActivity extends BaseActionBarActivity implements View.OnClickListener, SelectManageInterface {
    public static final int REQUEST_CODE_SELECT_IMAGE = 0x1004;
    public static final String EXTRA_SELECTED_IMAGE = "itemSelectedImage";
    public static final String EXTRA_CONFIRM_TEXT = "confirmText";
    /**
     * Same key string as the platform Intent.EXTRA_ALLOW_MULTIPLE; when the extra is absent it is
     * read as true, meaning multiple selection.
     */
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    /**
     * Passed to the SelectManager; the fragment's canSelectMore refuses a new pick and shows a
     * toast once this many items are selected.
     */
    private static final int MAX_SELECT_COUNT = 50;
    TextView tipsView;
    SelectManager selectManager;

    @Override
    public boolean initActionContent() {
        Bundle extras = getIntent().getExtras();
        String title = getString(R.string.done);
        // The confirm label defaults to the done string, and a caller-supplied EXTRA_CONFIRM_TEXT
        // replaces it whenever the key is present.
        if ( extras != null && extras.containsKey(EXTRA_CONFIRM_TEXT)) {
            title = extras.getString(EXTRA_CONFIRM_TEXT);
        }
        // The initial enabled state mirrors the current selection; later changes arrive through
        // the SelectCallBack set in onCreate.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().title(getString(R.string.photo)).rightText(title).
                rightEnabled(!selectManager.getSelectedList(false).isEmpty()).rightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List list = (List) selectManager.getSelectedList(false);
                // A null or empty selection makes the confirm tap do nothing, so no empty result
                // is ever returned.
                if ( list == null || list.isEmpty() ) {
                    return;
                }
                List<UploadFileBeen> data = new ArrayList<>();
                // Only String entries become UploadFileBeen objects and any other Serializable is
                // dropped, so a selection of "a.jpg" and "b.jpg" yields a list of two.
                for( Object item : list) {
                    if ( item instanceof String) {
                        data.add(new UploadFileBeen((String) item));
                    }
                }
                Intent intent = new Intent();
                Bundle data1 = new Bundle();
                // data is declared as a List but built as an ArrayList, and the cast lets it go
                // through putSerializable.
                data1.putSerializable(EXTRA_SELECTED_IMAGE, (ArrayList) data);
                intent.putExtras(data1);
                setResult(Activity.RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        }).leftText(getString(R.string.cancel)).leftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without setResult, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            }
        }).build();
        getActionLayoutManager().setParams(params);
        return true;
    }


    @Override
    public String getPageName() {
        return ImageSelectedActivity.class.getSimpleName();
    }


    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        selectManager = new SelectManager();
        selectManager.setMaxCount(MAX_SELECT_COUNT);
        selectManager.setSelectCallback(new SelectCallBack() {
            @Override
            public void onSelectStart() {
            }

            @Override
            public void onSelectChanged(List selected) {
                // Runs on every selection change, so the confirm button turns off again as soon as
                // the last item is deselected.
                getActionLayoutManager().setRightEnabled(selected != null && !selected.isEmpty());
            }
        });
        tipsView = (TextView) findViewById(R.id.tvTips);
        // The tip is shown after a denial, and tapping it re-runs the permission request through
        // onClick.
        tipsView.setOnClickListener(this);
        requestStoragePermission();
    }

    /**
     * 申请读取SD卡权限
     */
    @SuppressLint("CheckResult")
    private void requestStoragePermission() {
        Intent callIntent = getIntent();
        // The flag is negated when it is passed on, because the fragment takes a single-selection
        // flag rather than a multiple-selection one.
        final boolean allowMultiple = callIntent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, true);
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            tipsView.setVisibility(View.GONE);
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            // Skips adding a fragment when the container already holds one, for
                            // example after a retry that is granted or a restored fragment, so the
                            // picker is never stacked twice.
                            if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                                ImageSelectedFragment fragment = new ImageSelectedFragment();
                                fragment.setArguments(ImageSelectedFragment.createArguments(!allowMultiple));
                                supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                            }
                        } else {
                            // On denial the grid is not created; only the tappable tip is shown.
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(getString(R.string.tip_permission_request_basic));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        requestStoragePermission();
    }

    /**
     * 返还选择的图片
     */
    public static ArrayList<UploadFileBeen> getSelectedImages(Bundle images) {
        // Expects the extras of the result intent; a null bundle or a missing key both give null.
        if (images != null) {
            return (ArrayList<UploadFileBeen>) images.getSerializable(EXTRA_SELECTED_IMAGE);
        }
        return null;
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    @Override
    public void finish() {
        super.finish();
        // The bottom exit animation is applied after finishing, both for cancel and for a
        // confirmed result.
        CybezoAnimationUtils.transitionBottomOut(this);
    }
}
