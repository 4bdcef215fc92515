package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for the OAID library's callback (see DeviceID).
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
