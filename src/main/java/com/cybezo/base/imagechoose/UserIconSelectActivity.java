/*
 * Picks a user icon from device images. It requests write access to external storage and then
 * hosts ImageSelectedFragment, always in single-selection mode, backed by a SelectManager it
 * exposes through getSelectManager. The selection callback keeps the OK button enabled only while
 * something is selected. OK collects the selected String paths and returns them under
 * "SelectedImages" with RESULT_OK, or shows a toast and stays open when none are selected.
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
import android.widget.Toast;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectCallBack;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 选择头像
 */
public class UserIconSelectActivity extends BaseActionBarActivity implements View.OnClickListener, SelectManageInterface {
    public static final int REQUEST_CODE = 1;
    /**
     * No max count is set here; single mode in the fragment clears the earlier pick before each
     * new one.
     */
    private SelectManager selectManager;
    TextView tipsView;

    @Override
    public boolean initActionContent() {
        // The initial enabled state mirrors the current selection; later changes come through the
        // SelectCallBack set in onCreate.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().title(getString(R.string.photo)).rightText(getString(R.string.ok)).
                rightEnabled(!selectManager.getSelectedList(false).isEmpty()).rightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedImages();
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
        return UserIconSelectActivity.class.getSimpleName();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        selectManager = new SelectManager();
        selectManager.setSelectCallback(new SelectCallBack() {
            @Override
            public void onSelectStart() {
            }

            @Override
            public void onSelectChanged(List selected) {
                getActionLayoutManager().setRightEnabled(selected != null && !selected.isEmpty());
            }
        });
        tipsView = (TextView) findViewById(R.id.tvTips);
        // The tip appears after a denial, and tapping it re-runs the permission request through
        // onClick.
        tipsView.setOnClickListener(this);
        requestStoragePermission();
    }

    /**
     * 申请读写SD卡权限
     */
    @SuppressLint("CheckResult")
    private void requestStoragePermission() {
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            tipsView.setVisibility(View.GONE);
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            // Skips adding a fragment when the container already holds one, so a
                            // retry that is granted or a recreated activity never stacks two
                            // pickers.
                            if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                                ImageSelectedFragment fragment = new ImageSelectedFragment();
                                // true selects single-selection mode, because only one icon is
                                // picked.
                                fragment.setArguments(ImageSelectedFragment.createArguments(true));
                                supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                            }
                        } else {
                            // On denial no grid is created; only the tappable tip is shown.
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

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    @Override
    public void finish() {
        super.finish();
        // The bottom exit animation runs for both cancel and a confirmed result.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    /**
     * 完成选择
     */
    final void returnSelectedImages() {
        ArrayList<String> paths = new ArrayList<>();
        // The cast assumes the manager's selected list is an ArrayList.
        ArrayList<Serializable> selectedImages = (ArrayList<Serializable>) selectManager.getSelectedList(false);
        for (Serializable item : selectedImages) {
            // Only String entries are returned as paths; any other Serializable is skipped.
            if (item instanceof String) {
                paths.add((String) item);
            }
        }
        if (paths.size() > 0) {
            Intent intent = new Intent();
            //返回的图片路径
            intent.putExtra("SelectedImages", paths);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // With no String path selected, a toast is shown and the screen stays open.
            Toast.makeText(getApplicationContext(), getString(R.string.not_select_picture), Toast.LENGTH_SHORT).show();
        }
    }

}
