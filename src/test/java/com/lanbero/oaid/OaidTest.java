/*
 * Tests reading the device's OAID at startup and on a native-oaid dispatch. Results come from
 * sdk_get_oaid analytics events, told apart by their from field. It also covers the value cached
 * in preferences and a manufacturer rule driven by GetHonorOaid.
 */
package com.lanbero.oaid;

import android.provider.Settings;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OaidTest extends AppTestBase {
    private static Map<String, Object> oaidEvent(String from) {
        // Each reader reports separately, so this picks the last sdk_get_oaid event whose from
        // field matches.
        return event("sdk_get_oaid", fields -> from.equals(fields.get("from")));
    }

    private static void readOaid() {
        // Clearing first means any event found afterwards came from this read.
        events.clear();
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-oaid", 0));
    }

    @Test
    public void aDeviceWithoutAnOaidReportsErrors() {
        // On a device with no OAID, one reader reports an exception class name and the other
        // reports error along with a spendTime.
        assertEquals(IllegalStateException.class.getName(), oaidEvent("oaid_1025").get("oaid"));
        assertEquals("error", oaidEvent("github").get("oaid"));
        assertTrue(oaidEvent("github").containsKey("spendTime"));
    }

    @Test
    public void bothReadersFillTheirOaidAndTheCacheServesTheNextStart() {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        // Both readers pick up the value written to the global setting, and it is cached
        // Base64-encoded under the oaid preference key.
        Settings.Global.putString(activity.getContentResolver(), "oaid", "device-oaid");
        readOaid();
        assertEquals("device-oaid", config.OAID);
        assertEquals("device-oaid", config.OAID_MIIT);
        assertEquals("device-oaid", oaidEvent("oaid_1025").get("oaid"));
        assertEquals(Utils.encodeBase64("device-oaid"), Utils.getPreString("oaid"));

        Settings.Global.putString(activity.getContentResolver(), "oaid", "changed");
        // With the cache filled, the next read takes the old value despite the changed setting,
        // and the oaid_1025 reader sends no event.
        config.OAID = null;
        readOaid();
        assertEquals("device-oaid", config.OAID);
        assertNull(oaidEvent("oaid_1025"));
    }

    @Test
    public void honorRule() {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        // With this manufacturer and GetHonorOaid at 99, the github reader sends nothing. At 0 it
        // runs, reports error and shows a toast.
        ShadowBuild.setManufacturer("HONOR");
        config.GetHonorOaid = 99;
        readOaid();
        assertNull(oaidEvent("github"));
        config.GetHonorOaid = 0;
        readOaid();
        assertEquals("error", oaidEvent("github").get("oaid"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这问题很严重"));
    }
}
