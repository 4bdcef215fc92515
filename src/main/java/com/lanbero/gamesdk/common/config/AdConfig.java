package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.beans.AdData;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {
    // placement id -> ad settings, filled by the ad plugins
    private final Map<String, AdData> adDataMap = new HashMap<>();

    public Map<String, AdData> getAdDataMap() {
        return adDataMap;
    }
}
