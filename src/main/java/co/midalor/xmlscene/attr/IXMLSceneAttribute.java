package co.midalor.xmlscene.attr;

import android.view.View;

/**
 * One attribute of a scene view: its value is taken as text and then set on a view.
 */
public interface IXMLSceneAttribute {
    void setupValue(String value);

    void apply(View view);
}
