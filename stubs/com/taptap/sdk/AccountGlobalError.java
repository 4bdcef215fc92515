package com.taptap.sdk;

/**
 * Stand-in for TapTap's login error (see TapLoginHelper).
 */
public class AccountGlobalError {
    private final String errorDescription;

    public AccountGlobalError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
