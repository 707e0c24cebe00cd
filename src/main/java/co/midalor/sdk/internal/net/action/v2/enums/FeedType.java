package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Whose activities a feed holds.
 */
public enum FeedType {
    ME,
    FRIENDS
}
