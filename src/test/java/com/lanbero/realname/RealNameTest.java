/*
 * Tests real-name verification and anti-addiction flows against the mock server. It covers the
 * auth dialog and its input checks, server errors, double-tap copy of the user id, the login-time
 * config fetch and channel logins that record an age. It also covers the heartbeat loop, alert
 * dialogs, cookie reuse and ID card validation. Helpers queue answers in a meta/data envelope,
 * open the auth dialog with a game message, and fill and submit it. MockWebServer answers and
 * takeRequest both follow request order, so each test queues answers in the order its calls
 * happen.
 */
package com.lanbero.realname;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.AndroidLogAdapter;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.Utils;
import com.unity3d.player.SDKBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends AppTestBase {
    /**
     * An ID that passes validation; the auth tests use it wherever verification should succeed.
     */
    private static final String ADULT_ID = "11010519491231002X";
    /**
     * The data slot takes raw JSON text, so answer("null") sends a null data field and
     * answer("true") a boolean.
     */
    private static final String OK = "{\"meta\":{\"errCode\":0,\"errMsg\":\"ok\"},\"data\":%s}";
    /**
     * Native actions caught by listeners that individual tests register, in arrival order.
     */
    private final List<Action> native1 = new ArrayList<>();

    private void answer(String data) {
        server.enqueue(new MockResponse().setBody(String.format(OK, data)));
    }

    private void answerError(int code) {
        // An error envelope has no data field at all.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"errCode\":" + code + ",\"errMsg\":\"no\"}}"));
    }

    private RecordedRequest request() throws InterruptedException {
        // Waits up to 5 seconds and gives null on timeout instead of blocking forever.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    private Dialog showAuth(boolean hiddenClose) {
        // send() idles the looper, so the dialog is already shown and the latest dialog is the
        // auth dialog.
        send("{\"action\":\"real_name_show_auth\",\"extra\":{\"isHiddenClose\":" + hiddenClose + "}}");
        return ShadowDialog.getLatestDialog();
    }

    private void submit(Dialog dialog, String name, String id) {
        ((TextView) dialog.findViewById(R.id.inputName)).setText(name);
        ((TextView) dialog.findViewById(R.id.inputId)).setText(id);
        // idle() runs the click's posted work; a network answer may land later, which is why
        // callers wait for it.
        dialog.findViewById(R.id.submit).performClick();
        idle();
    }

    private static String idBornOn(LocalDate birthday) {
        // 17 digits: a fixed six-digit prefix, the birthday as yyyyMMdd, then a fixed three-digit
        // sequence.
        String first17 = "110105" + birthday.format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each digit is multiplied by its weight and summed; the sum mod 11 indexes 10X98765432,
        // so a remainder of 2 gives X.
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void authDialogVerifiesASignedInAdult() throws Exception {
        // Both sign-in records and a userinfo share id u1, so the verify request and the reply
        // both carry it.
        signIn("u1", false, null);
        UserInfo user = new UserInfo();
        user.setUniqueId("u1");
        Utils.setObjectByKey("userinfo", user);
        // A logcat adapter is added so ShadowLog records SDK logs, letting the later scan check
        // that neither the ID nor the name is logged.
        Log.addLogAdapter(new AndroidLogAdapter());
        SDKBridge.addNativeAction("show_loading", native1::add);
        Dialog dialog = showAuth(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.closeBtn).getVisibility());
        // Queued before the click because submit sends the request at once; a null data still
        // counts as success.
        answer("null");
        submit(dialog, "张三", ADULT_ID);
        Map<String, Object> body = JSON.parseObject(request().getBody().readUtf8());
        assertEquals("u1", body.get("uniqueId"));
        assertEquals(ADULT_ID, body.get("idCard"));
        assertEquals("张三", body.get("name"));
        assertEquals("app", body.get("gameTp"));
        Action reply = awaitGameAction("real_name_show_auth");
        assertEquals("u1", reply.extra.get("uniqueId"));
        assertEquals(0, reply.meta.errCode);
        // Success marks the last sign-in record as real-name and stores the birthday read from the
        // ID in sdk_info.
        assertTrue(Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class).isRealName());
        assertEquals("19491231", Utils.getObjectByKey("sdk_info", CombSdkInfo.class).getBirthday());
        assertTrue(gameAction("real-name-success") != null);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("show_loading", native1.get(0).action);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(ADULT_ID) || item.msg.contains("张三"));
        }
        // the notice started the heartbeat
        assertEquals("/anti-addiction/heartbeat", request().getPath());
    }

    @Test
    public void authDialogRefusals() throws Exception {
        Dialog dialog = showAuth(false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeBtn).getVisibility());
        // Each refusal below is shown as a toast or as a reply code, without any server answer
        // queued.
        submit(dialog, "", ADULT_ID);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // Same digits as ADULT_ID but a different last character, so the check character is wrong.
        submit(dialog, "张三", "110105194912310021");
        assertEquals("身份证号码无效,请检查是否正确输入", ShadowToast.getTextOfLatestToast());
        // Passes the dialog's input checks but gets reply code 10048 right after submit, with no
        // server answer queued.
        submit(dialog, "张三", "111111201001011111");
        assertEquals(10048, gameAction("real_name_show_auth").meta.errCode);

        // A valid ID of a ten-year-old opens a second dialog titled as an anti-addiction alert.
        submit(dialog, "张三", idBornOn(LocalDate.now().minusYears(10)));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, alert);
        assertEquals("防沉迷提醒", ((TextView) alert.findViewById(R.id.titleText)).getText().toString());

        // Closing the auth dialog answers the game with 10017.
        dialog.findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals(10017, gameAction("real_name_show_auth").meta.errCode);
    }

    @Test
    public void authDialogServerErrors() throws Exception {
        signIn("u1", false, null);
        Dialog dialog = showAuth(false);
        // A non-zero meta code gives reply 10049.
        answerError(3);
        submit(dialog, "张三", ADULT_ID);
        waitUntil(() -> gameAction("real_name_show_auth") != null);
        assertEquals(10049, gameAction("real_name_show_auth").meta.errCode);
        // game is cleared so the next wait sees only the second reply. With the server shut down
        // that reply is 10050, and the user stays unverified.
        game.clear();
        server.shutdown();
        submit(dialog, "张三", ADULT_ID);
        assertEquals(10050, awaitGameAction("real_name_show_auth").meta.errCode);
        assertFalse(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).isRealName());
    }

    @Test
    public void doubleTapCopiesTheUniqueId() {
        Dialog dialog = showAuth(false);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The first pass runs with nobody signed in; only the final clipboard is checked, holding
        // u1 from the signed-in pass.
        for (String signedIn : new String[]{null, "u1"}) {
            if (signedIn != null) {
                signIn(signedIn, false, null);
            }
            long start = SystemClock.uptimeMillis();
            // Two down/up pairs 100 ms apart make the double tap on the total view.
            for (long at : new long[]{start, start + 100}) {
                dialog.findViewById(R.id.total).dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
                dialog.findViewById(R.id.total).dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            }
        }
        assertEquals("u1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void nativeShowAuthAndAddictionQuit() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("isHiddenClose", true);
        // The native route opens the same dialog and honours isHiddenClose.
        AppSDK.getInstance().sendActionFromNative(new Action("native-show-real-name-auth", 1, extra));
        idle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).getVisibility());
        // game_addiction_quit resets isExitGame to false.
        AppSDK.getInstance().getAppSDKConfig().isExitGame = true;
        send("{\"action\":\"game_addiction_quit\"}");
        assertFalse(AppSDK.getInstance().getAppSDKConfig().isExitGame);
    }

    @Test
    public void userLoginFetchesTheAntiAddictionConfig() throws Exception {
        signIn("u1", false, null);
        // The login asks /anti-addiction/config with gameId, gameTp and uniqueId in the query. It
        // forwards delay to the game and keeps delay and serverTimestamp on AppSDK.
        answer("{\"realName\":true,\"delay\":30,\"serverTimestamp\":1700000000}");
        send("{\"action\":\"native-user-login\"}");
        Action reply = awaitGameAction("native-addiction-config");
        assertEquals(30, reply.extra.get("delay"));
        assertEquals("/anti-addiction/config?gameId=YOUR_GAME_ID&gameTp=app&uniqueId=u1", request().getPath());
        assertEquals(30, AppSDK.getInstance().getAntiAddictionConfig().delay);
        assertEquals(1700000000L, AppSDK.getInstance().getAntiAddictionConfig().serverTimestamp);

        game.clear();
        // A null data, a meta error and an unreachable server each give 10047; game is cleared
        // before each so the wait sees the new reply.
        answer("null");
        send("{\"action\":\"native-user-login\"}");
        assertEquals(10047, awaitGameAction("native-addiction-config").meta.errCode);
        game.clear();
        answerError(5);
        send("{\"action\":\"native-user-login\"}");
        assertEquals(10047, awaitGameAction("native-addiction-config").meta.errCode);
        game.clear();
        server.shutdown();
        send("{\"action\":\"native-user-login\"}");
        assertEquals(10047, awaitGameAction("native-addiction-config").meta.errCode);
    }

    @Test
    public void channelLoginRecordsTheAge() throws Exception {
        signIn("u2", false, null);
        List<String> order = AppSDK.getInstance().getLoginConfig().getLoginOrderConfig();
        // With this extra entry in the login order, a login with an age posts packageName,
        // uniqueId and age to /realname/record. A true answer sends real-name-success with tag 0.
        // The finally block empties the shared list.
        order.add("app-vivo");
        try {
            answer("true");
            send("{\"action\":\"native-user-login\",\"extra\":{\"age\":20}}");
            assertEquals(0, awaitGameAction("real-name-success").tag);
            RecordedRequest request = request();
            assertEquals("/realname/record", request.getPath());
            assertEquals("{\"packageName\":\"com.hortor.yyds\",\"uniqueId\":\"u2\",\"age\":20}", request.getBody().readUtf8());
            server.shutdown();
            send("{\"action\":\"native-user-login\",\"extra\":{\"age\":20}}");
            // With the server gone, the failure shows only as a toast, so the test polls for it.
            waitUntil(() -> "获取实名信息失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            order.clear();
        }
    }

    @Test
    public void heartBeatSchedulesTheNextBeatOnceAndStops() throws Exception {
        signIn("u3", true, "19900101");
        // Two starts, two answers: both starts send a request, but between them they must schedule
        // only one next beat.
        answer("{\"delay\":5}");
        answer("{\"delay\":5}");
        send("{\"action\":\"native-start-heart-beat\"}");
        send("{\"action\":\"native-start-heart-beat\"}");
        Map<String, Object> body = JSON.parseObject(request().getBody().readUtf8());
        assertEquals(true, body.get("isRealName"));
        assertEquals("19900101", body.get("birthday"));
        assertEquals("hortor", body.get("currentChannel"));
        // The body carries the sign-in fields and the channel, but no timestamp.
        assertFalse(body.containsKey("timestamp"));
        request();
        // The sleep lets both HTTP answers arrive; idle then runs their callbacks, which schedule
        // the next beat delay seconds ahead.
        Thread.sleep(300);
        idle();
        answer("{\"delay\":5}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        request();
        // Five seconds of looper time brought exactly one beat, so the two answers did not start
        // two chains.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        idle();
        // After a stop, ten seconds of looper time bring no further beat.
        AppSDK.getInstance().sendActionFromNative(new Action("native-stop-heart-beat", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // a logout while a beat is in flight: its late answer posts no next beat
        server.enqueue(new MockResponse().setBody(String.format(OK, "{\"delay\":5}")).setHeadersDelay(200, TimeUnit.MILLISECONDS));
        // The 200 ms header delay keeps the beat in flight while the logout is sent; after it
        // lands and ten seconds pass, no request follows.
        send("{\"action\":\"native-start-heart-beat\"}");
        request();
        send("{\"action\":\"native-user-logout\"}");
        Thread.sleep(1000);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void heartBeatAlertShowsTheDialog() throws Exception {
        signIn("u3", false, null);
        // An alertInfo with buttonTp 1 in the beat answer shows the dialog with two buttons. Over
        // 120 s of looper time no second beat is sent, so the server sees one request.
        answer("{\"alertInfo\":{\"title\":\"t\",\"msg\":\"m\",\"buttonTp\":1}}");
        send("{\"action\":\"native-start-heart-beat\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("m", ((TextView) dialog.findViewById(R.id.descText)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.twoBtnView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void heartBeatErrors() throws Exception {
        send("{\"action\":\"native-start-heart-beat\"}");
        // Without a sign-in the start is refused locally with 10048.
        assertEquals(10048, gameAction("native-start-heart-beat").meta.errCode);
        signIn("u3", true, "19900101");
        // Paired in order with the queued answers: null data gives 10054, the meta error 10107,
        // and the shut server 10053.
        int[] codes = {10054, 10107, 10053};
        answer("null");
        answerError(9);
        for (int code : codes) {
            game.clear();
            if (code == 10053) {
                server.shutdown();
            }
            send("{\"action\":\"native-start-heart-beat\"}");
            assertEquals(code, awaitGameAction("native-start-heart-beat").meta.errCode);
        }
    }

    private Dialog showAlert(int buttonTp, int from) {
        AlertInfo info = new AlertInfo();
        info.setTitle("title");
        info.setMsg("message");
        info.setButtonTp(buttonTp);
        info.setFrom(from);
        Map<String, Object> extra = new HashMap<>();
        extra.put("alertInfo", info);
        AppSDK.getInstance().sendActionFromNative(new Action("native-shwo-anti-addiction-dialog", 1, extra));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void antiAddictionDialogButtons() {
        SDKBridge.addNativeAction("game_addiction_quit", native1::add);
        // buttonTp 0 shows one button; OK sends game_addiction_quit with 10071 and closes the
        // dialog.
        Dialog dialog = showAlert(0, 0);
        assertEquals("title", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.twoBtnView).getVisibility());
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals(10071, native1.get(0).meta.errCode);
        assertFalse(dialog.isShowing());

        SDKBridge.addNativeAction("game_addiction_switch_account", native1::add);
        // buttonTp 1 hides the one-button view; switch account sends 10072.
        dialog = showAlert(1, 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.oneBtnView).getVisibility());
        dialog.findViewById(R.id.switchAcount).performClick();
        assertEquals(10072, native1.get(1).meta.errCode);

        SDKBridge.addNativeAction("native-pay-real-auth-reply", native1::add);
        // buttonTp 2 with from 1: OK sends the pay auth reply with 10091 and opens the auth dialog
        // on top.
        dialog = showAlert(2, 1);
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals(10091, native1.get(native1.size() - 1).meta.errCode);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, auth);
        assertNotNull(auth.findViewById(R.id.submit));
    }

    @Test
    public void requestsCarryTheServersCookies() throws Exception {
        signIn("u1", false, null);
        // The first answer sets a cookie, so the second login's request sends it back while the
        // first sent none.
        server.enqueue(new MockResponse().setBody(String.format(OK, "{}")).addHeader("Set-Cookie", "session=abc; Path=/"));
        answer("{}");
        send("{\"action\":\"native-user-login\"}");
        awaitGameAction("native-addiction-config");
        send("{\"action\":\"native-user-login\"}");
        assertNull(request().getHeader("Cookie"));
        assertEquals("session=abc", request().getHeader("Cookie"));
    }

    @Test
    public void idCardRules() {
        // Validation accepts a lowercase check character. It rejects a wrong check character, the
        // 30 February date, a birthday tomorrow, 19 characters and null.
        assertTrue(IDCard.IDCardValidate(ADULT_ID));
        assertTrue(IDCard.IDCardValidate(ADULT_ID.toLowerCase()));
        assertFalse(IDCard.IDCardValidate("110105194912310021"));
        assertFalse(IDCard.IDCardValidate("110105194902300028"));
        assertFalse(IDCard.IDCardValidate(idBornOn(LocalDate.now().plusDays(1))));
        assertFalse(IDCard.IDCardValidate("11010519491231002XX"));
        assertFalse(IDCard.IDCardValidate(null));
        // An ID born exactly 18 years ago gives age 18 and one born a day later gives 17, so only
        // whole years reached by today count. An unparseable date yields 0.
        LocalDate birthday = LocalDate.now().minusYears(18);
        String id = idBornOn(birthday);
        assertEquals(birthday.format(DateTimeFormatter.BASIC_ISO_DATE), Utils.getBirthDay(id));
        assertEquals(18, Utils.getAgeByFormat(Utils.getBirthDay(id), "yyyyMMdd"));
        assertEquals(17, Utils.getAgeByFormat(idBornOn(birthday.plusDays(1)).substring(6, 14), "yyyyMMdd"));
        assertEquals(0, Utils.getAgeByFormat("bad", "yyyyMMdd"));
    }
}
