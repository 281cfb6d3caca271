package com.cybezo.settings.about;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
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

public class QCodeDownloadFragment extends BaseFragment {
    private String versionName;
    private ImageView qrCodeView;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_qcode_download_fragment, null);
        // Inflated without a parent, so match-parent params are set here to make the page fill its
        // container.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String pkName = this.getActivity().getPackageName();

        try {
            this.versionName = this.getActivity().getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView title = (TextView) view.findViewById(R.id.version);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("V ").append(this.versionName);

        try {
            if (SystemHelper.isDebuggable(this.getContext())) {
                stringBuilder.append("(debug)");
            }
        } catch (Exception ignored) {
        }

        title.setText(stringBuilder.toString());
        ImageView logoView = (ImageView) view.findViewById(R.id.ivLogo);
        this.qrCodeView = (ImageView) view.findViewById(R.id.ivQCode);
        // The other branch shows bundled drawables in place of a generated QR code.
        if (TextUtils.equals("HYBRID", "HYBRID")) {
            ImageCacheManager
                    .getInstance().displayImage(this.getContext(),
                            logoView,
                            AppDataCache.getHybridConfig().logo,
                            DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
            // Same APK URL as the activity, so getApiHost must end in "/" for the path to join
            // correctly.
            String url = ServiceConfig.getApiHost() + "app/android/" + "cloudapp_v2/cloudapp_v2-android-latest.apk";
            this.generateQrCode(url);
        } else {
            this.qrCodeView.setImageResource(R.drawable.download_qcode_ic);
            logoView.setImageResource(R.drawable.vector_logo_garvonix);
        }

        TextView txt = (TextView) view.findViewById(R.id.copyright);
        txt.setText(this.getString(R.string.company_name) + this.getString(R.string.copyright_spacing) + this.getString(R.string.all_right_reserved));
        return view;
    }

    @SuppressLint("CheckResult")
    private void generateQrCode(final String qrContent) {
        // Renders on the single background scheduler; a null bitmap means nothing is emitted and
        // the image stays unchanged.
        Observable
                .create((ObservableOnSubscribe<Object>) emitter -> {
                    Bitmap bitmap = QRCodeUtil
                            .createQrCode(qrContent, SystemHelper.dpToPx(QCodeDownloadFragment.this.getActivity(), 220.0F), SystemHelper.dpToPx(QCodeDownloadFragment.this.getActivity(), 220.0F), null, null);
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this))
                .subscribe(bitmap -> {
                    QCodeDownloadFragment.this.qrCodeView.setImageBitmap((Bitmap) bitmap);
                });
    }

    @Override
    protected String getPageTitle() {
        return QCodeDownloadFragment.class.toString();
    }
}
