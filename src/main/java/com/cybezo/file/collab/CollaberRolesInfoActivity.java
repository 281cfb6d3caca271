package com.cybezo.file.collab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.api.CollabApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The collaboration roles to pick from, the one under "collaber_roles" marked. Co-owner is
 * offered only to an owner ("collaber_current") and never for an outside collaboration
 * ("is_outside"). A pick is returned at once as RESULT_OK with the role name under
 * "collaber_roles" - unless "need_update_role_on_back" is set: then the role of "collaber_info"
 * on "ItemInfo" is changed on the server when the user goes back, and RESULT_OK follows that.
 */
public class CollaberRolesInfoActivity extends BaseActionBarActivity {
    private static final CollaberRole[] ROLES = {CollaberRole.coowner, CollaberRole.editor, CollaberRole.viewer,
            CollaberRole.previewer, CollaberRole.uploader, CollaberRole.previewer_uploader, CollaberRole.viewer_uploader};

    private CollaberRole initialRole;
    private CollaberRole selectedRole;
    private boolean updateOnBack;
    private BaseItem item;
    private Collaber collaber;
    private final List<TextView> roleViews = new ArrayList<>();
    private final List<CollaberRole> shownRoles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        initialRole = CollaberRole.string2Role(intent.getStringExtra("collaber_roles"));
        selectedRole = initialRole;
        updateOnBack = intent.getBooleanExtra("need_update_role_on_back", false);
        item = (BaseItem) intent.getSerializableExtra("ItemInfo");
        collaber = (Collaber) intent.getSerializableExtra("collaber_info");
        boolean outside = intent.getBooleanExtra("is_outside", false);
        Collaber current = (Collaber) intent.getSerializableExtra("collaber_current");
        boolean currentIsOwner = current != null && CollaberRole.string2Role(current.final_role) == CollaberRole.owner;

        int padding = SystemHelper.dpToPx(this, 16f);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (final CollaberRole role : ROLES) {
            if (role == CollaberRole.coowner && (outside || !currentIsOwner)) {
                continue;
            }
            TextView row = new TextView(this);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setText(FileIconUtils.getRoleName(this, role));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRolePicked(role);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            roleViews.add(row);
            shownRoles.add(role);
        }
        setContentView(scrollView);
        showSelection();
    }

    private void onRolePicked(CollaberRole role) {
        selectedRole = role;
        if (!updateOnBack) {
            Intent data = new Intent();
            data.putExtra("collaber_roles", role.name());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < roleViews.size(); i++) {
            boolean selected = shownRoles.get(i) == selectedRole;
            roleViews.get(i).setTextColor(ContextCompat.getColor(this, selected ? R.color.application_theme_color : R.color.item_title_default));
        }
    }

    @Override
    public void onBackPressed() {
        if (!updateOnBack || selectedRole == initialRole || item == null || collaber == null) {
            super.onBackPressed();
            return;
        }
        saveRole();
    }

    /**
     * Changes the collaborator's role on the server, then closes with the new role.
     */
    private void saveRole() {
        if (LoadingBuilder.isShown(getSupportFragmentManager())) {
            return;
        }
        LoadingBuilder.builder().message(getString(R.string.loading)).cancelable(false).build().show(getSupportFragmentManager());
        final String previousRole = collaber.final_role;
        final boolean previousDirect = collaber.direct_role;
        collaber.final_role = selectedRole.name();
        collaber.direct_role = true;
        NetEngine.request(CollabApi.editCollabers(item.id, collaber)).enqueue(new NetCallBack<DataTypes.CollabEditResponse>() {
            @Override
            public void onSuccess(DataTypes.CollabEditResponse response) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                Intent data = new Intent();
                data.putExtra("collaber_roles", selectedRole.name());
                data.putExtra("collaber_info", collaber);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(Exception e) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                collaber.final_role = previousRole;
                collaber.direct_role = previousDirect;
                handleException(e);
            }
        });
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.collab_role))
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return CollaberRolesInfoActivity.class.getSimpleName();
    }
}
