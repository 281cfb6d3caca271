/*
 * Builds the regular bottom menu of the file preview and keeps it in step with the item being
 * shown. bindViews inflates the menu layout into the given root and caches its buttons, so it must
 * run before bindItem; otherwise every null check below skips its update. bindItem then refreshes
 * the comment badge, wires each button to pass its action constant to finishWithAction, dims the
 * share and comment buttons according to permissions, and tints the frequently used icon. Whether
 * the co-edit button appears is fixed once, at construction.
 */
package com.cybezo.file.preview.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.service.permission.PermissionsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * function: 普通底部菜单
 */
public class NormalBottomHolder extends BottomHolder {

    public NormalBottomHolder(BaseActivity context, boolean showCoEdit) {
        super(context);
        this.showCoEdit = showCoEdit;
    }

    private final boolean showCoEdit;
    private View coEditView;
    private View commonUseView;
    private ImageView commonUseImage;
    private View commentView;
    private View shareView;
    private View moreView;
    private TextView commentCountText;

    @Override
    public void bindViews(@NotNull ViewGroup root) {
        super.bindViews(root);
        // Attaching with true adds the inflated menu under root, so the lookups that follow find
        // the menu's buttons inside root.
        LayoutInflater.from(getActivity()).inflate(R.layout.viewer_menu_bottom, root, true);
        coEditView = root.findViewById(R.id.co_edit);
        commonUseView = root.findViewById(R.id.common_use);
        commentView = root.findViewById(R.id.comment);
        shareView = root.findViewById(R.id.share);
        moreView = root.findViewById(R.id.more);
        commentCountText = (TextView) root.findViewById(R.id.comment_count);
        commonUseImage = (ImageView) root.findViewById(R.id.common_use_image);
        // GONE removes the co-edit button from the layout entirely instead of leaving an empty
        // gap.
        coEditView.setVisibility(showCoEdit?View.VISIBLE:View.GONE);
    }


    @Override
    public void bindItem(@Nullable BaseItem item) {
        // The parent is told about a null item too; only the menu updates below are skipped when
        // the item is null.
        super.bindItem(item);
        if (item != null) {
            // Only file items carry a comment count; for any other item the badge keeps whatever
            // state it already had.
            if(item instanceof FileItem) {
                setCommentCount(((FileItem) item).getComments_count());
            }
            // Listeners are set again on each bind, but each setOnClickListener call replaces the
            // previous listener, so rebinding does not stack handlers.
            bindClickListeners();
            updatePermissionAlpha(item.parsePermissions());
            if (commonUseImage != null) {
                // A frequently used item gets the vector_preview_generaled icon tinted color_12;
                // any other item gets vector_preview_general in the normal button color.
                if(item.is_frequently_used) {
                    ViewUtils.setImageTintFromRes(commonUseImage, R.drawable.vector_preview_generaled, R.color.color_12);
                } else {
                    ViewUtils.setImageTintFromRes(commonUseImage, R.drawable.vector_preview_general, R.color.preview_bottom_button_color);
                }
            }
        }
    }

    /**
     * Shows the count as text when it is positive, so 5 displays "5"; a count of zero or below
     * hides the badge with GONE.
     */
    private void setCommentCount(int count) {
        if (commentCountText != null) {
            if (count > 0) {
                commentCountText.setText(String.valueOf(count));
                commentCountText.setVisibility(View.VISIBLE);
            } else {
                commentCountText.setVisibility(View.GONE);
            }
        }

    }


    private void bindClickListeners() {
        if (coEditView != null) {
            coEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAction(ACTION_MENU_CO_EDIT);
                }
            });
        }

        if (commonUseView != null) {
            commonUseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAction(ACTION_MENU_COMMON_USE);
                }
            });
        }
        if (commentView != null) {
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAction(ACTION_MENU_COMMENT);
                }
            });
        }
        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAction(ACTION_MENU_SHARE);
                }
            });
        }
        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAction(ACTION_MENU_MORE);

                }
            });
        }
    }

    /**
     * Alpha 1 marks an allowed action and 0.3 a dimmed one; only the look changes here, and the
     * click listeners stay attached.
     */
    private void updatePermissionAlpha(Permissions[] permissions) {
        if (shareView != null) {
            // Share stays fully opaque only when the permissions allow sharing and the item is not
            // marked share-forbidden; if either condition fails, the button is dimmed.
            if (PermissionsManager.canShare(permissions) && getItem().isShareForbidden() == false) {
                shareView.setAlpha(1f);
            } else {
                shareView.setAlpha(0.3f);
            }
        }

        if (commentView != null) {
            // This check parses permissions again from getItem() instead of using the permissions
            // argument.
            if (PermissionsManager.canCreateComment(getItem().parsePermissions()) == false) {
                commentView.setAlpha(0.3f);
            } else {
                commentView.setAlpha(1f);
            }
        }
    }
}
