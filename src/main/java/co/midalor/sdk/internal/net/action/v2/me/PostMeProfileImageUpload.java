/*
 * Describes a POST to profile_image. setImageUrl sets the body, through initEntity, to a single
 * image_url entry.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.Map;

/**
 * Sets the user's profile image from a URL.
 */
public class PostMeProfileImageUpload extends AbsAction<Map<String, Object>> {
    public PostMeProfileImageUpload() {
        super("POST", "profile_image");
    }

    public void setImageUrl(String imageUrl) {
        initEntity(() -> entityOf("image_url", imageUrl));
    }
}
