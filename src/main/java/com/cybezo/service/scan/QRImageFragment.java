/*
 * Shows a QR code for the "url" argument. onCreate picks a new file path, and createContentView
 * returns a hidden ImageView and starts CreateQRImage on TaskBuilder. That task encodes the url
 * with the app icon at its centre through ScanEventPresenter.createQRCodeImage and saves it as a
 * JPEG at that path. On success it loads the file into the ImageView and makes it visible.
 * imagePath is set in onCreate, so it exists before createContentView starts the task.
 */
package com.cybezo.service.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.service.R;

import java.io.File;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class QRImageFragment extends BaseFragment {
    /**
     * Stays GONE until an image has been generated and loaded, so a failed generation leaves
     * nothing visible.
     */
    ImageView imageView;
    String imagePath;

    @Override
    protected String getPageTitle() {
        return QRImageFragment.class.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A timestamped name such as "<dir>/qr_<millis>.jpg" gives each fragment instance its own
        // file.
        imagePath = getImageDir(getActivity()) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        imageView.setVisibility(View.GONE);
        // The "url" argument must be present. A null or empty url makes createQRCodeImage return
        // false, and the view stays hidden.
        String url = getArguments().getString("url");
        TaskBuilder.getInstance().execute(new CreateQRImage().withParam(new ProcessParam("url", url)));
        return imageView;
    }

    /**
     * 获取图片存储地址
     */
    private String getImageDir(Context context) {
        // Prefers the app-specific external files directory when external storage is mounted, and
        // otherwise uses the internal files directory.
        String dir = null;
        String storage = Environment.MEDIA_MOUNTED;
        if (Environment.getExternalStorageState().equals(storage)) {
            File sdFile = context.getExternalFilesDir(null);
            if (sdFile != null) {
                dir = sdFile.getAbsolutePath();
            }
        }
        // The fallback also covers the case where getExternalFilesDir returned null even though
        // storage was mounted.
        if (TextUtils.isEmpty(dir)) {
            File sdFile = context.getFilesDir();
            dir = sdFile.getAbsolutePath();
        }
        return dir;
    }

    /**
     * Inner, non-static class, because it uses the fragment's getActivity, getResources, imagePath
     * and imageView.
     */
    class CreateQRImage extends BaseProcessable {
        @Override
        protected Object process(ProcessParam processParam) {
            String url = (String) processParam.get("url");
            // Draws a 118 dp square code, converted to pixels by SystemHelper.dpToPx, with
            // R.drawable.icon as the centre logo.
            return ScanEventPresenter.createQRCodeImage(url, SystemHelper.dpToPx(getActivity(), 118.0F), SystemHelper.dpToPx(getActivity(), 118.0F), BitmapFactory.decodeResource(getResources(), R.drawable.icon), imagePath);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object object) {
            // The image is shown only for a true result and only while the activity is still
            // present and not finishing.
            if (object != null && (Boolean) object && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the picture from the file just written instead of keeping a
                        // bitmap in memory.
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
