/*
 * Describes a POST to twitter/media whose body is the builder's message and token entries plus
 * image_url, added each time the entity is read.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a message to Twitter with an image, given by its URL.
 */
public class PostTwitterMessageWithMedia extends AbsAction<Map<String, Object>> {
    private String imageUrl;

    public PostTwitterMessageWithMedia() {
        super("POST", "twitter/media");
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Map<String, Object> getEntity() {
        // Copying the parent's map means image_url goes into the copy only; a null imageUrl is
        // still put as a key, since HashMap allows null values.
        Map<String, Object> entity = new HashMap<>(super.getEntity());
        entity.put("image_url", imageUrl);
        return entity;
    }

    public static class PostTwitterMessageWithMediaEntityBuilder extends PostTwitterMessage.PostTwitterMessageEntityBuilder {
    }
}
