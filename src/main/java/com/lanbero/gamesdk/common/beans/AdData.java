/*
 * Plain bean whose two string fields stay null until their setters run; each getter returns the
 * stored value as it is.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * One ad placement's settings.
 */
public class AdData {
    private String groMoreAndroidAdId;
    private String adShowTp;

    public String getGroMoreAndroidAdId() {
        return groMoreAndroidAdId;
    }

    public void setGroMoreAndroidAdId(String groMoreAndroidAdId) {
        this.groMoreAndroidAdId = groMoreAndroidAdId;
    }

    public String getAdShowTp() {
        return adShowTp;
    }

    public void setAdShowTp(String adShowTp) {
        this.adShowTp = adShowTp;
    }
}
