/*
 * Drives the Alipay plugin with JSON messages from the game, setting PayTask's result status
 * through a test hook. For each outcome it checks the reply code, the sdk_c_pay analytics event
 * and the applog action the plugin emits.
 */
package com.lanbero.alipay;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.common.AppTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.unity3d.player.SDKBridge;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AliPayTest extends AppTestBase {
    private static final String PAY = "{\"action\":\"native-alipay-req\",\"extra\":{\"orderInfo\":\"%s\",\"orderId\":\"o1\",\"money\":6}}";
    /**
     * Receives native-action-applog actions, but only after listenForApplog has registered it.
     */
    private final List<Action> applog = new ArrayList<>();

    @After
    public void unpaid() {
        // The status is set through a static hook, so it is put back after each test to keep one
        // test's status out of the next.
        PayTask.setResultStatusForTest("6001");
    }

    private void listenForApplog() {
        SDKBridge.addNativeAction("native-action-applog", applog::add);
    }

    @Test
    public void supportRequestIsAnsweredAsANotice() {
        send("{\"action\":\"native-alipay-support-req\"}");
        Action reply = gameAction("native-alipay-support-reply");
        assertEquals(0, reply.tag);
        assertEquals(0, reply.meta.errCode);
    }

    @Test
    public void anEmptyOrderFailsAtOnce() {
        listenForApplog();
        // An empty orderInfo is refused with 10073 at once, so the reply is read right after send
        // without waiting. The failure still reports the order id and amount.
        send(String.format(PAY, ""));
        assertEquals(10073, gameAction("native-alipay-reply").meta.errCode);
        assertEquals("payfail", event("sdk_c_pay").get("pay_state"));
        assertEquals("o1", event("sdk_c_pay").get("order_id"));
        assertEquals(false, applog.get(0).extra.get("state"));
        assertEquals(6, applog.get(0).extra.get("money"));
    }

    @Test
    public void eachAlipayStatusMapsToItsCode() throws Exception {
        Map<String, Integer> codes = new LinkedHashMap<>();
        codes.put("4000", 10076);
        codes.put("6001", 10074);
        codes.put("6002", 10075);
        codes.put("5000", 10077);
        codes.put("8000", 10078);
        codes.put("1234", 10079);
        for (Map.Entry<String, Integer> entry : codes.entrySet()) {
            // Clearing game each round makes awaitGameAction wait for this round's reply instead
            // of finding the previous one.
            game.clear();
            listenForApplog();
            PayTask.setResultStatusForTest(entry.getKey());
            send(String.format(PAY, "order"));
            Action reply = awaitGameAction("native-alipay-reply");
            assertEquals(entry.getKey(), (int) entry.getValue(), reply.meta.errCode);
            // No code in this map is 0, so each round expects state false on the newest applog
            // entry.
            assertEquals(entry.getValue() == 0, applog.get(applog.size() - 1).extra.get("state"));
        }
        // Runs after the loop, so it sees the last status, 1234, whose reply message is expected
        // to end with that raw status.
        assertTrue(gameAction("native-alipay-reply").meta.errMsg.endsWith("1234"));
        assertEquals("payfail", event("sdk_c_pay").get("pay_state"));
    }

    @Test
    public void aPaidOrderFinishes() throws Exception {
        // Among the statuses used here, only 9000 ends in native-pay-finish and a paysuccess event
        // with pay type aliPay.
        PayTask.setResultStatusForTest("9000");
        send(String.format(PAY, "order"));
        assertNotNull(awaitGameAction("native-pay-finish"));
        assertEquals("paysuccess", event("sdk_c_pay").get("pay_state"));
        assertEquals("aliPay", event("sdk_c_pay").get("pay_type"));
    }
}
