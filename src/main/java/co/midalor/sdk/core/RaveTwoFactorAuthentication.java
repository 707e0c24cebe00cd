package co.midalor.sdk.core;

/**
 * Holds the app's policy for two-factor challenges.
 */
public class RaveTwoFactorAuthentication {
    public interface ChallengeCallback {
        void onChallengeResponse(String token);
    }

    public interface ChallengePolicy {
        /**
         * Gets a token, from the user or elsewhere, and calls back with it.
         */
        void onPresentChallenge(ChallengeCallback callback);
    }

    private static ChallengePolicy challengePolicy;

    public static ChallengePolicy getChallengePolicy() {
        return challengePolicy;
    }

    public static void setChallengePolicy(ChallengePolicy challengePolicy) {
        RaveTwoFactorAuthentication.challengePolicy = challengePolicy;
    }
}
