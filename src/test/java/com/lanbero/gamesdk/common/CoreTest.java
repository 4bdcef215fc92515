/*
 * Tests the core of the SDK on a running activity. It covers config loaded at start, analytics
 * init gated on the agreement flag, file logging, and the JSON round trip with the game. It also
 * covers routing by tag, the splash view, full-screen handling, lifecycle fan-out and ActionCenter
 * dispatch. First and Second are recording plugins; Second exists only to give a second singleton
 * whose entries read Second. AppSDK and ActionCenter are shared singletons, so tests put back what
 * they change, such as config flags, the push callback and the login order.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.logs.Log;
import com.unity3d.player.SDKBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreTest extends AppTestBase {
    /**
     * Names of the registered lambdas that ran, in call order, for routingByTag.
     */
    private final List<String> calls = new ArrayList<>();

    /** A plugin that records what reaches it. */
    public static class First extends ActionResponse implements ActivityCallback {
        /**
         * Entries start with the runtime class name, so First and Second write lines that can be
         * told apart.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Returned from onKeyDown, letting a test choose whether this callback claims the key.
         */
        boolean keyHandled;

        public First() throws SingletonException {
        }

        @Override
        public void registerAction() {
        }

        @Override
        public void onAction(Action action) {
            seen.add(getClass().getSimpleName() + ":onAction:" + action.action);
        }

        @Override
        public void onNativeAction(Action action) {
            seen.add(getClass().getSimpleName() + ":onNativeAction:" + action.action);
        }

        public void onCreate(android.os.Bundle savedInstanceState) { }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

        public void onResume(Activity act) {
            seen.add("onResume");
        }

        public void onPause(Activity act) { }

        public void onDestroy() { }

        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) { }

        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return keyHandled;
        }
    }

    /**
     * Adds nothing but a distinct class, so getInstance hands out a separate singleton that
     * records as Second.
     */
    public static class Second extends First {
        public Second() throws SingletonException {
        }
    }

    @Test
    public void appStartFillsTheConfigAndInitsUmengOnlyOnceAgreed() {
        Context app = RuntimeEnvironment.getApplication();
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        assertEquals("YOUR_WX_APP_ID", config.WeChatAppID);
        assertEquals("app", config.GameTp);
        ShadowLog.clear();
        // Before the agreement flag is stored, a start writes one UMConfigure log line.
        AppSDK.getInstance().applicationOnCreator(app);
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());
        // commit() writes synchronously, so the next applicationOnCreator already sees
        // sdk_protocol as true; that start's third UMConfigure line is the init line.
        app.getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE).edit().putBoolean("sdk_protocol", true).commit();
        AppSDK.getInstance().applicationOnCreator(app);
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").get(2).msg.startsWith("init YOUR_UMENG_APP_KEY hortor"));
    }

    @Test
    public void sdkStartRegistersThePluginsAndSendsTheUserAgent() throws Exception {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        assertEquals(config.GameID, config.ComGameId);
        assertEquals(1, config.GetHonorOaid);
        // Startup already sent sdk_get_oaid, which EventLog caught because it was registered
        // before the activity was built.
        assertNotNull(event("sdk_get_oaid"));
        assertTrue(ActionCenter.getInstance().getAllCallbacks().stream()
                .anyMatch(callback -> callback.getClass().getSimpleName().equals("TapTapActionResponse")));
        // The queued body answers the login request; only that request's User-Agent header is
        // checked, against the WebView default on this runtime.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"errCode\":0},\"data\":{\"delay\":60}}"));
        AppSDK.getInstance().sendActionFromNative(new Action("native-user-login", 1));
        String userAgent = new WebView(activity).getSettings().getUserAgentString();
        assertEquals(userAgent, server.takeRequest().getHeader("User-Agent"));
    }

    @Test
    public void loggingWritesToDiskWhenAsked() throws Exception {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        // The flags are set before a second activity is built, and its files dir holds
        // logs/sdk.log. The finally block turns them off again because the config is shared.
        config.isEnabledLogcat = true;
        config.isEnableWriteLogToFile = true;
        try {
            Activity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            Log.d("test", "written");
            String log = new String(Files.readAllBytes(new File(second.getFilesDir(), "logs/sdk.log").toPath()));
            assertTrue(log.contains("test: written"));
        } finally {
            config.isEnabledLogcat = false;
            config.isEnableWriteLogToFile = false;
        }
    }

    @Test
    public void aGameMessageRoundTrip() {
        List<String> raw = new ArrayList<>();
        // Replaces the startApp hook to see the raw object, method and message strings rather than
        // parsed actions.
        UnityPlayer.gameSide = (gameObject, method, message) -> raw.add(gameObject + " " + method + " " + message);
        send("{\"action\":\"get_real_name_info\"}");
        // send() idles the looper, so exactly one reply is already there: tag 2, with realName
        // false because nobody is signed in yet.
        assertEquals(1, raw.size());
        assertTrue(raw.get(0).startsWith("UnityBridge CallStaticMethodViaReflection HortorNative.SDK|NativeSendMsgToHSDK|{"));
        Action reply = JSON.parseObject(raw.get(0).substring(raw.get(0).indexOf('{')), Action.class);
        assertEquals(false, reply.extra.get("realName"));
        assertEquals(2, reply.tag);

        signIn("u1", true, "19900101");
        // Called on AppSDK directly rather than through SDKBridge, hence the explicit idle before
        // reading the second raw message.
        AppSDK.getInstance().receiveMsgFromHSDK(new Action("get_real_name_info", 0, null));
        idle();
        reply = JSON.parseObject(raw.get(1).substring(raw.get(1).indexOf('{')), Action.class);
        assertEquals(true, reply.extra.get("realName"));
        assertEquals("19900101", reply.extra.get("birthday"));
    }

    @Test
    public void routingByTag() {
        SDKBridge.addNativeAction("native-once", action -> calls.add("once"));
        SDKBridge.addNativeAction("start_recorder", action -> calls.add("start"));
        SDKBridge.addNativeAction("stop_recorder", action -> calls.add("stop"));
        SDKBridge.addNativeAction("game-init", action -> calls.add("init:" + action.tag));
        // The expected list shows the repeated native-once call dropped and the start_recorder
        // sent after stop_recorder dropped. Both starts before the stop still run.
        for (String name : Arrays.asList("native-once", "native-once", "start_recorder", "start_recorder", "stop_recorder", "start_recorder")) {
            SDKBridge.onAction(new Action(name, 1));
        }
        assertEquals(Arrays.asList("once", "start", "start", "stop"), calls);

        // handleInit reaches the game-init listener with tag 1 and sends nothing to the game.
        AppSDK.getInstance().handleInit();
        assertEquals("init:1", calls.get(4));
        assertTrue(game.isEmpty());

        SDKBridge.addNativeAction("notice", action -> calls.add("notice"));
        // A tag 0 notice goes to its native listener and, once the looper is idled, to the game as
        // well.
        SDKBridge.onAction(new Action("notice", 0));
        idle();
        assertEquals("notice", gameAction("notice").action);
        // With a push callback set, the notice runs the listener and then the push callback;
        // entries 5 to 7 are the two notices and the push. The finally block clears the callback
        // because AppSDK is shared.
        AppSDK.getInstance().setPushCallback(action -> calls.add("push"));
        try {
            SDKBridge.onAction(new Action("notice", 0));
            assertEquals(Arrays.asList("notice", "notice", "push"), calls.subList(5, 8));
        } finally {
            AppSDK.getInstance().setPushCallback(null);
        }
        idle();
        // The game still holds a single notice, so the one sent while a push callback was set did
        // not reach it.
        assertEquals(1, game.size());
    }

    @Test
    public void theSplashCoversThePlayerUntilTheFirstGameMessage() {
        // The content view's first child is the UnityPlayer, and the player's first child is the
        // splash layout.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View splash = player.getChildAt(0);
        assertTrue(splash instanceof RelativeLayout);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The first game message does not hide the splash at once; it is gone only after 300 ms of
        // looper time.
        send("{\"action\":\"get_real_name_info\"}");
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void fullScreenStoresTheNotchAndIsReappliedOnFocus() {
        // Starting from -1 lets the assert prove the call wrote the notch height, which is 0 on
        // this emulated screen.
        AppSDK.getInstance().getAppSDKConfig().mNotchHeight = -1;
        AppSDK.getInstance().fullScreenForActivityOnCreate(activity);
        idle();
        assertEquals(0, AppSDK.getInstance().getAppSDKConfig().mNotchHeight);
        // Clearing the flag by hand shows that gaining focus sets FLAG_FULLSCREEN again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppSDK.getInstance().onWindowFocusChanged(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void lifecycleCallsReachEveryActivityCallback() throws Exception {
        First first = ActionResponse.getInstance(First.class);
        Second second = ActionResponse.getInstance(Second.class);
        // Both are added under one action name so ActionCenter holds them as callbacks for the
        // lifecycle calls.
        ActionCenter.getInstance().addAction("lifecycle", first);
        ActionCenter.getInstance().addAction("lifecycle", second);
        first.keyHandled = false;
        second.keyHandled = false;
        // With both callbacks returning false the key is not handled; Second alone returning true
        // makes the result true.
        assertFalse(AppSDK.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null));
        second.keyHandled = true;
        assertTrue(AppSDK.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null));

        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        first.seen.clear();
        // onResume stores the given activity as the current context and forwards to callbacks;
        // First records exactly one onResume.
        AppSDK.getInstance().onResume(other);
        assertSame(other, AppSDK.getInstance().getActContext());
        assertEquals(Arrays.asList("onResume"), first.seen);
    }

    @Test
    public void dispatchRules() throws Exception {
        First first = ActionResponse.getInstance(First.class);
        Second second = ActionResponse.getInstance(Second.class);
        first.seen.clear();
        second.seen.clear();
        ActionCenter.getInstance().addAction("shared", second);
        // A null response can be registered without breaking the dispatch below.
        ActionCenter.getInstance().addAction("shared", null);
        ActionCenter.getInstance().addAction("shared", first);
        // Each response sees onAction and then onNativeAction from dispatchActionToResponses, and
        // only onNativeAction from the native dispatch.
        ActionCenter.getInstance().dispatchActionToResponses(new Action("shared", 2));
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("shared", 1));
        assertEquals(Arrays.asList("Second:onAction:shared", "Second:onNativeAction:shared", "Second:onNativeAction:shared"), second.seen);
        assertEquals(Arrays.asList("First:onAction:shared", "First:onNativeAction:shared", "First:onNativeAction:shared"), first.seen);

        // When no response is registered for the name, the action is passed on to the game
        // instead.
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("nobody-listens", 2));
        idle();
        assertNotNull(gameAction("nobody-listens"));

        // getInstance returns the same object each time, and a direct second construction throws
        // SingletonException.
        assertSame(first, ActionResponse.getInstance(First.class));
        assertThrows(ActionResponse.SingletonException.class, First::new);
    }

    @Test
    public void messagesAndBuildValues() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("k", 1);
        Action action = new Action("a", 2, extra);
        action.meta = new Action.ActionMeta(3, "m");
        // The expected JSON lists keys alphabetically, and both message forms must match it
        // exactly.
        String expected = "{\"action\":\"a\",\"extra\":{\"k\":1},\"meta\":{\"errCode\":3,\"errMsg\":\"m\"},\"tag\":2}";
        assertEquals(expected, AppSDK.getInstance().actionToMessage(action));
        assertEquals(expected, AppSDK.getInstance().actionToEgretMessage(action));
        // Only the shape of the version and the build time is checked, since their values change
        // per build.
        assertTrue(AppSDK.getInstance().getSDKVersion().matches("\\d+\\.\\d+\\.\\d+.*"));
        assertTrue(AppSDK.getInstance().getBuildTime().matches("\\d{4}-\\d{2}-\\d{2} .*"));
    }
}
