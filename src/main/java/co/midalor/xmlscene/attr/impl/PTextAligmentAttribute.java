/*
 * Matches the value against the enum's names, ignoring case and surrounding spaces, and sets the
 * matching gravity on a TextView.
 */
package co.midalor.xmlscene.attr.impl;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;

/**
 * The horizontal alignment of a label's text, by its name.
 */
public class PTextAligmentAttribute implements IXMLSceneAttribute {
    public enum Alignment {
        Left("left", Gravity.LEFT),
        Center("center", Gravity.CENTER_HORIZONTAL),
        Right("right", Gravity.RIGHT);

        public final String alignmentStrName;
        final int gravity;

        Alignment(String alignmentStrName, int gravity) {
            this.alignmentStrName = alignmentStrName;
            this.gravity = gravity;
        }
    }

    /**
     * Starts as Left. A value that matches no name leaves the earlier alignment in place, so
     * "justify" keeps Left.
     */
    private Alignment alignment = Alignment.Left;

    @Override
    public void setupValue(String value) {
        // Checks every candidate without stopping; the names all differ, so at most one matches,
        // and "  CENTER " gives Center with CENTER_HORIZONTAL.
        for (Alignment candidate : Alignment.values()) {
            if (candidate.alignmentStrName.equalsIgnoreCase(value.trim())) {
                alignment = candidate;
            }
        }
    }

    @Override
    public void apply(View view) {
        ((TextView) view).setGravity(alignment.gravity);
    }
}
