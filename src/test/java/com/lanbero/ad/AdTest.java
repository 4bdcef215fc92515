/*
 * Tests the ad helpers and the AdBase callbacks. It checks what reaches the game after an event is
 * posted and how placement ids resolve through the ad config. It also checks how long ad log text
 * is cut in analytics, and which ids and states an AdBase error or reward callback carries.
 */
package com.lanbero.ad;

import com.lanbero.gamesdk.common.AdBase;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AdData;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AdTest extends AppTestBase {
    @Test
    public void callJsSendsTheEventToTheGame() {
        // The second and fourth arguments come back as callbackName and placementId with errCode
        // 0, but only after idle() runs the work that callJS queued on the main looper.
        Utils.callJS("ad-event", "onAdLoaded", "none", "p1");
        idle();
        Action event = gameAction("ad-event");
        assertEquals("onAdLoaded", event.extra.get("callbackName"));
        assertEquals("p1", event.extra.get("placementId"));
        assertEquals(0, event.extra.get("errCode"));
    }

    @Test
    public void adIdsFallBack() {
        // With no AdData stored for p1, getAdvId falls back to the placement id itself and
        // getAdvType gives null. Once an entry is put in the config map, both come from that
        // entry.
        assertEquals("p1", Utils.getAdvId("p1"));
        assertNull(Utils.getAdvType("p1"));
        AdData data = new AdData();
        data.setGroMoreAndroidAdId("gm1");
        data.setAdShowTp("reward");
        AppSDK.getInstance().getAdConfig().getAdDataMap().put("p1", data);
        assertEquals("gm1", Utils.getAdvId("p1"));
        assertEquals("reward", Utils.getAdvType("p1"));
        assertNull(Utils.getAdvId(null));
    }

    @Test
    public void adLogEvents() {
        // An empty message leaves the ad_callback key out of the sdk_ad event entirely.
        Utils.logEvent("call", "");
        assertFalse(event("sdk_ad").containsKey("ad_callback"));
        // The expected lengths show a 3000-character message cut to 2000, while a 2048-character
        // one is kept whole.
        Utils.reportADLog("fail", "show", "x".repeat(3000));
        assertEquals(2000, ((String) event("sdk_ad").get("ad_callback")).length());
        Utils.reportADLog("fail", "show", "x".repeat(2048));
        assertEquals(2048, ((String) event("sdk_ad").get("ad_callback")).length());
    }

    @Test
    public void adBaseCallbacksCarryTheIds() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("placementId", "p1");
        extra.put("adId", "a1");
        AdBase ad = new AdBase(new Action("request-ad", 2, extra));
        // The error reply goes out on the request action. It carries adId and a Base64 JSON of
        // code and message, and the failed sdk_ad event holds the same pair as readable text.
        ad.errorCallback(ad.AD_PLAY_ERROR, 5, "m");
        idle();
        Action reply = gameAction("request-ad");
        assertEquals("a1", reply.extra.get("adId"));
        assertEquals(com.lanbero.gamesdk.common.utils.Utils.encodeBase64("{\"errCode\":5,\"errMsg\":\"m\"}"), reply.extra.get("param"));
        assertEquals("fail", event("sdk_ad").get("ad_state"));
        assertEquals("error code:5 error Message:m", event("sdk_ad").get("ad_callback"));

        // After showAd, the reward reply goes out on the show-ad action but still carries the
        // placementId from the request action's extra.
        ad.showAd(new Action("show-ad", 2));
        ad.normalCallback(ad.AD_REWARD);
        idle();
        assertEquals("p1", gameAction("show-ad").extra.get("placementId"));
        assertEquals("success", event("sdk_ad").get("ad_state"));
    }
}
