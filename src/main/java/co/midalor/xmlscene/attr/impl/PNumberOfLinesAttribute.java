/*
 * Reads a whole number with surrounding spaces trimmed and limits a TextView to that many lines
 * through setMaxLines; a non-number makes Integer.parseInt throw.
 */
package co.midalor.xmlscene.attr.impl;

import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;

/**
 * The number of lines a label shows.
 */
public class PNumberOfLinesAttribute implements IXMLSceneAttribute {
    private int lines;

    @Override
    public void setupValue(String value) {
        lines = Integer.parseInt(value.trim());
    }

    @Override
    public void apply(View view) {
        ((TextView) view).setMaxLines(lines);
    }
}
