package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA SDK's listener (see MdidSdkHelper).
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
