/*
 * Parses a font value into a typeface and an sp size, then sets both on a TextView.
 */
package co.midalor.xmlscene.attr.impl;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;

/**
 * A typeface name and a size in sp, such as "system 14.0"; "system" is the default typeface.
 */
public class PFontAttribute implements IXMLSceneAttribute {
    private Typeface typeface;
    private float size;

    @Override
    public void setupValue(String value) {
        // For "system 14.0", parts[0] selects Typeface.DEFAULT and the last part gives a size of
        // 14.0; with a single word, that word is used as both the name and the size.
        String[] parts = value.trim().split(" ");
        typeface = "system".equals(parts[0]) ? Typeface.DEFAULT : Typeface.create(parts[0], Typeface.NORMAL);
        size = Float.parseFloat(parts[parts.length - 1]);
    }

    @Override
    public void apply(View view) {
        TextView textView = (TextView) view;
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
