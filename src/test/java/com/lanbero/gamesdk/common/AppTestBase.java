/*
 * Starts each Robolectric test with the whole app running. It registers an EventLog plugin for
 * analytics actions, parses every message sent to the game, starts a MockWebServer, builds the
 * Unity activity and points the network config at the server. Tests then send game messages
 * through SDKBridge, idle the main looper so posted work runs, and read back the latest game
 * action or analytics event of a name. events is static and cleared in startApp, while game is a
 * fresh per-test list.
 */
package com.lanbero.gamesdk.common;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.unity3d.player.SDKBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as it starts on a device, with a MockWebServer as the platform server; collects
 * what reaches the game and the analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Each message to the game starts with this prefix; the hook strips it and parses the rest as
     * an Action.
     */
    private static final String PREFIX = "HortorNative.SDK|NativeSendMsgToHSDK|";
    /**
     * Static so the static EventLog plugin can append to it. The copy-on-write lists let other
     * threads add entries while a test iterates or polls.
     */
    protected static final List<Action> events = new CopyOnWriteArrayList<>();
    protected final List<Action> game = new CopyOnWriteArrayList<>();
    protected UnityPlayerActivity activity;
    protected MockWebServer server;

    /** The analytics plugin that this build leaves out. */
    public static class EventLog extends ActionResponse {
        public EventLog() throws SingletonException {
        }

        @Override
        public void registerAction() {
            ActionCenter.getInstance().addAction(HTLogUtils.LOG_EVENT_ACTION, this);
        }

        @Override
        public void onNativeAction(Action action) {
            events.add(action);
        }
    }

    @Before
    public void startApp() throws Exception {
        events.clear();
        // Registered before the activity is built, so analytics events sent during startup, such
        // as sdk_get_oaid, are already caught.
        ActionResponse.getInstance(EventLog.class).registerAction();
        // Installed before setup for the same reason: messages the game gets during startup also
        // land in game.
        UnityPlayer.gameSide = (gameObject, method, message) -> game.add(JSON.parseObject(message.substring(PREFIX.length()), Action.class));
        server = new MockWebServer();
        server.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // server.url("/") is the mock server's base URL, so later SDK requests reach it and tests
        // read them back with takeRequest.
        EasyConfig.getInstance().setServer(server.url("/").toString());
        idle();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static void idle() {
        // Robolectric's main looper only runs posted tasks when idled, so callers use this after
        // any step that posts work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void send(String message) {
        SDKBridge.receiveMsgFromHSDK(message);
        idle();
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds, idling the looper each round so replies posted
        // from background network calls get delivered. If the condition never holds, it fails the
        // test.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** The last action of that name that reached the game, or null. */
    protected Action gameAction(String name) {
        // Scans the whole list and keeps the last match, so a later reply of the same name hides
        // earlier ones.
        Action found = null;
        for (Action action : game) {
            if (name.equals(action.action)) {
                found = action;
            }
        }
        return found;
    }

    protected Action awaitGameAction(String name) throws InterruptedException {
        // Reads again after the wait, so the result is never null; a timeout fails the test
        // instead.
        waitUntil(() -> gameAction(name) != null);
        return gameAction(name);
    }

    /** The event's fields, for the last analytics event of that name, or null. */
    protected static Map<String, Object> event(String name) {
        return event(name, fields -> true);
    }

    /** The fields of the last analytics event of that name whose fields pass the test, or null. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> event(String name, Predicate<Map<String, Object>> test) {
        Map<String, Object> found = null;
        for (Action action : events) {
            // EventLog stores raw actions; the event name sits under extra's event key and its
            // field map under fields.
            Map<String, Object> fields = (Map<String, Object>) action.extra.get("fields");
            if (name.equals(action.extra.get("event")) && test.test(fields)) {
                found = fields;
            }
        }
        return found;
    }

    protected static void signIn(String uniqueId, boolean realName, String birthday) {
        // EnvCombSdkInfo is a CombSdkInfo, so one loop fills both records. Storing them under
        // sdk_info and sdk_last_info makes code that reads either one see the same user.
        CombSdkInfo info = new CombSdkInfo();
        EnvCombSdkInfo lastInfo = new EnvCombSdkInfo();
        for (CombSdkInfo each : new CombSdkInfo[]{info, lastInfo}) {
            each.setUniqueId(uniqueId);
            each.setRealName(realName);
            each.setBirthday(birthday);
        }
        Utils.setObjectByKey("sdk_info", info);
        Utils.setObjectByKey("sdk_last_info", lastInfo);
    }
}
