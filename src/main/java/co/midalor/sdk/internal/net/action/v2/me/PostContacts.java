/*
 * A POST action to contacts with a map body, plus builders for three body shapes. The first holds
 * contacts by email, username or uuid with a source name. The second is a Facebook token body
 * inherited from PostFacebookToken's builder, and the third is a Google token with an app uuid.
 * The source field on the action itself is held apart from any source written into the body.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds contacts to the user's, from one source.
 */
public class PostContacts extends AbsAction<Map<String, Object>> {
    private ContactsSource source;

    public PostContacts() {
        super("POST", "contacts");
    }

    public ContactsSource getSource() {
        return source;
    }

    public void setSource(ContactsSource source) {
        this.source = source;
    }

    /**
     * Contacts from the address book or a game's graph, by one of their fields.
     */
    public static class PostContactsRequestEntityBuilder extends MapEntityBuilder {
        public PostContactsRequestEntityBuilder setSources(ContactsSource source) {
            // Written as the enum's lowercase name, so GG becomes "gg". The source's extra data is
            // not put in the body.
            entity.put("source", source.name().toLowerCase(Locale.US));
            return this;
        }

        /**
         * Each list setter adds its own key, so calling more than one puts several lists in the
         * same body.
         */
        public PostContactsRequestEntityBuilder setEmails(List<String> emails) {
            entity.put("emails", emails);
            return this;
        }

        public PostContactsRequestEntityBuilder setUsers(List<String> usernames) {
            entity.put("usernames", usernames);
            return this;
        }

        public PostContactsRequestEntityBuilder setUUIDs(List<String> uuids) {
            entity.put("uuids", uuids);
            return this;
        }
    }

    public static class PostFacebookContactsRequestEntityBuilder extends PostFacebookToken.PostFacebookTokenRequestEntityBuilder {
    }

    public static class PostGoogleContactsRequestEntityBuilder extends MapEntityBuilder {
        public PostGoogleContactsRequestEntityBuilder setToken(String token) {
            entity.put("google_token", token);
            return this;
        }

        public PostGoogleContactsRequestEntityBuilder setAppUUID(String appUuid) {
            entity.put("app_uuid", appUuid);
            return this;
        }
    }
}
