package com.cybezo.settings.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.rxjava.rxlife.RxLife;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QCodeDownloadActivity extends BaseActionBarActivity {
    private String versionName;
    private ImageView qrCodeView;

    /**
     * Starts the screen with no extras; everything it shows comes from app state and resources.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, QCodeDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as QCodeDownloadFragment, with the ivLogo and ivQCode ids.
        this.setContentView(R.layout.about_qcode_download_fragment);
        String pkName = this.getSelf().getPackageName();
        try {
            // As in the About screen, a lookup failure is only logged and the title shows "V
            // null".
            this.versionName = this.getSelf().getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView title = (TextView) this.findViewById(R.id.version);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("V ").append(this.versionName);

        try {
            if (SystemHelper.isDebuggable(this.getContext())) {
                stringBuilder.append("(debug)");
            }
        } catch (Exception ignored) {
        }

        title.setText(stringBuilder.toString());
        ImageView logoView = (ImageView) this.findViewById(R.id.ivLogo);
        this.qrCodeView = (ImageView) this.findViewById(R.id.ivQCode);
        // Hybrid branch: the logo comes from the hybrid config and the QR code is generated from
        // the APK URL. The other branch shows bundled drawables for both images.
        if (TextUtils.equals("HYBRID", "HYBRID")) {
            ImageCacheManager
                    .getInstance()
                    .displayImage(this.getContext(),
                            logoView,
                            AppDataCache.getHybridConfig().logo,
                            DisplayImageOptions.newBuilder()
                                    .scaleType(ImageView.ScaleType.FIT_CENTER)
                                    .build());
            String url = ServiceConfig.getApiHost() + "app/android/cloudapp_v2/cloudapp_v2-android-latest.apk";
            generateQrCode(url);
        } else {
            this.qrCodeView.setImageResource(R.drawable.download_qcode_ic);
            logoView.setImageResource(R.drawable.vector_logo_garvonix);
        }

        TextView txt = (TextView) this.findViewById(R.id.copyright);
        txt.setText(this.getString(R.string.company_name) + this.getString(R.string.copyright_spacing) + this.getString(R.string.all_right_reserved));
    }

    /**
     * In the branches shown, the content fragment returned is a QCodeDownloadFragment, which is
     * also the fallback.
     */
    protected BaseFragment createContentFragment() {
        if (TextUtils.equals("HYBRID_CUSTOM", "HYBRID")) {
            return new QCodeDownloadEnterpriseFragment();
        } else if (TextUtils.equals("HYBRID", "HYBRID")) {
            return new QCodeDownloadFragment();
        }
        return new QCodeDownloadFragment();
    }

    @Override
    public String getPageName() {
        return QCodeDownloadActivity.class.toString();
    }

    @Override
    public boolean initActionContent() {
        // Title plus a single "more" icon. The click listener ignores which view and model were
        // clicked, so any action icon opens the share dialog.
        ActionLayoutManager.Params settingParam = ActionLayoutManager.Params.builder()
                .title(this.getString(R.string.app_download))
                .addAction(new ActionIconBeen(R.drawable.vector_action_more, Action.more, "more"))
                .actionIconClickListener((view, model) -> showShareDialog()).build();
        this.getActionLayoutManager().setParams(settingParam);
        // Shows the "more" action explicitly after the params are applied.
        this.getActionLayoutManager().setActionVisible(Action.more, true);
        return true;
    }

    /**
     * The dialog gets this activity as its impl and is shown on the base activity under the tag
     * "download".
     */
    private void showShareDialog() {
        DownloadShareDialog downloadShareDialog = new DownloadShareDialog(getContext());
        downloadShareDialog.setImpl(this);
        String downLoadUrl = ServiceConfig.getApiHost() + "mobile";
        downloadShareDialog.setDownloadUrl(downLoadUrl);
        downloadShareDialog.show(getBaseActivity(), "download");
    }

    @SuppressLint("CheckResult")
    private void generateQrCode(final String qrContent) {
        // Renders a 220 dp square QR code on RxJava's single shared background thread and delivers
        // it on the main thread. If createQrCode returns null, only onComplete is sent and the
        // image view keeps what it had.
        Observable
                .create((ObservableOnSubscribe<Object>) emitter -> {
                    // With no logo and no file path, createQrCode returns the plain in-memory
                    // bitmap.
                    Bitmap bitmap = QRCodeUtil.createQrCode(qrContent, SystemHelper.dpToPx(getSelf(), 220f), SystemHelper.dpToPx(getSelf(), 220f), null, null);
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this))
                .subscribe(bitmap -> {
                    // The stream is typed Object, so the cast restores the Bitmap emitted above.
                    qrCodeView.setImageBitmap((Bitmap) bitmap);
                });
    }
}
