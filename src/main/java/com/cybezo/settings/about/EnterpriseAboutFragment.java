/*
 * Builds the about page for the enterprise variant: the installed version, an optional record line
 * read from a BuildConfig field, and a logo loaded from assets for the app's locale. Once the
 * activity is created, it requests an update check 300 ms later, and the listener discards the
 * result. showLogo can resize the logo view to a bitmap's aspect ratio on the UI thread.
 */
package com.cybezo.settings.about;

import android.content.Context;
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
import com.cybezo.ext.utils.AssetUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.update.CybezoUpdateListener;
import com.cybezo.update.UpdateManager;

import java.lang.reflect.Field;
import java.util.Locale;

public class EnterpriseAboutFragment extends BaseFragment {

    /**
     * Ignores every result; this page shows no update state.
     */
    CybezoUpdateListener updateListener = new CybezoUpdateListener() {
        @Override
        public void onUpdateResult(int statusCode, UpdateResponse updateResponse) {
        }
    };
    /**
     * Assigned in createContentView; onActivityCreated and showLogo dereference it, so both must
     * run after the view is created.
     */
    ImageView logoView;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_about_enterprise_fragment, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String packageName = getActivity().getPackageName();
        // Starts empty, so a failed lookup shows V followed by a space rather than a null.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText(String.format(Locale.getDefault(), "V %s", versionName));
        TextView version_record = (TextView) view.findViewById(R.id.app_record_info);
        // Read by reflection, so a BuildConfig without such a field gives an empty string, and the
        // row is then hidden.
        String appRecordInfo = getBuildConfigValue("APP_RECORD_INFORMATION");
        if (!TextUtils.isEmpty(appRecordInfo)) {
            version_record.setVisibility(View.VISIBLE);
            version_record.setText(appRecordInfo);
        } else {
            version_record.setVisibility(View.GONE);
        }
        logoView = (ImageView) view.findViewById(R.id.loginlogo);
        // The asset path is resolved from aboutlogo.png and the string form of the app's current
        // locale; the image is fitted centered.
        ImageCacheManager.getInstance().displayAssetImage(
                getContext(), logoView,
                AssetUtils.resolveAssetPath(getContext(), "aboutlogo.png",
                        SettingProvider.localeToString(AppDataCache.getLocale())),
                DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted on the logo view; the activity field is checked again when the task runs, since
        // the page may have closed in the 300 ms.
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    UpdateManager.getInstance((Context) activity).requestUpdate(updateListener);
                }
            }
        }, 300);
    }

    /**
     * Returns the first declared field whose name contains keyName, not only an exact match. The
     * argument to field.get is ignored for a static field, so the value comes from the field
     * itself. A non-String value would throw ClassCastException. Returns an empty string when
     * nothing matches or access fails.
     */
    private String getBuildConfigValue(String keyName) {
        Field[] fields = com.cybezo.BuildConfig.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().contains(keyName)) {
                try {
                    String key = (String) field.get("APP_RECORD_INFORMATION");
                    return key;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    protected void showLogo(final Bitmap bitmap) {
        // A detached or finishing page and a null bitmap are ignored.
        if (getActivity() == null || getActivity().isFinishing() || bitmap == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = logoView.getLayoutParams();
                if (lp != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The height keeps the bitmap's aspect ratio at a width of 180 dp: px of 180
                    // dp times height divided by width. For example, at 2x density, 360 × 200 /
                    // 400 = 180 px for a 400×200 bitmap. Multiplying first keeps integer division
                    // from dropping the fraction too early.
                    lp.height = SystemHelper.dpToPx(getContext(), 180)
                            * height / width;
                    logoView.requestLayout();
                }
                logoView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    protected String getPageTitle() {
        // The page title is the fragment's default toString, unlike the class-name string used by
        // the other about page.
        return this.toString();
    }
}
