/*
 * Bottom sheet that lets the user send a download link through one of the targets in a grid. The
 * caller sets the page interface and the link before showing it. onCreateView configures the sheet
 * and builds the grid from getShareItems. A tap passes the tapped cell's label text to shareTo,
 * which matches it against the same string resources to pick the channel, and the sheet then
 * closes. Targets that take the callback toast on success or failure.
 */
package com.cybezo.settings.about;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载地址分享方式选择窗体
 *
 */
public class DownloadShareDialog extends OptionDialog {
    /**
     * Read only when a cell is tapped, so it must be set before the user taps.
     */
    String downloadUrl;
    /**
     * Passed to the SMS and email senders, which take a page rather than a context.
     */
    private BasePageInterface pageInterface;
    /**
     * Kept from onCreateView for createShareView, so createShareView is only usable after
     * onCreateView has run.
     */
    private LayoutInflater inflater;

    public DownloadShareDialog(Context context) {
        super(context);
    }

    public void setImpl(BasePageInterface pageInterface) {
        this.pageInterface = pageInterface;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * name must equal one of the target string resources exactly; a label matching no branch does
     * nothing.
     */
    private void shareTo(String name, final String link) {
        final Context context = getContext();
        final String appName = getResString(R.string.app_name);
        // Built for every tap, but only the wechat, QQ and dingding branches pass it on.
        ThirdPartyRedirect.CybezoShareCallback callback = new ThirdPartyRedirect.CybezoShareCallback(getContext(), name) {
            @Override
            public void onShareFailed(int errCode) {
                // error codes 4 and 2 are shown as a plain send failure
                if (errCode == 4 || errCode == 2) {
                    MessageToast.showText(DownloadShareDialog.this.getContext(), getResString(R.string.send_failed));
                } else {
                    super.onShareFailed(errCode);
                }
            }

            @Override
            public void onShareSuccess() {
                MessageToast.showText(DownloadShareDialog.this.getContext(), getResString(R.string.send_success));
            }
        };
        // The message text is the share_info_download_format string filled with the app name. The
        // chat branches pass the link separately, while SMS and email append it straight after the
        // text.
        if (getResString(R.string.wechat).equals(name)) {
            // LockManager is asked to skip its lock once for this activity class before control
            // goes to another app.
            LockManager.getInstance().skipLockOnce(getActivity().getClass());
            ThirdPartyRedirect.shareToWechat(context, link, getResString(R.string.app_download),
                    formatResString(R.string.share_info_download_format, appName), callback);

        } else if (getResString(R.string.QQ).equals(name)) {
            LockManager.getInstance().skipLockOnce(getActivity().getClass());
            ThirdPartyRedirect.shareToQQ(context, link, getResString(R.string.app_download),
                    formatResString(R.string.share_info_download_format, appName), callback);
        } else if (getResString(R.string.sms).equals(name)) {
            LockManager.getInstance().skipLockOnce(getActivity().getClass());
            ThirdPartyRedirect.sendSms(pageInterface, "", formatResString(R.string.share_info_download_format, appName) + link);
        } else if (getResString(R.string.copy_url).equals(name)) {
            // Copying makes no lock skip call.
            copyToClipboard(link);
        } else if (getResString(R.string.email).equals(name)) {
            LockManager.getInstance().skipLockOnce(getActivity().getClass());
            ThirdPartyRedirect.sendEmail(pageInterface, "", getResString(R.string.app_download),
                    formatResString(R.string.share_info_download_format, appName) + link);
        } else if (getResString(R.string.mailbox).equals(name)) {
            //邮箱
            ThirdPartyRedirect.sendEmail(pageInterface, "", getResString(R.string.app_download),
                    formatResString(R.string.share_info_download_format, appName) + link);
        } else if (getResString(R.string.dingding).equals(name)) {
            ThirdPartyRedirect.shareToDingTalk(context, link, getResString(R.string.app_download),
                    formatResString(R.string.share_info_download_format, appName), callback);
        }
    }

    /**
     * Copies the raw link and confirms with a toast; it is protected so subclasses can change the
     * copy step.
     */
    protected void copyToClipboard(String link) {
        ThirdPartyRedirect.copyToClipboard(getContext(), link);
        MessageToast.showText(getContext(), getResString(R.string.invite_link_cppy_to_clipboard));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Configures a bottom-aligned, edge-to-edge sheet that closes on an outside touch and can
        // be dragged, with the overshoot distance taken from a dimension resource.
        setCancelableOnTouchOutside(true);
        setGravity(Gravity.BOTTOM);
        setMargins(0, 0, 0, 0);
        setDragEnabled(true);
        setDragOverDistance(getResources().getDimensionPixelOffset(R.dimen.option_dialog_drag_over_distance));
        this.inflater = inflater;
        return createShareView();
    }

    protected View createShareView() {
        View view = inflater.inflate(R.layout.invite_chooser, null);
        GridView gridShareFile = (GridView) view.findViewById(R.id.grid_share_file);
        gridShareFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read from the clicked cell's text view, not from the adapter data,
                // so the shown text is the key that shareTo matches.
                TextView txtView = (TextView) view.findViewById(R.id.shareText);
                String download = txtView.getText().toString();
                shareTo(download, downloadUrl);
                // The sheet closes after shareTo returns, whichever branch ran.
                dismissDialog();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.grid_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        SimpleAdapter adapter = new SimpleAdapter(getContext(), getShareItems(),
                R.layout.share_gridview_item, new String[]{"ItemImage", "ItemText"}, new int[]{
                R.id.share_image, R.id.shareText}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // SimpleAdapter binds ItemImage and ItemText by key but knows nothing of Color.
                // After super.getView binds them, the image is set again, tinted with the item's
                // Color resource.
                HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
                View view = super.getView(position, convertView, parent);
                ImageView image = (ImageView) view.findViewById(R.id.share_image);
                ViewUtils.setImageTintFromRes(image, (Integer) item.get("ItemImage"), (Integer) item.get("Color"));

                return view;
            }
        };
        gridShareFile.setAdapter(adapter);
        return view;
    }

    /**
     * List order is grid order: wechat, QQ, dingding, copy_url, sms, email. Each ItemText must
     * equal a string that shareTo compares against, or tapping that cell does nothing. Subclasses
     * can override this list.
     */
    protected ArrayList<HashMap<String, Object>> getShareItems() {
        ArrayList<HashMap<String, Object>> shareItems = new ArrayList<>();
        HashMap<String, Object> shareItem = new HashMap<>();
        shareItem.put("ItemImage", R.drawable.send_wx);
        shareItem.put("Color", R.color.color_send_wx);
        shareItem.put("ItemText", getResString(R.string.wechat));
        shareItems.add(shareItem);
        HashMap<String, Object> shareItem2 = new HashMap<>();
        shareItem2.put("ItemImage", R.drawable.send_qq);
        shareItem2.put("Color", R.color.color_send_qq);
        shareItem2.put("ItemText", getResString(R.string.QQ));
        shareItems.add(shareItem2);

        HashMap<String, Object> dingding = new HashMap<>();
        dingding.put("ItemImage", R.drawable.send_dingding);
        dingding.put("Color", R.color.color_send_dingding);
        dingding.put("ItemText", getContext().getString(R.string.dingding));
        shareItems.add(dingding);

        HashMap<String, Object> dingding2 = new HashMap<>();
        dingding2.put("ItemImage", R.drawable.share_copy);
        dingding2.put("Color", R.color.color_share_copy);
        dingding2.put("ItemText", getContext().getString(R.string.copy_url));
        shareItems.add(dingding2);

        HashMap<String, Object> dingding3 = new HashMap<>();
        dingding3.put("ItemImage", R.drawable.send_sms);
        dingding3.put("Color", R.color.color_send_sms);
        dingding3.put("ItemText", getResString(R.string.sms));
        shareItems.add(dingding3);

        HashMap<String, Object> dingding4 = new HashMap<>();
        dingding4.put("ItemImage", R.drawable.send_email);
        dingding4.put("Color", R.color.color_send_email);
        dingding4.put("ItemText", getResString(R.string.email));
        shareItems.add(dingding4);

        return shareItems;
    }
}
