/*
 * Shows a non-cancelable anti-addiction alert whose title, message and button layout come from an
 * AlertInfo, and turns each button press into replies about the Action that raised it. The
 * constructor stores the Action and the AlertInfo. onCreate inflates the layout, shows or hides
 * the close button from the action's isHiddenClose extra, picks the one-button or two-button bar,
 * and wires all four buttons to one shared listener. The listener sends an error reply through
 * RealNameActionResponse. It then either notifies the native side when the alert came from payment
 * (from == 1), or, for three of the four buttons, exits the process when the SDK config sets
 * isExitGame, and finally dismisses.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;

public class AntiAddictionDialog extends Dialog {
    //非节假日时间段内
    public static final int DIALOG_TYPE_NON_HOLIDAY_HOURS = 10006;
    //未实名认证
    public static final int DIALOG_TYPE_NO_AUTH = 10004;
    //实名认证属于未成年并且是22-8点区间弹出
    public static final int DIALOG_TYPE_UNDER_AGE_22_8 = 10005;
    //节假日时间段的弹窗
    public static final int DIALOG_TYPE_HOLIDAY_HOURS= 10007;
    public static final int DIALOG_TYPE_PAY_REAL_NAME = 10054;
    public static final int DIALOG_TYPE_PAY_UNDER_EIGHT = 10055;
    public static final int DIALOG_TYPE_PAY_8_16 = 10056;
    public static final int DIALOG_TYPE_PAY_16_18 = 10057;
    public static final int DIALOG_TYPE_PAY_8_16_OVER_200 = 10059;
    public static final int DIALOG_TYPE_PAY_16_18_OVER_400 = 10060;




    private View twoBtnView;
    private View oneBtnView;
    private TextView exitGame;
    private TextView switchAcount;
    private ImageView closeBtn;
    private TextView descText;
    private TextView titleText;
    private TextView okBtn;
    /**
     * Set once by the constructor; the game-side error replies are skipped when it is null.
     */
    private Action currentAction = null;
    /**
     * Decides the layout (button type, title, message) and, through getFrom(), whether a press
     * reports to the native payment flow instead of possibly exiting the process.
     */
    private AlertInfo alertInfo = null;
    /**
     * One listener serves all four buttons and branches on the clicked view's id; every branch
     * ends in dismiss().
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.exitGame) {
                if (currentAction != null) {
                    // Exit replies to the game with code 10071 under game_addiction_quit, the same
                    // code the OK and close buttons send.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit", currentAction.getTag(), 10071, StrUtils.getString(10071));
                    // from == 1: the alert was raised from the native payment flow
                    if(alertInfo != null && alertInfo.getFrom() == 1){
                        // For payment-originated alerts the exit button sends 10071 to the native
                        // payment reply channel, whereas OK, switch and close send 10091.
                        RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10071, StrUtils.getString(10071));
                    } else {
                        // isExitGame decides whether closing a non-payment alert ends the process;
                        // System.exit(0) does not return, so the dismiss() below only runs when
                        // the flag is false.
                        if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                            System.exit(0);
                        }
                    }
                }
                dismiss();
            } else if (view.getId() == R.id.okBtn) {
                if (currentAction != null) {
                    // The game reply goes out before the native branch, so a payment-originated OK
                    // produces both a game-side quit error and the native messages.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit", currentAction.getTag(), 10071, StrUtils.getString(10071));
                }
                if(alertInfo != null && alertInfo.getFrom() == 1){
                    HashMap<String,Object> data = new HashMap<>();
                    data.put("isHiddenClose",false);
                    // Asks native to open the real-name auth screen with its close button visible
                    // (isHiddenClose false), then replies to the pending payment check with error
                    // 10091.
                    RealNameActionResponse.getInstance().replyActionToNative("native-show-real-name-auth",0,data);
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        System.exit(0);
                    }
                }
                dismiss();
            } else if (view.getId() == R.id.switchAcount) {
                if (currentAction != null) {
                    // Switch account reports 10072 and never exits the process, even when
                    // isExitGame is set.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_switch_account", currentAction.getTag(), 10072, StrUtils.getString(10072));
                }
                if(alertInfo != null && alertInfo.getFrom() == 1){
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                }
                dismiss();
            } else if(view.getId() == R.id.closeBtn){
                // Close behaves like OK, except that for payment alerts it does not ask native to
                // reopen the auth screen.
                if (currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit", currentAction.getTag(), 10071, StrUtils.getString(10071));
                }
                if(alertInfo != null && alertInfo.getFrom() == 1){
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        System.exit(0);
                    }
                }
                dismiss();
            }
        }
    };

    public AntiAddictionDialog(Action action, AlertInfo alertInfo) {
        // Uses the SDK's current activity context, so that activity must exist before
        // construction; with setCancelable(false), neither the back key nor an outside tap
        // dismisses the dialog, which leaves the buttons as the only way out.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme_Black);
        setCancelable(false);
        this.alertInfo = alertInfo;
        this.currentAction = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_anti_addiction);
        closeBtn = findViewById(R.id.closeBtn);
        twoBtnView = findViewById(R.id.twoBtnView);
        oneBtnView = findViewById(R.id.oneBtnView);
        titleText = findViewById(R.id.titleText);
        // The two-button views are looked up inside twoBtnView and okBtn inside oneBtnView, so the
        // layout must nest them there.
        switchAcount = twoBtnView.findViewById(R.id.switchAcount);
        exitGame = twoBtnView.findViewById(R.id.exitGame);
        okBtn = oneBtnView.findViewById(R.id.okBtn);
        // Without an action the close button keeps the visibility given in the layout; otherwise
        // the isHiddenClose extra, defaulting to false, decides it.
        if (currentAction != null) {
            boolean isHiddenClose = SafeMap.transformTo(currentAction.extra, "isHiddenClose", false);
            if (isHiddenClose) {
                closeBtn.setVisibility(View.GONE);
            }else {
                closeBtn.setVisibility(View.VISIBLE);
            }
        }
        descText = findViewById(R.id.descText);
        if(alertInfo != null) {
            // button types 0 and 2 show the single-button bar, 1 shows two buttons
            switch (alertInfo.getButtonTp()) {
                // A button type outside 0–2 leaves both bars as the layout defines them and sets
                // no title or message from the AlertInfo.
                case 0:
                case 2:
                    twoBtnView.setVisibility(View.GONE);
                    oneBtnView.setVisibility(View.VISIBLE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                    break;
                case 1:
                    twoBtnView.setVisibility(View.VISIBLE);
                    oneBtnView.setVisibility(View.GONE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                    break;
            }
        }
        // Listeners go on all four buttons whichever bar is visible; views set to GONE receive no
        // touches.
        exitGame.setOnClickListener(clickListener);
        switchAcount.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
    }

}
