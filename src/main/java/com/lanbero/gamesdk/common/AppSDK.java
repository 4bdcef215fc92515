/*
 * Process-wide singleton that connects the host game Activity to pluggable SDK modules. startSDK
 * must run first: it stores the Activity and ActionHandler, fills config defaults, starts
 * analytics, sets up networking and log adapters, loads plugin responders by reflection, and
 * dispatches a "native-oaid" action. Messages from the game enter through receiveMsgFromHSDK with
 * tag 2, and native-originated ones through sendActionFromNative with tag 1. Both are routed by
 * ActionCenter, and results reach the game through onActionCallback. Activity lifecycle events are
 * passed to every ActivityCallback held by ActionCenter. A launch overlay added by
 * addViewBeforeShow is hidden shortly after a message from the game arrives.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.UserMessage;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.config.AntiAddictionConfig;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.CodeConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.lanbero.gamesdk.common.config.ShareConfig;
import com.lanbero.gamesdk.common.logs.AndroidLogAdapter;
import com.lanbero.gamesdk.common.logs.DiskLogAdapter;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.DefaultRequestHandler;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.LoggingInterceptor;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.notchtools.NotchTools;
import com.lanbero.gamesdk.common.utils.notchtools.core.NotchProperty;
import com.lanbero.gamesdk.common.utils.notchtools.core.OnNotchCallBack;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class AppSDK {
    private static final String TAG = "AppSDK";

    /**
     * Created lazily by getInstance with double-checked locking on objectLock.
     */
    private static AppSDK instance = null;
    private static final Object objectLock = new Object();
    private final AppSDKConfig config = new AppSDKConfig();
    private final UserMessage mUsermessage = new UserMessage();
    private final LoginConfig loginConfig = new LoginConfig();
    private final PayConfig payConfig = new PayConfig();

    private final CodeConfig codeConfig = new CodeConfig();

    private final ShareConfig shareConfig = new ShareConfig();
    private final AdConfig adConfig = new AdConfig();

    private final SDKConfig sdkConfig = new SDKConfig();

    private final AntiAddictionConfig antiAddictionConfig = new AntiAddictionConfig();

    /**
     * Replaced by onResume whenever a different Activity resumes; the network setup also reads it
     * when it creates a WebView.
     */
    public Activity actContext = null;
    /**
     * Static, so the handler from the latest startSDK call is what onActionCallback uses; while it
     * is null, callbacks are dropped.
     */
    private static ActionHandler actionHandler;
    private ActivityLifecycle lifecycle = null;

    /**
     * Launch overlay created by addViewBeforeShow; it is set back to null once hidden, so the hide
     * step runs at most once per overlay.
     */
    private RelativeLayout mStudioView;

    private AppSDK() {
    }

    //registered the Action
    private void actionCenterRegister() {
        // Each name is tried in this order. A module that is not on the classpath makes
        // Class.forName throw, which instanceResponseByName catches and logs, so only present
        // plugins register. The return value is ignored here.
        instanceResponseByName("com.lanbero.gamesdk.common.sdk.SDKActionResponse");
        instanceResponseByName("com.lanbero.htlog.LogActionResponse");
        instanceResponseByName("com.lanbero.wechat.WechatActionResponse");
        instanceResponseByName("com.lanbero.user.UserActionResponse");
        instanceResponseByName("com.lanbero.qq.QqActionResponse");
        instanceResponseByName("com.lanbero.share.ShareActionResponse");
        instanceResponseByName("com.lanbero.realname.RealNameActionResponse");
        instanceResponseByName("com.lanbero.push.PushActionResponse");
        instanceResponseByName("com.lanbero.pay.PayActionResponse");
        instanceResponseByName("com.lanbero.alipay.AliPayActionResponse");
        instanceResponseByName("com.lanbero.weibo.WeiboActionResponse");
        instanceResponseByName("com.lanbero.ad.AdActionResponse");
        instanceResponseByName("com.lanbero.paypal.PaypalActionResponse");
        instanceResponseByName("com.lanbero.oppo.OppoActionResponse");
        instanceResponseByName("com.lanbero.vivo.VivoActionResponse");
        instanceResponseByName("com.lanbero.xiaomi.XiaoMiActionResponse");
        instanceResponseByName("com.lanbero.xiaomi.MiMoAdActionResponse");
        instanceResponseByName("com.lanbero.vivo.VivoAdActionResponse");
        instanceResponseByName("com.lanbero.oppo.OppoAdActionResponse");
        instanceResponseByName("com.lanbero.bidad.AdActionResponse");
        instanceResponseByName("com.lanbero.douyin.DouYinActionResponse");
        instanceResponseByName("com.lanbero.taptap.TapTapActionResponse");
        instanceResponseByName("com.lanbero.oaid.OAIDActionResponse");
        instanceResponseByName("com.lanbero.applog.ApplogActionResponse");
        instanceResponseByName("com.lanbero.pic.PicSelectActionResponse");
        instanceResponseByName("com.lanbero.ad_tap.AdActionResponse");
        instanceResponseByName("com.lanbero.miit.OAIDActionResponse");
        instanceResponseByName("com.hortor.detection.DetectionResponse");
    }

    private void configLogcat(Activity activity) {
        // File logging is nested inside the logcat check, so it is added only when logcat logging
        // is also enabled.
        if (config.isEnabledLogcat) {
            Log.addLogAdapter(new AndroidLogAdapter());
            //如果开启了写入日志就创建写入日志adapter
            if (config.isEnableWriteLogToFile) {
                Log.addLogAdapter(new DiskLogAdapter(activity));
            }
        }
    }


    public static AppSDK getInstance() {
        if (instance == null) {
            synchronized (objectLock) {
                if (instance == null) {
                    instance = new AppSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Network setup comes first, then logging, then plugin registration. Plugins registered here
     * can therefore log through the adapters just added.
     */
    private void initConfig(Activity act) {
        initNetworkConfig(act);
        configLogcat(act);
        actionCenterRegister();
    }

    /**
     * 初始化网络模块配置
     *
     * @param act UI 线程Activity
     */
    private void initNetworkConfig(Activity act) {
        // runOnUiThread runs at once on the UI thread but posts otherwise. If startSDK is called
        // from another thread, EasyConfig may not be set up when it returns. The WebView has to be
        // created on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                CookiesManager cookiesManager = new CookiesManager();

                builder.cookieJar(cookiesManager);

                if (config.isEnabledLogcat) {
                    builder.addInterceptor(new LoggingInterceptor());
                }
                // This WebView is created only to read the platform's default user agent, which is
                // then sent on every request.
                WebView webView = new WebView(AppSDK.getInstance().getActContext());
                WebSettings webSettings = webView.getSettings();
                webView.getSettings().setJavaScriptEnabled(true);
                String userAgent = webSettings.getUserAgentString();

                EasyConfig.with(builder.build()) //设置OkHttpClient
                        .setCookiesManager(cookiesManager) //设置Cookie管理
                        .setServer(RequestServerManager.getInstance().getPlatformServer()) //设置服务器地址
                        .setHandler(new DefaultRequestHandler(act))  //设置请求的统一回调处理
                        .setInterceptor(new IRequestInterceptor() { //设置请求的统一拦截器
                            @Override
                            public void intercept(String url, String domain, HttpParams params, HttpHeaders headers) {
                                // The user agent is captured once, when this Runnable runs, and
                                // the interceptor puts it into the headers of each request.
                                if (userAgent != null) {
                                    headers.put("User-Agent", userAgent);
                                }
                            }
                        })
                        .setRetryCount(0)             //设置请求重试
                        .setRetryTime(200)           //设置请求重试
                        .into();                         //完成操作
            }
        });
    }

    private void initOaidConfig() {
        // The Android ID is stored in config before the "native-oaid" action is dispatched to the
        // native responders.
        config.AndroidID = Utils.getAndroidId(actContext);
        Action action = new Action("native-oaid", 0, null);
        ActionCenter.getInstance().dispatchActionToNatvieResponses(action);
    }

    /**
     * Looks up each class's public getInstance method and calls it. Because the method is static,
     * the Class object passed as the receiver is ignored. Any Throwable, such as a missing class,
     * a missing method or a failed cast, is logged and null is returned. registerAction runs only
     * for a non-null instance.
     */
    private ActionResponse instanceResponseByName(String name) {
        try {
            Class response = Class.forName(name);
            Method method = response.getMethod("getInstance");
            ActionResponse tempResponse = (ActionResponse) method.invoke(response);
            if (tempResponse != null) {
                tempResponse.registerAction();
                Log.d(TAG, "插件:" + name + "已加载");
                return tempResponse;
            }
        } catch (Throwable error) {
            Log.d(TAG, "error=" + error.getMessage());
        }
        return null;
    }

    public String actionToEgretMessage(Action action) {
        return ActionCenter.getInstance().actionToEgretMessage(action);
    }

    public String actionToMessage(Action action) {
        return ActionCenter.getInstance().actionToMessage(action);
    }

    public void addViewBeforeShow(Activity act, FrameLayout mainView) {
        // Uses launch_studio as the fallback image when no ratio-specific drawable is chosen.
        addViewBeforeShow(act, mainView, R.drawable.launch_studio);
    }

    public void applicationOnCreator(Context context) {
        // preInit always runs here. Full init waits until the "sdk_protocol" flag in
        // XY_SP_CONFIG_FILE is true, so before that flag is saved only preInit has happened.
        UMConfigure.preInit(context, context.getResources().getString(R.string.umAppKey), context.getResources().getString(R.string.channel));
        SharedPreferences sp = context.getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE);
        boolean isAgree = sp.getBoolean("sdk_protocol", false);
        if (isAgree) {
            //初始化umeng
            UMConfigure.init(context,
                    context.getResources().getString(R.string.umAppKey),
                    context.getResources().getString(R.string.channel),
                    1, "");
        }
    }

    public void fullScreenForActivityOnCreate(Activity activity) {
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(activity, new OnNotchCallBack() {
            @Override
            public void onNotchPropertyCallback(NotchProperty notchProperty) {
                // The notch height reported by the notch tools is stored in config when the
                // callback fires.
                config.mNotchHeight = notchProperty.getNotchHeight();
            }
        });
    }

    public Activity getActContext() {
        return actContext;
    }

    public ActivityLifecycle getActivityLifecycle() {
        return lifecycle;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AntiAddictionConfig getAntiAddictionConfig() {
        return antiAddictionConfig;
    }

    public AppSDKConfig getAppSDKConfig() {
        return config;
    }

    public String getBuildTime() {
        return config.BuildTime;
    }

    public CodeConfig getCodeConfig() {
        return codeConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    private PushCallback pushCallback = null;

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    public String getSDKVersion() {
        return config.SdkVersion;
    }

    public SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public UserMessage getUserMessage() {
        return mUsermessage;
    }


    public void handleInit() {
        // The init action is sent as native-originated (tag 1) through the same path as
        // sendActionFromNative.
        Action action = new Action("game-init", 0, null);
        sendActionFromNative(action);
    }

    //游戏中对Action进行异步回调
    public void onActionCallback(Action action) {
        // Actions are dropped while no handler is set. A null extra is replaced with an empty map,
        // so the handler can always read extra.
        if (actionHandler != null) {
            if (action.extra == null) {
                action.extra = new HashMap<>();
            }
            actionHandler.onAction(action);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This and the following lifecycle methods share one pattern: if ActionCenter has no
        // callbacks they return early; otherwise they pass the event to each non-null callback in
        // list order.
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onCreate(savedInstanceState);
            }
        }

    }

    public void onDestroy() {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onDestroy();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return false;
        }
        boolean isWork = false;
        // The loop does not stop when a callback returns true, so every callback sees the key. The
        // result is true if any callback consumed it; for example, false, true, false gives true
        // after all three calls.
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                if (callback.onKeyDown(keyCode, event)) {
                    isWork = true;
                }
            }
        }
        return isWork;
    }

    public void onPause(Activity act) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onPause(act);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onResume(Activity act) {
        // actContext is dereferenced here, so startSDK must have run before the first onResume.
        // When a different Activity resumes, it becomes the context and gets a new
        // ActivityLifecycle.
        if (!actContext.equals(act)) {
            actContext = act;
            lifecycle = new ActivityLifecycle(act);
        }
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (ActivityCallback callback : callbacks) {
            if (callback != null) {
                callback.onResume(act);
            }
        }

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            //应用切换到前台时,重新初始化全面屏配置
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(activity);
        }
    }

    //Egret向Native发送数据回调
    public void receiveMsgFromHSDK(String message) {
        Log.d("TAG", "receiveMsgFromHSDK调用 =" + message);
        try {
            // fastjson maps the JSON message onto Action. Parse errors, and any exception thrown
            // by a responder during dispatch, land in the catch below and are only printed.
            Action action = JSON.parseObject(message, Action.class);
            if (action != null) {
                // Tag 2 marks the action as coming from the game side; sendActionFromNative uses 1
                // for native-originated actions.
                action.setTag(2);
                ActionCenter.getInstance().dispatchActionToResponses(action);
            }
            // Any message that arrives while the overlay is visible schedules its removal. If
            // several arrive within the delay, the null check in the Runnable makes the later runs
            // no-ops.
            if (mStudioView != null && mStudioView.getVisibility() == View.VISIBLE) {
                // new Handler() binds to the calling thread's Looper, so the delayed hide runs on
                // the thread that received the message, 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStudioView != null) {
                            android.util.Log.i("devuser", "run: 延时500ms");
                            mStudioView.setVisibility(View.GONE);
                            mStudioView = null;
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Native向Egret发送数据回调
    public void sendActionFromNative(Action action) {
        if (action != null) {
            action.setTag(1);
            ActionCenter.getInstance().dispatchActionToResponses(action);
        }
    }

    public void setPushCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
    }

    //数据初始化
    public void startSDK(Activity act, ActionHandler ach) {
        // An empty ComGameId falls back to GameID.
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().ComGameId)) {
            AppSDK.getInstance().getAppSDKConfig().ComGameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        }
        // umInit does a full analytics init with no check of the agreement flag, unlike
        // applicationOnCreator.
        AppSDK.getInstance().umInit(act);
        try {
            if (TextUtils.isEmpty(getAppSDKConfig().GameVersion)) {
                // An empty GameVersion falls back to the package's versionName. If the lookup
                // fails, the exception is swallowed and the version stays empty.
                getAppSDKConfig().GameVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            }
        } catch (Exception e) {
        }
        actionHandler = ach;
        // The context must be set before initConfig, because the network setup creates its WebView
        // from getActContext().
        actContext = act;
        lifecycle = new ActivityLifecycle(act);
        initConfig(actContext);
        // Runs after plugin registration in initConfig, so registered OAID responders can receive
        // the "native-oaid" action.
        initOaidConfig();
    }

    public void umInit(Context act) {

        // preInit runs before init with the same app key and channel resources. init gets device
        // type 1 and an empty push secret.
        UMConfigure.preInit(act, act.getResources().getString(R.string.umAppKey), act.getResources().getString(R.string.channel));
        UMConfigure.init(act, act.getResources().getString(R.string.umAppKey), act.getResources().getString(R.string.channel),
                1, "");
    }

    public void initSDK(Context act, String appId, String appName) {

    }

    public void addViewBeforeShow(Activity act, FrameLayout mainView, int resID) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a full-screen overlay with a black background and a centre-cropped image,
                // then adds it on top of mainView on the UI thread.
                mStudioView = new RelativeLayout(act);
                FrameLayout.LayoutParams mStudioLP = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mStudioView.setLayoutParams(mStudioLP);
                Drawable drawable = act.getResources().getDrawable(R.drawable.launch_white);
                mStudioView.setBackground(drawable);
                mStudioView.setBackgroundColor(Color.BLACK);
                ImageView imageView = new ImageView(act);
                int resId = 0;
                // A designSize of 0.0 skips the ratio check, so resId stays 0 and the passed resID
                // is shown. Otherwise a screen wider than designSize uses big_w, and any other
                // uses big_h. For example, 1080x2340 gives 0.46; with a designSize of 0.5 that
                // picks big_h.
                if (0.0 != AppSDK.getInstance().getAppSDKConfig().designSize) {
                    if (Utils.getDisplayW(act) * 1.0 / Utils.getDisplayH(act) > AppSDK.getInstance().getAppSDKConfig().designSize) {
                        resId = Utils.isResourceExists(act, "big_w", "drawable");
                    } else {
                        resId = Utils.isResourceExists(act, "big_h", "drawable");
                    }
                }
                // A lookup that finds no resource returns 0 here, which also falls back to the
                // passed resID.
                imageView.setImageResource(resId == 0 ? resID : resId);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mStudioView.addView(imageView, imgParams);

                mainView.addView(mStudioView);
            }
        });
    }


    //Egret向Native发送数据回调
    public void receiveMsgFromHSDK(Action action) {
        // Same routing and overlay hiding as the String overload, but it takes an already-built
        // Action and catches no exceptions.
        if (action != null) {
            action.setTag(2);
            ActionCenter.getInstance().dispatchActionToResponses(action);
            if (mStudioView != null && mStudioView.getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStudioView != null) {
                            mStudioView.setVisibility(View.GONE);
                            mStudioView = null;
                        }
                    }
                }, 300);
            }
        }
    }

    public void initAppsFlyer(Application context, String appsFlyerKey, ActionCallback callback) {

    }
}
