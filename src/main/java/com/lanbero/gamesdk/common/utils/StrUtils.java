/*
 * Maps SDK result codes to user-facing messages, with a fallback for unmapped codes.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The message for each SDK code.
 */
public class StrUtils {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Integer, String> messages = new HashMap<>();

    static {
        messages.put(0, "成功");
        messages.put(10017, "用户关闭了实名认证");
        messages.put(10047, "获取防沉迷配置失败");
        messages.put(10048, "用户未登录");
        messages.put(10049, "实名认证失败");
        messages.put(10050, "实名认证请求失败");
        messages.put(10051, "查询实名信息请求失败");
        messages.put(10052, "查询实名信息失败");
        messages.put(10053, "心跳请求失败");
        messages.put(10054, "心跳数据为空");
        messages.put(10070, "TapTap登录进行中");
        messages.put(10071, "防沉迷退出游戏");
        messages.put(10072, "防沉迷切换账号");
        messages.put(10073, "支付宝订单信息为空");
        messages.put(10074, "用户取消支付");
        messages.put(10075, "网络连接出错");
        messages.put(10076, "订单支付失败");
        messages.put(10077, "重复请求");
        messages.put(10078, "支付结果未知,请查询订单状态");
        messages.put(10079, "支付失败");
        messages.put(10080, "支付宝支付异常");
        messages.put(10091, "支付前需完成实名认证");
        messages.put(10107, "心跳返回错误");
    }

    public static String getString(int code) {
        String message = messages.get(code);
        // An unmapped code still gives text: getString(12345) returns the unknown-error prefix
        // followed by 12345.
        return message == null ? "未知错误:" + code : message;
    }
}
