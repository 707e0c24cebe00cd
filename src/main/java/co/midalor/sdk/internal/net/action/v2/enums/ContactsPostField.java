package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which of a contact's values a contacts post carries.
 */
public enum ContactsPostField {
    EMAILS,
    USERNAMES,
    UUIDS
}
