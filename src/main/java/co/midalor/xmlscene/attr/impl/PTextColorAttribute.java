package co.midalor.xmlscene.attr.impl;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;

/**
 * A text colour by name, such as "white", or as a #hex value.
 */
public class PTextColorAttribute implements IXMLSceneAttribute {
    private int color;

    @Override
    public void setupValue(String value) {
        color = Color.parseColor(value.trim());
    }

    @Override
    public void apply(View view) {
        ((TextView) view).setTextColor(color);
    }
}
