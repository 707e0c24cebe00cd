/*
 * A FrameLayout that accepts only its own LayoutParams subclass. Params of any other type are
 * rebuilt with just their width and height, and a child without params gets wrap_content in both
 * directions.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places each child at its left and top margins, with its own size.
 */
public class PCustomLayout extends FrameLayout {

    public PCustomLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins and gravity of the given params are lost here, because only the width and height
        // are copied.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
