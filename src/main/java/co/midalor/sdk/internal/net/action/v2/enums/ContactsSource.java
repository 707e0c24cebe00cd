package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Where posted contacts come from. FACEBOOK and GOOGLE carry their access token as extra data.
 */
public enum ContactsSource {
    CONTACTS,
    GG,
    FACEBOOK,
    GOOGLE;

    private String extraData;

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
