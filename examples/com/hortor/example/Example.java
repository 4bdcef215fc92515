/*
 * Runs the SDK from a script, with no screen or game engine. main puts the script path in a system
 * property and runs the single JUnit test, which reads the whole script before anything starts, so
 * a bad path fails before the activity is built. The test builds the activity, writes the user
 * records and then handles each script line. A line either edits or clicks a view in the tracked
 * dialog, or goes to the bridge, and settle runs after each one. settle is the one place that
 * advances the main looper and reports new toasts, dialogs and started activities, and it keeps
 * shownDialog and shownToasts between calls so each is printed once.
 */
package com.hortor.example;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hortor.yyds.R;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.stubs.GameServer;
import com.unity3d.player.SDKBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric: starts the app with the game server's stand-in, stores
 * the signed-in user as the sign-in plugin would, sends each line of the message file through
 * SDKBridge.receiveMsgFromHSDK and prints every message that reaches UnityPlayer.UnitySendMessage,
 * with the toasts, dialogs and pages the player would see. In the file, a line is one JSON action;
 * "type VIEW TEXT" and "tap VIEW" act on the dialog on screen; lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Set once the activity is built; dialogView and settle use it to resolve view ids and to read
     * started intents.
     */
    private UnityPlayerActivity activity;
    /**
     * The dialog last reported as showing; while it is null, every type or tap line reports that
     * no view is on screen.
     */
    private Dialog shownDialog;
    /**
     * Toast count already printed; if two toasts appear during one settle, only the latest one's
     * text is printed.
     */
    private int shownToasts;

    public static void main(String[] args) {
        // run reads the path back from this property because JUnit creates the test class itself
        // and passes it no arguments; an empty args array throws before any test runs.
        System.setProperty("example.messages", args[0]);
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 when the test passed and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.messages")));
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port of the platform_server address from resources, so the
        // SDK's requests reach it; Uri.getPort gives -1 when the address names no port.
        GameServer server = new GameServer(Uri.parse(app.getString(R.string.platform_server)).getPort());
        // Set before the activity is built, so messages sent while the activity starts up are
        // printed too.
        UnityPlayer.gameSide = (gameObject, method, message) -> System.out.println("game <- " + message);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs the startup work the activity queued and reports anything it shows, before the user
        // records are written.
        settle();
        signIn();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            // Splitting into at most three parts keeps spaces inside typed text: "type name hello
            // world" gives words[2] = "hello world".
            String[] words = line.split(" ", 3);
            View view = words.length > 1 ? dialogView(words[1]) : null;
            // type needs exactly three words and a text view, and tap exactly two words and any
            // view; anything else with those verbs falls through to the no-view message.
            if (words[0].equals("type") && words.length == 3 && view instanceof TextView) {
                ((TextView) view).setText(words[2]);
            } else if (words[0].equals("tap") && words.length == 2 && view != null) {
                view.performClick();
            } else if (words[0].equals("type") || words[0].equals("tap")) {
                System.out.println("[no view " + words[1] + " on screen]");
            } else {
                // Any line whose first word is neither type nor tap is passed on whole as one JSON
                // action.
                SDKBridge.receiveMsgFromHSDK(line);
            }
            // Settling after every line lets the replies, toasts and dialogs that the line caused
            // print under it.
            settle();
        }
        // Stopped only after the last line's settle, so answers to the final line can still
        // arrive.
        server.stop();
    }

    /**
     * All three records share one unique id; this runs after the first settle and before any
     * script line.
     */
    private void signIn() {
        UserInfo user = new UserInfo();
        user.setUniqueId("example-user");
        user.setNickName("Player");
        CombSdkInfo info = new CombSdkInfo();
        info.setUniqueId("example-user");
        EnvCombSdkInfo lastInfo = new EnvCombSdkInfo();
        lastInfo.setUniqueId("example-user");
        Utils.setObjectByKey("userinfo", user);
        Utils.setObjectByKey("sdk_info", info);
        Utils.setObjectByKey("sdk_last_info", lastInfo);
    }

    /**
     * The name is looked up as an id resource of the app's package, and only the tracked dialog is
     * searched, so views of the activity itself can't be typed into or tapped.
     */
    private View dialogView(String name) {
        return shownDialog == null ? null
                : shownDialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Lets the main thread and the network run for a while, printing what the player sees. */
    private void settle() throws InterruptedException {
        // 40 rounds of 25 ms give about one second per settle; the sleeps let network threads post
        // their answers to the main looper, and the next idle runs them.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = null;
        // Ends with the last dialog in the list that is still showing, so one dialog is tracked
        // even when several are open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.isShowing() ? shown : dialog;
        }
        // Checked before a new dialog is taken up, so if one dialog closes and another opens
        // during the same settle, both are printed.
        if (shownDialog != null && !shownDialog.isShowing()) {
            System.out.println("[dialog closed]");
            shownDialog = null;
        }
        // A dialog that is still tracked prints nothing, so it is listed once however long it
        // stays open.
        if (dialog != null && dialog != shownDialog) {
            shownDialog = dialog;
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("[dialog] " + String.join(" | ", texts));
        }
        // Drains every activity start recorded since the last call, printing the data URI when
        // there is one, else the action and target package.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("[opens] " + (intent.getData() != null ? intent.getData() : intent.getAction() + " " + intent.getPackage()));
        }
    }

    /**
     * Walks the views depth-first in child order and skips hidden views along with their children;
     * an empty text falls back to the hint, so an empty input field shows its hint.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
