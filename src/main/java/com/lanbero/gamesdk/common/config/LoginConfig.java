package com.lanbero.gamesdk.common.config;

import java.util.ArrayList;
import java.util.List;

public class LoginConfig {
    // login channels in order, filled by the sign-in plugin
    private final List<String> loginOrderConfig = new ArrayList<>();

    public List<String> getLoginOrderConfig() {
        return loginOrderConfig;
    }
}
