package co.midalor.sdk.internal.core;

public class RaveTwoFactorAuthenticationManagerImpl {
    /**
     * The token last given for a two-factor challenge; session requests send it as otp_code.
     */
    public static String lastUsedToken;
}
