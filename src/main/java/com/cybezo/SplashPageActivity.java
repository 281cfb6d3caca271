/*
 * Runs the launch screen. On first launch it shows a four-page swipe guide that ends in a privacy
 * agreement; otherwise it checks storage permissions, then tries a third-party login, then
 * auto-login, then the login page. onPostCreate picks the branch from the first-login flag in the
 * "app_config" store, and agreeing to privacy clears that flag and calls checkPermission. The
 * permission request and the navigation after it are wrapped by AspectJ advice: each method builds
 * a join point and an AroundClosure whose run calls the static onPermissionGranted or
 * onInterceptNavigate, which hold the real behaviour. Each delayed step waits out the time left by
 * computeSplashDelay, so the splash lasts about SPLASH_DURATION_MS from onCreate.
 */
package com.cybezo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.api.AuthApi;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.SsoApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.login.HybridConfigActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.msg.manager.MessageUnReadManager;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.privacy.PrivacyProtocolManager;
import com.cybezo.router.RouterManager;
import com.cybezo.splash.SplashFragment;
import com.cybezo.storage.StorageProvider;
import com.cybezo.widget.optiondialog.OptionSystemConfig;
import com.cybezo.widget.view.CybezoFragmentPagerAdapter;
import com.garvonix.aop.annotation.Intercept;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.aspects.InterceptAspect;
import com.garvonix.aop.aspects.PermissionAspect;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 首页的滑动页, 并且处理登录跳转
 */
public class SplashPageActivity extends BaseActivity {
    /**
     * Time in milliseconds the splash stays up, counted from startTime; computeSplashDelay
     * subtracts the elapsed time from it.
     */
    private static final long SPLASH_DURATION_MS = 800;
    /**
     * Static join point for requestStoragePermission, built once in initJoinPoints and passed to
     * Factory.makeJP on each call.
     */
    private static JoinPoint.StaticPart permissionJoinPoint;
    /**
     * Permission annotation of requestStoragePermission, found by reflection on the first call and
     * cached here.
     */
    private static Annotation permissionAnnotation;
    /**
     * Static join point for navigateAfterPermission, built once in initJoinPoints.
     */
    private static JoinPoint.StaticPart interceptJoinPoint;
    /**
     * Intercept annotation of navigateAfterPermission, found by reflection on the first call and
     * cached here.
     */
    private static Annotation interceptAnnotation;
    /**
     * Views bound in onCreate; the guide tasks and the page listener switch their visibility.
     */
    ViewPager pager;
    View operateArea;
    View pointerArea;
    View startButton;

    /**
     * The four page indicators in page order; updateIndicators indexes this array by pager
     * position.
     */
    private ImageView[] indicators = null;
    /**
     * Set in onCreate and read by computeSplashDelay.
     */
    private long startTime;
    /**
     * Used by StartButtonClickListener to show the privacy dialog.
     */
    PrivacyProtocolManager privacyManager;

    static {
        // Runs before any instance exists, so the join point fields are set before the advised
        // methods read them.
        initJoinPoints();
    }

    // AspectJ 织入: 为带注解的方法准备连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("SplashPageActivity.java", SplashPageActivity.class);
        permissionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "requestStoragePermission", "com.cybezo.SplashPageActivity", "", "", "", "void"), 190);
        interceptJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "navigateAfterPermission", "com.cybezo.SplashPageActivity", "java.lang.Boolean", "granted", "", "void"), 221);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher starts the app while this activity is not the root of its task, it
        // finishes at once and leaves the existing task as it was.
        if (!isTaskRoot() && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }
        // Recorded after the early exit, so only an instance that stays starts the splash timer.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.splaspageh_v2);
        pager = (ViewPager) findViewById(R.id.pager);
        operateArea = findViewById(R.id.operate_area);
        pointerArea = findViewById(R.id.lin_pointer);
        startButton = findViewById(R.id.start_button);

        OptionSystemConfig config = new OptionSystemConfig(getSelf());
        if (config.isFullScreen()) {
            // 全面屏时抬高底部操作区
            ViewGroup.LayoutParams layoutParams = operateArea.getLayoutParams();
            // The margin is changed only when the area sits in a FrameLayout; other parents keep
            // their layout.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = SystemHelper.dpToPx(getContext(), 40);
                operateArea.requestLayout();
            }
        }

        // Order must match MyPageAdapter's pages, because the indicator for page n is read from
        // index n.
        indicators = new ImageView[]{(ImageView) findViewById(R.id.splash_1),
                (ImageView) findViewById(R.id.splash_2),
                (ImageView) findViewById(R.id.splash_3),
                (ImageView) findViewById(R.id.splash_4)};

        // GuidePageChangeListener makes this button visible only on the last guide page.
        startButton.setOnClickListener(new StartButtonClickListener(this));

        privacyManager = new PrivacyProtocolManager();
    }

    /**
     * 跳转到主页前检查并获取权限
     */
    final void checkPermission() {
        Logger.log("========checkPermission=======");
        // If all basic permissions are already held, navigation goes on as granted. Otherwise the
        // storage request runs, and either its advice or the denial callbacks lead to
        // navigateAfterPermission.
        if (SystemPermissionHelper.hasPermissions(this, SystemPermissionHelper.BASIC_PERMISSIONS)) {
            Logger.log("========basicPermissions=======");
            navigateAfterPermission(true);
        } else {
            Logger.log("========requestPermission=======");
            requestStoragePermission();
        }
    }

    /**
     * Body of requestStoragePermission, reached through AjcClosure1.run when PermissionAspect lets
     * the call proceed; it continues navigation with granted true.
     */
    static final void onPermissionGranted(SplashPageActivity activity, JoinPoint joinPoint) {
        AppDebug.debug("Permission", "Permission");
        activity.navigateAfterPermission(true);
    }

    @SuppressLint("CheckResult")
    @Permission(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            interval = 172800000L,
            dialogContentRes = "tip_permission_request_storage", showDialog = true)
    private void requestStoragePermission() {
        try {
            // Builds the runtime join point and hands PermissionAspect a closure holding this
            // activity and the join point; the aspect decides whether the closure runs.
            JoinPoint joinPoint = Factory.makeJP(permissionJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] state = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AjcClosure1(state).linkClosureAndJoinPoint(69648);
            // The annotation is looked up once with getDeclaredMethod and kept in the static
            // field, so later calls skip reflection.
            Annotation annotation = SplashPageActivity.permissionAnnotation;
            if (annotation == null) {
                annotation = SplashPageActivity.class.getDeclaredMethod("requestStoragePermission").getAnnotation(Permission.class);
                SplashPageActivity.permissionAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown unchanged even though this method
            // declares none.
            throw sneakyRethrow(thrown);
        }
    }

    @PermissionDenied
    public void onPermissionDenied(int requestCode, List<String> denyList) {
        AppDebug.debug("Permission", "permissionDenied: " + requestCode);
        AppDebug.debug("Permission", "permissionDenied>>>: " + denyList.toString());
        // A denial does not stop the flow: navigation still goes on, with granted false.
        navigateAfterPermission(false);
    }

    @PermissionNoAskDenied
    public void onPermissionNoAskDenied(int requestCode, List<String> deniedList) {
        // Handled like a plain denial: navigation goes on with granted false, and the log is
        // written afterwards.
        navigateAfterPermission(false);
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: " + deniedList.toString());
    }

    /**
     * Body of navigateAfterPermission, reached through AjcClosure3. It ignores granted and calls
     * navigateNext, so any use of that value is left to InterceptAspect.
     */
    static final void onInterceptNavigate(SplashPageActivity activity, Boolean granted, JoinPoint joinPoint) {
        activity.navigateNext();
    }

    @Intercept("storage")
    private void navigateAfterPermission(Boolean granted) {
        try {
            // Same pattern as requestStoragePermission: the closure carries this activity, granted
            // and the join point, and InterceptAspect decides whether navigateNext runs.
            JoinPoint joinPoint = Factory.makeJP(interceptJoinPoint, this, this, granted);
            InterceptAspect aspect = InterceptAspect.aspectOf();
            Object[] state = {this, granted, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AjcClosure3(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = SplashPageActivity.interceptAnnotation;
            if (annotation == null) {
                // The lookup uses the boxed Boolean parameter type, which must match the
                // declaration for getDeclaredMethod to find the method.
                annotation = SplashPageActivity.class.getDeclaredMethod("navigateAfterPermission", Boolean.class).getAnnotation(Intercept.class);
                SplashPageActivity.interceptAnnotation = annotation;
            }
            aspect.doInterceptMethod(proceedingJoinPoint, (Intercept) annotation);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 首先检查新手引导页是否显示过
        if (StorageProvider.get("app_config").getBoolean("is_frist_login", true)) {
            // A missing flag counts as a first launch (default true) and shows the guide.
            // Permissions are then asked only after the user agrees, through
            // PrivacyAgreeClickListener.
            navigateNext();
        } else {
            // Returning users go through the permission check first, which ends in navigateNext.
            checkPermission();
        }
    }

    private void navigateNext() {
        // Branches are tried in order, and the first one that takes over returns: guide,
        // third-party login, auto-login, then the fallback page.
        if (tryFirstLaunchGuide()) {
            return;
        }
        // Runs only once the guide branch is ruled out, before any login branch.
        CybezoApplication.getInstance().initStorageComponents();
        //看是否有第三方登录SSO
        if (tryThirdPartyLogin()) {
            return;
        }
        // 尝试是否可以自动登录
        if (tryAutoLogin()) {
            return;
        }
        // Fallback: after the remaining splash time, opens the hybrid config screen if no hybrid
        // config is cached, otherwise the login page, then finishes this activity.
        postDelayed2(() -> {
            if ("HYBRID".equals("HYBRID") && AppDataCache.getHybridConfig() == null) {
                HybridConfigActivity.launch(this, getIntent());
            } else {
                CybezoRedirector.openLoginPage(this, getIntent());
            }
            supportFinishAfterTransition();
        }, computeSplashDelay());
    }

    // 使用第三方传入的凭证登录
    private boolean tryThirdPartyLogin() {
        // The extra is removed once read. When the login finishes, checkPermission runs
        // navigateNext again on the same intent, and this branch then returns false instead of
        // logging in twice.
        Serializable loginData = getIntent().getSerializableExtra("third_login_response");
        if (loginData != null && loginData instanceof DataTypes.AutoLoginResponse) {
            getIntent().removeExtra("third_login_response");
            // A non-cancelable loading dialog covers the login; ThirdPartyLoginFinallyAction
            // dismisses it.
            LoadingBuilder.builder().message("正在登录").cancelable(false).cancelOnTouchOutside(false).build().show(getSupportFragmentManager());
            // The network work runs on the io scheduler and the finally action on the main thread.
            // On success or failure, doFinally re-enters checkPermission, so navigateNext runs
            // again and tryAutoLogin sees any new token.
            Observable.create(new ThirdPartyLoginOnSubscribe(this, loginData)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new ThirdPartyLoginFinallyAction(this)).subscribe(new SimpleObserver());
            return true;
        }

        return false;
    }

    private long computeSplashDelay() {
        // Remaining splash time, never negative. At 300 ms after onCreate this gives 800 - 300 =
        // 500 ms; at 1000 ms it gives -200, clamped to 0, so the task runs at once.
        long delay = SPLASH_DURATION_MS - (System.currentTimeMillis() - startTime);
        return delay > 0 ? delay : 0;
    }

    private boolean tryAutoLogin() {
        // Auto-login needs a stored token plus either the keep-login setting or
        // AppStateManager.isTargetActivityTop(); without a token this branch is skipped.
        boolean loginOk = NetworkManager.hasAuthToken()
                && (SettingProvider.isKeepLoginInState()
                || AppStateManager.isTargetActivityTop());
        if (loginOk) {
            // If RouterManager.route handles the intent, the splash closes now; otherwise the
            // redirect waits out the remaining splash time.
            if (RouterManager.route(this)) {
                supportFinishAfterTransition();
            } else {
                postDelayed2(new AutoLoginRedirectTask(this), computeSplashDelay());
            }
        }
        // Returns true whenever the conditions held, even with the redirect still pending, so
        // navigateNext stops here.
        return loginOk;
    }

    private boolean tryFirstLaunchGuide() {
        // Reads the same flag as onPostCreate. PrivacyAgreeClickListener clears it, so until the
        // user agrees, a launch shows the guide again.
        boolean firstLogin = StorageProvider.get("app_config").getBoolean("is_frist_login", true);

        if (firstLogin) {
            // Guide setup waits for the remaining splash time; returning true tells navigateNext
            // to stop.
            postDelayed2(new ShowGuidePagesTask(this), computeSplashDelay());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private float lastOffset = 0;

    static void accessUpdateIndicators(SplashPageActivity activity, int position) {
        activity.updateIndicators(position);
    }

    /**
     * Exactly one indicator, the one at position, ends up disabled; a position outside 0 to 3
     * leaves all of them enabled.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setEnabled(false);
            } else {
                indicators[i].setEnabled(true);
            }
        }
    }

    public void setupPager() {
        // ViewPager calls onPageSelected only on page changes, not for the first page at setup. So
        // page 0's GIF is started by StartFirstGifTask 200 ms later, after the pager has had a
        // chance to create that fragment.
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new GuidePageChangeListener(this));
        postDelayed2(new StartFirstGifTask(this), 200);

    }

    /**
     * Supplies the four guide pages from parallel title and icon lists; both lists must stay the
     * same length and in the indicators' order.
     */
    private class MyPageAdapter extends CybezoFragmentPagerAdapter {

        List<String> pageTitles = new ArrayList<>();
        List<Integer> pageIcons = new ArrayList<>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            pageTitles.add(getString(R.string.splash_work_simple));
            pageTitles.add(getString(R.string.splash_check_files));
            pageTitles.add(getString(R.string.splash_opt_message));
            pageTitles.add(getString(R.string.splash_mobile_work));
            pageIcons.add(R.drawable.splash_1);
            pageIcons.add(R.drawable.splash_2);
            pageIcons.add(R.drawable.splash_3);
            pageIcons.add(R.drawable.splash_4);
        }

        @Override
        public Fragment getItem(int position) {
            // A new SplashFragment is built per request; the last-page flag is true only for
            // position 3.
            SplashFragment fragment = new SplashFragment();
            fragment.setArguments(SplashFragment.newArguments(pageTitles.get(position),
                    pageIcons.get(position), position == 3));
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so a title without a matching icon would make
            // getItem fail at that position.
            return pageTitles.size();
        }
    }

    @Override
    public String getPageName() {
        return SplashPageActivity.class.toString();
    }

    // 不声明受检异常直接重新抛出
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The two privacy listeners reach the activity through this listener's activity field.
     */
    static class StartButtonClickListener
      implements View.OnClickListener
    {
      final SplashPageActivity activity;

      StartButtonClickListener(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void onClick(View view)
      {
        // The guide's start button asks for the privacy agreement first: disagreeing leaves, agreeing goes on.
        activity.privacyManager.showPrivacyDialog(activity, new PrivacyDisagreeClickListener(this), new PrivacyAgreeClickListener(this));
      }
    }

    static class PrivacyDisagreeClickListener
      implements View.OnClickListener
    {
      final StartButtonClickListener startListener;

      PrivacyDisagreeClickListener(StartButtonClickListener startListener)
      {
        this.startListener = startListener;
      }

      @Override
      public void onClick(View view)
      {
        // Disagreeing only finishes the activity; the first-login flag stays set, so the guide
        // appears again on the next launch.
        this.startListener.activity.finish();
      }
    }

    static class PrivacyAgreeClickListener
      implements View.OnClickListener
    {
      final StartButtonClickListener startListener;

      PrivacyAgreeClickListener(StartButtonClickListener startListener)
      {
        this.startListener = startListener;
      }

      @Override
      public void onClick(View view)
      {
        // The flag must be cleared before checkPermission. The navigateNext that follows reads it
        // in tryFirstLaunchGuide, and with the old value it would show the guide again.
        StorageProvider.get("app_config").putBoolean("is_frist_login", false);
        this.startListener.activity.checkPermission();
      }
    }

    static class ThirdPartyLoginFinallyAction
      implements Action
    {
      final SplashPageActivity activity;

      ThirdPartyLoginFinallyAction(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void run()
        throws Exception
      {
        // Closes the loading dialog and restarts the permission check, which leads back into
        // navigateNext.
        LoadingBuilder.dismiss(activity.getSupportFragmentManager());
        activity.checkPermission();
      }
    }

    static class ThirdPartyLoginOnSubscribe
      implements ObservableOnSubscribe<Boolean>
    {
      final SplashPageActivity activity;
      final Serializable loginData;

      ThirdPartyLoginOnSubscribe(SplashPageActivity activity, Serializable loginData)
      {
        this.activity = activity;
        this.loginData = loginData;
      }

      @Override
      public void subscribe(ObservableEmitter<Boolean> emitter)
        throws Exception
      {
        try
        {
          // Exchanges the passed authKey and clientId for a login response, synchronously on the
          // io thread.
          DataTypes.AutoLoginResponse response = (DataTypes.AutoLoginResponse)loginData;
          final DataTypes.LoginResponse authToken = NetEngine.request(AuthApi.loginOpenApi(NetworkManager.config, response.authKey, response.clientId)).fetchSync();

          // A null response leaves the current session untouched.
          if (authToken != null) {
            if (NetworkManager.hasAuthToken())
            {
              // Already logged in with the same token: nothing is reset and the stream just
              // completes.
              if (NetworkManager.getAuthToken().equals(authToken.auth_token))
              {
                return;
              }

              // A different session is logged out first; a failed logout is only printed, and the
              // switch goes on.
              try {
                NetEngine.request(SsoApi.logout()).fetchSync();
              }
              catch (Exception e) {
                e.printStackTrace();
              }

            }

            // Old image and user data are cleared, then the new token is set before the account
            // and enterprise requests that follow it.
            ImageLoaderHelper.clear();
            ((CybezoApplication)activity.getSelf().getApplication()).clearUserData();
            NetworkManager.setAuthToken(authToken.auth_token);
            SettingProvider.setAuthToken(authToken.auth_token, authToken.refresh_token, authToken.expires_at);
            final UserInfo user = NetEngine.request(UserApi.getAccountInfo()).fetchSync();
            AppDataCache.setUserInfo(user);
            AppDataCache.setEnterpriseSettings(NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync());
            MessageUnReadManager.getInstance().setUnreadCount(user.getUnread_message_count());
            // Stores the login name as the phone or the email, depending on how the user logged
            // in.
            StorageProvider.get("app_config").putString("login", user.isLoginByPhone() ? user.getPhone() : user.getEmail());
          }
        } catch (Exception e) {
          emitter.onError(e);
        }
        finally {
          emitter.onComplete();
        }
      }
    }

    static class AutoLoginRedirectTask
      implements Runnable
    {
      final SplashPageActivity activity;

      AutoLoginRedirectTask(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void run()
      {
        // Hands the launch intent to CybezoRedirector, then closes the splash with a slide
        // animation.
        CybezoRedirector.handleExternalIntent((BasePageInterface) activity, activity.getIntent());
        activity.supportFinishAfterTransition();
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
      }
    }

    static class ShowGuidePagesTask
      implements Runnable
    {
      final SplashPageActivity activity;

      ShowGuidePagesTask(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void run()
      {
        // Switches the screen from splash to guide: pager, operate area and indicators appear, the
        // start button is hidden and the first indicator is marked.
        activity.setupPager();
        activity.pager.setVisibility(View.VISIBLE);
        activity.operateArea.setVisibility(View.VISIBLE);
        activity.pointerArea.setVisibility(View.VISIBLE);
        activity.startButton.setVisibility(View.GONE);
        SplashPageActivity.accessUpdateIndicators(activity, 0);
      }
    }

    static class GuidePageChangeListener
      implements ViewPager.OnPageChangeListener
    {
      final SplashPageActivity activity;

      GuidePageChangeListener(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        SplashPageActivity.accessUpdateIndicators(activity, position);
        // Position 3 is the last page, where the indicators give way to the start button.
        if (position == 3) {
          activity.pointerArea.setVisibility(View.GONE);
          activity.startButton.setVisibility(View.VISIBLE);
        } else {
          activity.pointerArea.setVisibility(View.VISIBLE);
          activity.startButton.setVisibility(View.GONE);
        }
        // The fragment is found by the tag the adapter gives it, built from the pager id and the
        // position; its GIF starts only if that fragment exists and is a SplashFragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CybezoFragmentPagerAdapter.makeFragmentName(activity.pager.getId(), position));

        if ((fragment instanceof SplashFragment)) {
          ((SplashFragment)fragment).startGif();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }
    }

    static class StartFirstGifTask
      implements Runnable
    {
      final SplashPageActivity activity;

      StartFirstGifTask(SplashPageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void run()
      {
        // Same tag lookup as onPageSelected, for page 0, which gets no onPageSelected call at
        // setup.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CybezoFragmentPagerAdapter.makeFragmentName(activity.pager.getId(), 0L));
        if ((fragment instanceof SplashFragment))
          ((SplashFragment)fragment).startGif();
      }
    }

    /**
     * Closure for requestStoragePermission: state holds the activity and the join point, and run
     * passes them to onPermissionGranted.
     */
    public static class AjcClosure1 extends AroundClosure
    {
      public AjcClosure1(Object[] args)
      {
        super(args);
      }

      @Override
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        SplashPageActivity.onPermissionGranted((SplashPageActivity)state[0], (JoinPoint)state[1]);
        return null;
      }
    }

    /**
     * Closure for navigateAfterPermission: state holds the activity, granted and the join point,
     * and run passes them to onInterceptNavigate.
     */
    public static class AjcClosure3 extends AroundClosure
    {
      public AjcClosure3(Object[] args)
      {
        super(args);
      }

      @Override
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        SplashPageActivity.onInterceptNavigate((SplashPageActivity)state[0], (Boolean)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}
