/*
 * Collects a name and ID number, checks them locally, stops under-age users with an
 * AntiAddictionDialog, and otherwise posts the data to the verification API and records the
 * result. The constructor reads isHiddenClose from the action's extra and keeps the action.
 * onCreate binds the views, sets the close button's visibility, and attaches the click listener, a
 * text watcher on the ID field and a double-tap detector on the root layout. Submitting sends
 * show_loading, and every exit path of the submit branch sends hide_loading through hideLoading,
 * either at once or after 3 seconds. On success the stored sdk_info and sdk_last_info records are
 * updated, the action is answered with the stored user info, and native is told that verification
 * succeeded and to start the heartbeat.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.IDCard;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.realname.request.VerificationApi;

import java.util.HashMap;
import java.util.Map;

public class RealNameAuthDialog extends Dialog {
    private static final String TAG = "RealNameAuthDialog";
    /**
     * Read once in the constructor, defaulting to false, and applied to the close button in
     * onCreate.
     */
    private boolean isHiddenClose;
    private ImageView closeBtn;
    private TextView descText;
    private EditText inputName;
    private EditText inputId;
    private Button submit;
    private LinearLayout total;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.closeBtn) {
                // Close fails the pending action with 10017 and dismisses without any validation
                // or loading overlay.
                RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10017, StrUtils.getString(10017));
                dismiss();
            } else if (view.getId() == R.id.submit) {
                // The loading overlay is requested before any validation, which is why each early
                // return below must call hideLoading.
                HashMap<String,Object> data = new HashMap<>();
                data.put("title","认证中...");
                Action action = new Action("show_loading",1,data);
                AppSDK.getInstance().sendActionFromNative(action);
                String name = inputName.getText().toString();
                if (name.length() == 0) {
                    // Validation failures hide the loading after a 3-second delay, while the red
                    // border and the toast appear at once.
                    hideLoading(true);
                    inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                    Utils.showToast("请输入姓名");
                    return;
                }
                // Resetting to the normal stroke clears a red mark left by an earlier failed
                // attempt.
                inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                String id = inputId.getText().toString();
                // fixed test ID number skips validation
                if ("111111201001011111".equals(id)) {
                    inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                } else {
                    if (!IDCard.IDCardValidate(id)) {
                        hideLoading(true);
                        inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                        Utils.showToast("身份证号码无效,请检查是否正确输入");
                        return;
                    }
                    inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                }
                // The birth date is taken from the ID number as yyyyMMdd and turned into an age;
                // the test is strictly less-than, so with AddictionAge set to 16, an age of 15 is
                // rejected and an age of 16 passes.
                String birthDay = Utils.getBirthDay(id);
                long age = Utils.getAgeByFormat(birthDay,"yyyyMMdd");
                if (age < AppSDK.getInstance().getAppSDKConfig().AddictionAge){
                    hideLoading(false);
                    // The under-age alert is built on the UI thread with button type 0 (single OK
                    // bar) and isHiddenClose true, so OK is the only button left; this branch
                    // neither dismisses the auth dialog nor replies to currentAction.
                    AppSDK.getInstance().actContext.runOnUiThread(() -> {
                        AlertInfo alertInfo = new AlertInfo();
                        alertInfo.setButtonTp(0);
                        alertInfo.setTitle("防沉迷提醒");
                        alertInfo.setMsg("亲爱的玩家您好，您的年龄尚未达到有关部门颁布的游戏适龄标准，因此暂时无法游玩，感谢您的关注！");
                        HashMap<String,Object> extra = new HashMap<>();
                        extra.put("isHiddenClose",true);
                        Action showAuthAction = new Action("real_name_show_auth", 1, extra);
                        AntiAddictionDialog antiAddictionDialog = new AntiAddictionDialog(showAuthAction, alertInfo);
                        antiAddictionDialog.show();
                    });

                    return;
                }
                // Both stored records must exist: sdk_last_info supplies the uniqueId sent to the
                // server, and both records are rewritten after a successful check.
                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                if (combSdkInfo != null && envCombSdkInfo != null) {

                    Map<String, Object> realNameInfo = new HashMap<>();
                    realNameInfo.put("gameId",AppSDK.getInstance().getAppSDKConfig().GameID);
                    realNameInfo.put("gameTp",AppSDK.getInstance().getAppSDKConfig().GameTp);
                    realNameInfo.put("uniqueId",envCombSdkInfo.getUniqueId());
                    realNameInfo.put("name", name);
                    realNameInfo.put("idCard", id);
                    // The request body is a JSON object with the keys gameId, gameTp, uniqueId,
                    // name and idCard.
                    String jsonData = Utils.mapToJson(realNameInfo);

                    Log.d(TAG, "verify uniqueId=" + envCombSdkInfo.getUniqueId());
                    EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new VerificationApi()).json(jsonData).request(new OnHttpListener<HttpData<String>>() {
                        @Override
                        public void onSucceed(HttpData<String> data) {
                            hideLoading(false);
                            // A null body, missing meta or non-zero errCode counts as failure: a
                            // toast and error 10049, and the dialog stays open for another
                            // attempt.
                            if (data == null || data.getMeta() == null || data.getMeta().getErrCode() != 0) {
                                Utils.showToast("实名认证失败,请稍后重试");
                                RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10049, StrUtils.getString(10049));
                            } else {
                                // The birth date is derived again from the captured id and saved
                                // with the real-name flag into both records, so later reads of
                                // sdk_info and sdk_last_info show the user as verified.
                                String birth = Utils.getBirthDay(id);
                                combSdkInfo.setBirthday(birth);
                                combSdkInfo.setRealName(true);
                                Utils.setObjectByKey("sdk_info",combSdkInfo);

                                envCombSdkInfo.setBirthday(birth);
                                envCombSdkInfo.setRealName(true);
                                Utils.setObjectByKey("sdk_last_info",envCombSdkInfo);

                                if (currentAction != null) {
                                    UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                    // The action is answered with the stored userinfo record
                                    // converted to a map, not with the submitted name and ID.
                                    RealNameActionResponse.getInstance().replyAction(currentAction.action, currentAction.getTag(), Utils.objectToMap(userInfo));
                                }
                                Utils.showToast("实名认证成功");
                                // Native first hears real-name-success, then
                                // native-start-heart-beat, and only then is the dialog dismissed.
                                RealNameActionResponse.getInstance().replyActionToNative(new Action("real-name-success",0));
                                RealNameActionResponse.getInstance().replyActionToNative(new Action("native-start-heart-beat",0));
                                dismiss();
                            }

                        }

                        @Override
                        public void onFail(Exception e) {
                            // A network failure answers with 10050 and leaves the dialog open.
                            hideLoading(false);
                            if(currentAction != null){
                                RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10050, StrUtils.getString(10050));
                            }

                        }
                    });
                } else {
                    // If either stored record is missing, the action is answered with 10048 and
                    // the server is never contacted.
                    hideLoading(false);
                    if(currentAction != null){
                        RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10048, StrUtils.getString(10048));
                    }
                }
            }
        }
    };
    private Action currentAction;

    /**
     * Sends hide_loading through the SDK either at once or after 3000 ms; the no-argument Handler
     * binds to the calling thread's Looper, so a delayed call must come from a thread that has
     * one, such as the UI thread.
     */
    public void hideLoading(boolean needDelay){
        if(needDelay){
            // 延时3000毫秒后执行代码
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Action action = new Action("hide_loading",1,null);
                    AppSDK.getInstance().sendActionFromNative(action);
                }
            }, 3000L);
        }
        else {
            Action action = new Action("hide_loading",1,null);
            AppSDK.getInstance().sendActionFromNative(action);
        }
    }
    public RealNameAuthDialog(Action curAction) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        setCancelable(false);
        // curAction must not be null, since its extra is read here; isHiddenClose defaults to
        // false when the key is absent.
        isHiddenClose = SafeMap.transformTo(curAction.extra, "isHiddenClose", false);
        currentAction = curAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth);
        closeBtn = findViewById(R.id.closeBtn);

        descText = findViewById(R.id.textView);
        inputName = findViewById(R.id.inputName);
        inputId = findViewById(R.id.inputId);
        submit = findViewById(R.id.submit);
        total = findViewById(R.id.total);

        closeBtn.setOnClickListener(clickListener);

        if (isHiddenClose) {
            closeBtn.setVisibility(View.GONE);
        }else {
            closeBtn.setVisibility(View.VISIBLE);
        }
        submit.setOnClickListener(clickListener);
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the ID field resets its background to the plain button_border
                // drawable, which clears a red error mark.
                inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Touches on the root layout are copied, moved to raw screen coordinates and fed to the
        // detector; detector is assigned below, and touches can only arrive after onCreate
        // returns.
        total.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MotionEvent ev = MotionEvent.obtain(motionEvent);
                ev.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                return detector.onTouchEvent(ev);
            }
        });
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return false;
            }

            // double tap copies the stored unique id, if any, to the clipboard
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // Reads sdk_info at tap time, so the copied id comes from the latest stored
                // record.
                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                if (combSdkInfo != null) {
                    String uniqueId = String.valueOf(combSdkInfo.getUniqueId());
                    Utils.copyStr(AppSDK.getInstance().getActContext(), uniqueId);
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Created in onCreate after the touch listener is installed; that listener reads this field on
     * every touch.
     */
    private GestureDetector detector;
}
