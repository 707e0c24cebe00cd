package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * The order of a feed, sent by its name.
 */
public enum OrderType {
    ASC,
    DESC
}
