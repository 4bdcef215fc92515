/*
 * Handles the native actions that check for and start an Alipay payment, and answers each one
 * through the action center. registerAction binds the singleton to both action names.
 * onNativeAction answers the support check at once and passes a payment request to handleAliPay.
 * That method validates the order string, runs the blocking PayTask call on a new thread, and maps
 * the returned status to a success reply or to an error code whose text comes from StrUtils. Every
 * outcome after payV2 is also recorded by sendAliPayEvent, which writes a payment log event and,
 * when the action carries extra data, forwards an app-log action.
 */
package com.lanbero.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付的 Action 处理类
 */
public class AliPayActionResponse extends ActionResponse {

    private static final String TAG = "AliPayActionResponse";
    /**
     * Status strings compared with PayResult's result status. The three UNKNOWN values share one
     * error code, and any status not listed here falls to the default branch.
     */
    private static final String PAY_STATUS_OK = "9000";
    private static final String PAY_STATUS_ORDER_FAILED = "4000";
    private static final String PAY_STATUS_REPEAT_REQUEST = "5000";
    private static final String PAY_STATUS_CANCEL = "6001";
    private static final String PAY_STATUS_NET_ERROR = "6002";
    private static final String PAY_STATUS_UNKNOWN_1 = "6004";
    private static final String PAY_STATUS_UNKNOWN_2 = "6006";
    private static final String PAY_STATUS_UNKNOWN_3 = "8000";

    /**
     * Fetches the singleton through the base class and turns any failure into null, so callers
     * such as registerAction get null rather than an exception.
     */
    public static AliPayActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(AliPayActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getInstance catches the SingletonException this constructor may throw.
     */
    public AliPayActionResponse() throws SingletonException {
        super();
    }

    /**
     * Starts one payment from the action's extra map. A null extra produces no reply at all. An
     * empty orderInfo fails at once with 10073, which serves both as the error code and as the
     * StrUtils message key. Otherwise the result arrives later from a background thread, so this
     * method returns before the payment finishes.
     */
    private void handleAliPay(Action action) {
        Map<String, Object> map = action.extra;
        if (map != null) {
            try {
                // A missing orderInfo key becomes an empty string, which the emptiness check below
                // rejects.
                final String orderInfo = SafeMap.transformTo(map, "orderInfo", "");
                if (TextUtils.isEmpty(orderInfo)) {
                    String errMsgStr = StrUtils.getString(10073);
                    sendAliPayEvent("payfail", action, errMsgStr);
                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10073, errMsgStr);
                } else {
                    Runnable runPay = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask is built from the SDK's activity context. payV2 called with
                            // true blocks this worker thread until the payment flow returns its
                            // raw result map.
                            PayTask alipay = new PayTask(AppSDK.getInstance().getActContext());
                            //调用支付接口，获取支付结果
                            Map<String, String> rawResult = alipay.payV2(orderInfo, true);
                            Log.i(TAG, rawResult.toString());

                            // PayResult wraps the raw map; only its result status decides the
                            // branch below.
                            PayResult payResult = new PayResult(rawResult);

                            Log.i(TAG, "resultInfo: " + payResult.getResult());// 同步返回需要验证的信息
                            String status = payResult.getResultStatus();
                            Log.d(TAG, "resultStatus = " + status);
                            // Each failing branch sends the same pair: a payfail log event and a
                            // reply on native-alipay-reply, with the reply code doubling as the
                            // StrUtils message key.
                            switch (status) {
                                case PAY_STATUS_OK: {
                                    sendAliPayEvent("paysuccess", action, null);
                                    // Success is the only case that answers twice: first the
                                    // alipay reply, then a separate native-pay-finish reply for
                                    // the same tag.
                                    replyActionNativeSuccess("native-alipay-reply", action.getTag());
                                    // 同时发送支付完成事件
                                    replyActionNativeSuccess("native-pay-finish", action.getTag(), null);
                                    break;
                                }
                                case PAY_STATUS_ORDER_FAILED: {
                                    String errMsgStr = StrUtils.getString(10076);
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10076, errMsgStr);
                                    break;
                                }
                                case PAY_STATUS_CANCEL: {
                                    String errMsgStr = StrUtils.getString(10074);
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10074, errMsgStr);
                                    break;
                                }
                                case PAY_STATUS_NET_ERROR: {
                                    String errMsgStr = StrUtils.getString(10075);
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10075, errMsgStr);
                                    break;
                                }
                                case PAY_STATUS_REPEAT_REQUEST: {
                                    String errMsgStr = StrUtils.getString(10077);
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10077, errMsgStr);
                                    break;
                                }
                                // Three status values collapse into code 10078, so the reply alone
                                // does not tell them apart.
                                case PAY_STATUS_UNKNOWN_1:
                                case PAY_STATUS_UNKNOWN_2:
                                case PAY_STATUS_UNKNOWN_3: {
                                    String errMsgStr = StrUtils.getString(10078);
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10078, errMsgStr);
                                    break;
                                }
                                default:
                                    String errMsgStr = StrUtils.getString(10079);
                                    // The raw status is appended so that unlisted codes stay
                                    // visible. For a status of 7000, the message becomes the 10079
                                    // text followed by the separator, the label and 7000.
                                    errMsgStr += "| 支付宝错误代码" + status;
                                    sendAliPayEvent("payfail", action, errMsgStr);
                                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10079, errMsgStr);
                                    break;
                            }

                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(runPay);
                    // Each request gets its own thread and PayTask, and this call returns
                    // immediately.
                    payThread.start();
                }
            } catch (Exception e) {
                // Covers only failures while reading the map and starting the thread. Anything
                // thrown inside run happens on the worker thread and does not reach this handler.
                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10080, StrUtils.getString(10080));
            }
        }
    }


    @Override
    public void registerAction() {
        // The same singleton handles both action names; onNativeAction tells them apart by action
        // name.
        AliPayActionResponse response = AliPayActionResponse.getInstance();
        ActionCenter.getInstance().addAction("native-alipay-support-req", response);
        ActionCenter.getInstance().addAction("native-alipay-req", response);
    }

    @Override
    public void onAction(Action action) {
        // No cases are handled here, so every non-native action is ignored.
        switch (action.action) {
            default:
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        // Action names other than the two registered ones fall through without a reply.
        switch (action.action) {
            case "native-alipay-support-req": {
                // The support check answers success with 0 without consulting the payment SDK.
                replyActionNativeSuccess("native-alipay-support-reply", 0);
                break;
            }
            case "native-alipay-req": {
                handleAliPay(action);
                break;
            }
        }
    }

    /**
     * 上报支付宝支付事件
     */
    private void sendAliPayEvent(String payState, Action action, String payCallback) {
        // Logs a payment outcome under sdk_c_pay with pay_type aliPay. When the action has extra
        // data, it also adds the order ID and amount, defaulting to an empty string and 0, and
        // sends a native-action-applog action whose state is true only for paysuccess.
        // pay_callback is added only when non-empty, so the success path, which passes null, has
        // none.
        HashMap<String, Object> evtMap = new HashMap<>();
        evtMap.put("pay_state", payState);

        if (action != null && action.extra != null) {
            String orderId = SafeMap.transformTo(action.extra, "orderId", "");
            int money = SafeMap.transformTo(action.extra, "money", 0);
            evtMap.put("order_id", orderId);
            evtMap.put("pay_amount", money);

            HashMap<String, Object> extra = new HashMap<>();
            extra.put("money", money);
            extra.put("type", "aliPay");
            extra.put("state", payState.equals("paysuccess"));
            extra.put("orderId", orderId);
            extra.put("eventType", 2);
            Action evt = new Action("native-action-applog", 1, extra);
            replyActionToNative(evt);
        }
        evtMap.put("pay_type", "aliPay");
        if (!TextUtils.isEmpty(payCallback)) {
            evtMap.put("pay_callback", payCallback);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", evtMap, null);
    }
}
