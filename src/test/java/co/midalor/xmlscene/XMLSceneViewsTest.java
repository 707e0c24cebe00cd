package co.midalor.xmlscene;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.*;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class XMLSceneViewsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PLabelViewBuilder lb = new PLabelViewBuilder();

    private static int hg(TextView t) {
        return t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void labelDefaults() {
        TextView t = (TextView) lb.build(ctx).view;
        assertSame(Typeface.DEFAULT, t.getTypeface());
        assertEquals(28f, t.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, t.getCurrentTextColor());
        assertEquals(Gravity.LEFT, hg(t));
        assertEquals(1, t.getMaxLines());
        assertTrue(t.getIncludeFontPadding());
    }

    @Test
    public void noPaddingMode() {
        XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.NOPADDING;
        try {
            assertFalse(((TextView) lb.build(ctx).view).getIncludeFontPadding());
        } finally {
            XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.DEFAULT;
        }
    }

    @Test
    public void labelDefaultsOverridable() {
        TextView t = (TextView) new PLabelViewBuilder() {
            protected String getDefaultAlignmentStrName() { return " RIGHT "; }
            protected String getDefaultTextColor() { return "#00ff00"; }
            protected String getDefaultNumberOfLinesValue() { return " 3 "; }
        }.build(ctx).view;
        assertEquals(Gravity.RIGHT, hg(t));
        assertEquals(Color.GREEN, t.getCurrentTextColor());
        assertEquals(3, t.getMaxLines());
        PTextAligmentAttribute a = new PTextAligmentAttribute();
        a.setupValue("center");
        a.setupValue("middle");
        a.apply(t);
        assertEquals(Gravity.CENTER_HORIZONTAL, hg(t));
    }

    private int[] linear(String s, int o) {
        LinearLayout l = new LinearLayout(ctx);
        List<BuildingResult> rs = Arrays.asList(lb.build(ctx), lb.build(ctx));
        for (BuildingResult r : rs) l.addView(r.view);
        new LinearViewLayoutStrategy(s).apply(l, rs);
        assertEquals(o, l.getOrientation());
        MarginLayoutParams p = (MarginLayoutParams) rs.get(0).view.getLayoutParams(),
            q = (MarginLayoutParams) rs.get(1).view.getLayoutParams();
        return new int[] {p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin,
            q.leftMargin, q.topMargin, q.rightMargin, q.bottomMargin};
    }

    @Test
    public void linearLayoutGaps() {
        assertArrayEquals(new int[] {16, 0, 0, 0, 16, 0, 16, 0}, linear("horizontal 8", HORIZONTAL));
    }

    @Test
    public void strategyTextRules() {
        assertArrayEquals(new int[8], linear(null, VERTICAL));
        assertArrayEquals(new int[8], linear("  ", VERTICAL));
        linear("diagonal", HORIZONTAL);
        assertArrayEquals(new int[] {0, 24, 0, 0, 0, 24, 0, 24}, linear("VERTICAL 12dp", VERTICAL));
    }

    private BuildingResult sized(int w, int h) {
        BuildingResult r = lb.build(ctx);
        r.view.setLayoutParams(new PCustomLayout.LayoutParams(w, h));
        return r;
    }

    private static PCustomLayout.LayoutParams lp(BuildingResult r) {
        return (PCustomLayout.LayoutParams) r.view.getLayoutParams();
    }

    @Test
    public void customLayoutStacksSkippingEmpty() {
        BuildingResult a = sized(50, 40), b = sized(50, 30), c = sized(50, 20), odd = sized(9, 9);
        new LinearViewLayoutStrategy("vertical 5").apply(new PCustomLayout(ctx), Arrays.asList(
            a, null, new BuildingResult(lb, null), new BuildingResult(null, odd.view), b, c));
        assertArrayEquals(new int[] {10, 60, 100, 0},
            new int[] {lp(a).topMargin, lp(b).topMargin, lp(c).topMargin, lp(odd).topMargin});
    }

    @Test
    public void customLayoutHorizontalBareChild() {
        BuildingResult a = sized(50, 40), b = lb.build(ctx);
        new LinearViewLayoutStrategy("horizontal 4").apply(new PCustomLayout(ctx), Arrays.asList(a, b));
        assertArrayEquals(new int[] {8, 66}, new int[] {lp(a).leftMargin, lp(b).leftMargin});
    }
}
