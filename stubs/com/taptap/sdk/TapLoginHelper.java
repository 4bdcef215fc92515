package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for TapTap's login SDK (a sign-in service, not rebuilt). A login answers later, on the
 * main thread, through the registered callback: an error saying TapTap is not available, unless a
 * test's own call has set an account (or a cancel) with answerForTest.
 */
public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    private static TapLoginResultCallback loginCallback;
    private static Profile currentProfile;
    private static Profile testProfile;
    private static AccessToken testToken;
    private static boolean testCancel;

    public static void init(Context context, String clientId) {
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        TapLoginResultCallback callback = loginCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testCancel) {
                callback.onLoginCancel();
            } else if (testProfile == null) {
                callback.onLoginError(new AccountGlobalError("TapTap is not available on this device"));
            } else {
                currentProfile = testProfile;
                callback.onLoginSuccess(testToken);
            }
        });
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentProfile = null;
    }

    /** For tests only: what the next logins answer. */
    public static void answerForTest(Profile profile, AccessToken token, boolean cancel) {
        testProfile = profile;
        testToken = token;
        testCancel = cancel;
    }
}
