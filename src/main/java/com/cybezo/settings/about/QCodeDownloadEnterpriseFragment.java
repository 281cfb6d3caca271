/*
 * Fragment version of the download page, built on its own enterprise layout. Both branches
 * generate a QR code for the same APK URL and differ only in where the logo comes from. The hybrid
 * branch loads the logo from the hybrid config, while the other branch uses a locale-specific
 * asset. The QR subscription is kept in a field and disposed in onDetach, not bound through
 * RxLife.
 */
package com.cybezo.settings.about;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.AssetUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.serverconfig.ServiceConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class QCodeDownloadEnterpriseFragment extends BaseFragment {
    private String versionName;
    private ImageView qrCodeView;
    /**
     * The single QR subscription, assigned once per createContentView and disposed in onDetach.
     */
    private Disposable qrCodeDisposable;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_qcode_enterprise_download_fragment, null);
        String pkName = this.getActivity().getPackageName();
        try {
            // A lookup failure is only logged, and the version label then reads "V null".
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

        ImageView logoView = (ImageView) view.findViewById(R.id.loginlogo);
        this.qrCodeView = (ImageView) view.findViewById(R.id.ivQCode);
        if (TextUtils.equals("HYBRID", "HYBRID")) {
            ImageCacheManager
                    .getInstance().displayImage(this.getContext(),
                            logoView,
                            AppDataCache.getHybridConfig().logo,
                            DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
            String url = ServiceConfig.getApiHost() + "app/android/" + "cloudapp_v2/cloudapp_v2-android-latest.apk";
            // Logs the full QR URL at debug level under the tag "qcode url--->".
            Log.d("qcode url--->", url);
            generateQrCode(url);
        } else {
            // Resolves "aboutlogo.png" through AssetUtils using the current locale's string form,
            // then loads it as an asset image.
            ImageCacheManager
                    .getInstance().displayAssetImage(this.getContext(),
                            logoView,
                            AssetUtils.resolveAssetPath(this.getContext(),
                                    "aboutlogo.png",
                                    SettingProvider.localeToString(AppDataCache.getLocale())),
                            DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
            String url = ServiceConfig.getApiHost() + "app/android/" + "cloudapp_v2/cloudapp_v2-android-latest.apk";
            Log.d("qcode url--->", url);
            generateQrCode(url);
        }
        return view;
    }

    @Override
    protected String getPageTitle() {
        return QCodeDownloadEnterpriseFragment.class.toString();
    }

    @SuppressLint("CheckResult")
    private void generateQrCode(final String qrContent) {

        // Stored so onDetach can cancel a render that is still running, so the result cannot reach
        // qrCodeView afterwards.
        qrCodeDisposable =
                Observable
                        .create((ObservableOnSubscribe<Bitmap>) emitter -> {

                            // Both sides are 220 dp converted to pixels through the activity,
                            // which is read on the background thread.
                            Bitmap bitmap = QRCodeUtil.createQrCode(qrContent, SystemHelper.dpToPx(getActivity(), 220f), SystemHelper.dpToPx(getActivity(), 220f), null, null);
                            if (bitmap != null) {
                                emitter.onNext(bitmap);
                            }
                            emitter.onComplete();

                        })
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Bitmap>) bitmap -> {

                            qrCodeView.setImageBitmap(bitmap);
                        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Disposes only a subscription that is still active; one that is already disposed or null
        // is left alone.
        if (qrCodeDisposable != null && !qrCodeDisposable.isDisposed())
            qrCodeDisposable.dispose();
    }
}
