/*
 * Drives the TapTap actions through the base class's send and idle helpers and checks the replies
 * collected in game: moment callbacks, login answers, the stored user after logout, the app-page
 * link and sharing. TapLoginHelper keeps its canned answer and signed-in profile in static fields,
 * so resetTapTap clears both after each test; without it one test's login would carry into the
 * next. Tests that need the app on the device register resolve entries through Robolectric's
 * package manager shadow, and they read started intents back from the activity shadow in start
 * order.
 */
package com.lanbero.taptap;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taptap.share.TapTapShareBuilder;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.Utils;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.unity3d.player.SDKBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TapTapTest extends AppTestBase {
    @After
    public void resetTapTap() {
        TapLoginHelper.answerForTest(null, null, false);
        TapLoginHelper.logout();
    }

    /**
     * Splices extra into the request as raw JSON, so the argument must itself be JSON text such as
     * "{}". It returns the errCode of the share-to-taptap reply that gameAction finds.
     */
    private int share(String extra) {
        send("{\"action\":\"share-to-taptap\",\"extra\":" + extra + "}");
        return gameAction("share-to-taptap").meta.errCode;
    }

    private void installTapTap(boolean canShare) {
        Intent app = new Intent().setPackage("com.taptap");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage("com.taptap").setType("image/*");
        for (Intent intent : canShare ? Arrays.asList(app, send) : Arrays.asList(app)) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.taptap";
            info.activityInfo.name = "com.taptap.Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    @Test
    public void gameInitWiresMomentsToTheGame() {
        // Clears any callback left by an earlier init. The first phase then shows that an empty
        // client id wires nothing, because the dynamic action sends no game message.
        TapMoment.setCallback(null);
        AppSDK.getInstance().getAppSDKConfig().TapTapClientID = "";
        send("{\"action\":\"native-game-init\"}");
        send("{\"action\":\"taptap-dynamic-action\",\"extra\":{\"dynamic\":\"open_dynamic\"}}");
        assertTrue(game.isEmpty());

        AppSDK.getInstance().getAppSDKConfig().TapTapClientID = "client";
        send("{\"action\":\"native-game-init\"}");
        for (String dynamic : new String[]{"open_dynamic", "request_dynamic", "close_dynamic_scene", "other"}) {
            send("{\"action\":\"taptap-dynamic-action\",\"extra\":{\"dynamic\":\"" + dynamic + "\"}}");
        }
        send("{\"action\":\"taptap-dynamic-action\",\"extra\":{\"dynamic\":\"entre_dynamic_scene\",\"scene_id\":\"s1\"}}");
        // Five dynamic actions give four messages: "other" reaches no moment call, so only open,
        // request, close and the scene entry get to the game.
        assertEquals(4, game.size());
        assertEquals("taptap-callback-action", game.get(0).action);
        assertEquals(TapMoment.CODE_OPEN, game.get(0).extra.get("code"));
        assertEquals(TapMoment.CODE_NOTIFICATION, game.get(1).extra.get("code"));
        assertEquals(TapMoment.CODE_CLOSE, game.get(2).extra.get("code"));
        // directlyOpen builds this message as "open " + page + " " + the extras map, so the
        // scene_id from the request shows as {scene_id=s1}.
        assertEquals("open tap://moment/scene/ {scene_id=s1}", game.get(3).extra.get("msg"));
    }

    @Test
    public void loginCodeAnswersOnePendingRequestAtATime() throws Exception {
        String request = "{\"action\":\"native-req-action-tap-login-code\"}";
        // Both requests go in before the looper idles, so one arrives while a login is still
        // pending. That one is refused with 10070. After the next idle, the pending login fails
        // with -103, and the login error's description becomes errMsg.
        SDKBridge.receiveMsgFromHSDK(request);
        SDKBridge.receiveMsgFromHSDK(request);
        idle();
        assertEquals(10070, game.get(0).meta.errCode);
        idle();
        assertEquals(-103, game.get(1).meta.errCode);
        assertEquals("TapTap is not available on this device", game.get(1).meta.errMsg);

        // A cancelled login answers -102.
        TapLoginHelper.answerForTest(null, null, true);
        send(request);
        idle();
        assertEquals(-102, game.get(2).meta.errCode);

        // On success, the token's access_token and mac_key and the profile's name are copied into
        // the reply's extra.
        TapLoginHelper.answerForTest(new Profile("player"), new AccessToken("token", "mac"), false);
        send(request);
        idle();
        Action success = game.get(3);
        assertEquals(0, success.meta.errCode);
        assertEquals("token", success.extra.get("taptapAccessToken"));
        assertEquals("mac", success.extra.get("taptapMacKey"));
        assertEquals("player", success.extra.get("userName"));
    }

    @Test
    public void tapInfoClearsTheStoredUserOnceLoggedOut() {
        TapLoginHelper.answerForTest(new Profile("player"), new AccessToken("token", "mac"), false);
        send("{\"action\":\"native-req-action-tap-login-code\"}");
        idle();
        signIn("u1", true, "19900101");
        send("{\"action\":\"sdk-get-tap-info-try-req\"}");
        // After a login and a sign-in, the tap-info request stores the user under sdk_info, which
        // reads back as CombSdkInfo with the signed-in uniqueId.
        assertEquals("u1", Utils.getObjectByKey("sdk_info", com.lanbero.gamesdk.common.beans.CombSdkInfo.class).getUniqueId());
        send("{\"action\":\"user-logout\"}");
        // The game's logout also signs out of TapTap, so no current profile is left.
        assertNull(TapLoginHelper.getCurrentProfile());
        game.clear();
        send("{\"action\":\"sdk-get-tap-info-try-req\"}");
        assertEquals("sdk-get-tap-info-try-reply", game.get(0).action);
        // Once logged out, the same request still replies but leaves both stored keys empty.
        assertEquals("", Utils.getPreString("sdk_info"));
        assertEquals("", Utils.getPreString("sdk_last_info"));
        // TapTapActionResponse stays registered with ActionCenter after the logout.
        assertTrue(ActionCenter.getInstance().getAllCallbacks().contains(TapTapActionResponse.getInstance()));
    }

    @Test
    public void skipTapTapOpensTheAppPage() {
        AppSDK.getInstance().getAppSDKConfig().TapTapAPPID = "123";
        send("{\"action\":\"skip-taptap\"}");
        String uri = shadowOf(activity).getNextStartedActivity().getData().toString();
        // sess_id is checked only by shape, six digits then twelve letters or digits, and not by
        // value.
        assertTrue(uri, uri.matches("taptap://taptap\\.com/app\\?app_id=123&opener=TapSDK&open_feat=toUpdate&open_mch=coop&sess_id=\\d{6}[A-Za-z0-9]{12}"));
    }

    @Test
    public void shareToTapTap() throws Exception {
        AppSDK.getInstance().getAppSDKConfig().TapTapAPPID = "123";
        // A request with no imagePaths gives -98, and a listed file that does not exist gives -97.
        assertEquals(-98, share("{}"));
        assertEquals(-97, share("{\"imagePaths\":[\"/no/such.png\"]}"));
        File image = new File(activity.getFilesDir(), "a.png");
        String paths = "{\"imagePaths\":[\"" + image + "\"],\"title\":\"t\",\"content\":\"c\",\"hashTag\":\"h\",\"groupLabelId\":\"g\"}";

        // Each attempt first writes the image again so that the file exists. The success case
        // below shows that a share can delete it.
        Files.write(image.toPath(), new byte[]{1});
        // With nothing resolving com.taptap, the share fails with -1 and opens the TapTap web page
        // for app id 123 instead.
        assertEquals(-1, share(paths));
        assertEquals("https://m.taptap.cn/app/123/?utm_medium=rep&utm_source=rep_share_sdk_123",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        installTapTap(false);
        Files.write(image.toPath(), new byte[]{1});
        assertEquals(-2, share(paths));
        // Takes any intent the -2 attempt started off the queue, so the next
        // getNextStartedActivity returns the share intent.
        shadowOf(activity).getNextStartedActivity();

        installTapTap(true);
        Files.write(image.toPath(), new byte[]{1});
        assertEquals(0, share(paths));
        assertFalse(image.exists());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("com.taptap", intent.getPackage());
        // EXTRA_TEXT carries JSON with snake_case keys, so groupLabelId "g" arrives as
        // group_label_id.
        JSONObject params = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("t", params.getString("title"));
        assertEquals("g", params.getString("group_label_id"));
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // The image is sent as a content URI under the TapTapShare path, not as a file path.
        assertTrue(uris.get(0).toString().startsWith("content://com.hortor.yyds.fileProvider/TapTapShare/"));
    }

    @Test
    public void shareBuilderRules() {
        TapTapShareBuilder builder = new TapTapShareBuilder();
        assertNull(builder.getAppId());
        assertNull(builder.getFailUrl());
        // A later null appId clears the one set before it instead of being ignored, so getAppId
        // ends as null.
        builder.addAppId("1").addFailUrl("https://fail").addAppId(null);
        assertNull(builder.getAppId());
        assertEquals("https://fail", builder.getFailUrl());
        // Only the fields that are set go into the params string, and "/" is written as "\/" in
        // the JSON.
        assertEquals("{\"fail_url\":\"https:\\/\\/fail\"}", builder.getTapParamsString());
    }
}
