package com.lanbero.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lanbero.gamesdk.common.utils.Utils;

/**
 * Reads the OAID through the MSA device-identifier SDK and keeps it, Base64-encoded, in the
 * "oaid" cache that OAIDActionResponse reads at the next start.
 */
public class MsaOaidHelper {
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private final AppIdsUpdater updater;

    public MsaOaidHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    /**
     * Throws when the SDK can't start on this device; otherwise the updater hears the OAID.
     */
    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this::onSupport);
        if (code != MdidSdkHelper.INIT_OK) {
            throw new IllegalStateException("MSA init failed: " + code);
        }
    }

    private void onSupport(IdSupplier supplier) {
        String oaid = supplier.getOAID();
        Utils.setPreString("oaid", Utils.encodeBase64(oaid));
        updater.onIdsValid(oaid);
    }
}
