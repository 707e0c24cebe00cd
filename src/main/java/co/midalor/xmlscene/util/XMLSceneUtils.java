package co.midalor.xmlscene.util;

/**
 * Settings shared by the scene view builders.
 */
public class XMLSceneUtils {
    public enum TextViewMode {
        DEFAULT,
        NOPADDING
    }

    /**
     * Read by the label builder when it creates a view.
     */
    public static TextViewMode textViewMode = TextViewMode.DEFAULT;
}
