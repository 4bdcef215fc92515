package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA SDK's identifier supplier (see MdidSdkHelper).
 */
public interface IdSupplier {
    String getOAID();
}
