/*
 * A plain mutable record of a user's profile fields. Moshi maps display_name to displayName, and
 * getRaveId returns the same value as uuid.
 */
package co.midalor.sdk.internal.dao;

import com.squareup.moshi.Json;

/**
 * A Rave user, as the server answers it.
 */
public class User {
    public String uuid;
    public String username;
    @Json(name = "display_name")
    public String displayName;
    public String email;
    public String birthdate;
    public String name;
    public String gender;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRaveId() {
        return uuid;
    }
}
