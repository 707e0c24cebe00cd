/*
 * Builds label views with PLabelViewBuilder under Robolectric at xhdpi density, where one dp is
 * two pixels, and checks their defaults and overrides and how LinearViewLayoutStrategy spaces
 * them. The strategy text sets an orientation and a gap in dp. On a LinearLayout the gap becomes
 * child margins, while on a PCustomLayout each child's margin is a running offset built from the
 * gap and the previous child's size.
 */
package co.midalor.xmlscene;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PLabelViewBuilder;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class XMLSceneViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PLabelViewBuilder labelBuilder = new PLabelViewBuilder();

    /**
     * Masks off the vertical bits so a label's alignment can be compared with a single horizontal
     * Gravity constant.
     */
    private static int horizontalGravity(TextView textView) {
        return textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void labelDefaults() {
        TextView textView = (TextView) labelBuilder.build(context).view;
        assertSame(Typeface.DEFAULT, textView.getTypeface());
        assertEquals(28f, textView.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, textView.getCurrentTextColor());
        assertEquals(Gravity.LEFT, horizontalGravity(textView));
        assertEquals(1, textView.getMaxLines());
        assertTrue(textView.getIncludeFontPadding());
    }

    @Test
    public void noPaddingMode() {
        // textViewMode is static, so the finally block restores DEFAULT even if the assertion
        // fails; otherwise later tests would build labels without font padding.
        XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.NOPADDING;
        try {
            assertFalse(((TextView) labelBuilder.build(context).view).getIncludeFontPadding());
        } finally {
            XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.DEFAULT;
        }
    }

    @Test
    public void labelDefaultsOverridable() {
        // The spaces around the overridden strings and the upper-case RIGHT show that the builder
        // trims these defaults and accepts that case.
        TextView textView = (TextView) new PLabelViewBuilder() {
            protected String getDefaultAlignmentStrName() { return " RIGHT "; }
            protected String getDefaultTextColor() { return "#00ff00"; }
            protected String getDefaultNumberOfLinesValue() { return " 3 "; }
        }.build(context).view;
        assertEquals(Gravity.RIGHT, horizontalGravity(textView));
        assertEquals(Color.GREEN, textView.getCurrentTextColor());
        assertEquals(3, textView.getMaxLines());
        PTextAligmentAttribute alignment = new PTextAligmentAttribute();
        // Setting "center" and then "middle" and applying the attribute leaves centred horizontal
        // gravity, replacing the RIGHT set by the builder.
        alignment.setupValue("center");
        alignment.setupValue("middle");
        alignment.apply(textView);
        assertEquals(Gravity.CENTER_HORIZONTAL, horizontalGravity(textView));
    }

    /**
     * Returns left, top, right and bottom margins for the first child, then the same four for the
     * second; an unset margin reads 0.
     */
    private int[] marginsAfterLinearLayout(String strategyText, int expectedOrientation) {
        LinearLayout layout = new LinearLayout(context);
        List<BuildingResult> results = Arrays.asList(labelBuilder.build(context), labelBuilder.build(context));
        for (BuildingResult result : results) layout.addView(result.view);
        new LinearViewLayoutStrategy(strategyText).apply(layout, results);
        assertEquals(expectedOrientation, layout.getOrientation());
        MarginLayoutParams firstParams = (MarginLayoutParams) results.get(0).view.getLayoutParams(),
            secondParams = (MarginLayoutParams) results.get(1).view.getLayoutParams();
        return new int[] {firstParams.leftMargin, firstParams.topMargin,
            firstParams.rightMargin, firstParams.bottomMargin, secondParams.leftMargin,
            secondParams.topMargin, secondParams.rightMargin, secondParams.bottomMargin};
    }

    @Test
    public void linearLayoutGaps() {
        // The 8 dp gap is 16 px: every child gets it on the left and only the last child also gets
        // it on the right.
        assertArrayEquals(new int[] {16, 0, 0, 0, 16, 0, 16, 0}, marginsAfterLinearLayout("horizontal 8", HORIZONTAL));
    }

    @Test
    public void strategyTextRules() {
        // Null or blank text gives vertical with no margins, and an unknown word gives horizontal.
        // Case and a dp suffix don't matter, and "12dp" gives 24 px. Repeated spaces are ignored,
        // and a non-numeric gap keeps the orientation but adds no margins.
        assertArrayEquals(new int[8], marginsAfterLinearLayout(null, VERTICAL));
        assertArrayEquals(new int[8], marginsAfterLinearLayout("  ", VERTICAL));
        marginsAfterLinearLayout("diagonal", HORIZONTAL);
        assertArrayEquals(new int[] {0, 24, 0, 0, 0, 24, 0, 24}, marginsAfterLinearLayout("VERTICAL 12dp", VERTICAL));
        assertArrayEquals(new int[] {16, 0, 0, 0, 16, 0, 16, 0}, marginsAfterLinearLayout("horizontal  8", HORIZONTAL));
        assertArrayEquals(new int[8], marginsAfterLinearLayout("horizontal wide", HORIZONTAL));
    }

    /**
     * The width and height are the pixel sizes that the custom layout strategy adds to its offset.
     */
    private BuildingResult sized(int width, int height) {
        BuildingResult result = labelBuilder.build(context);
        result.view.setLayoutParams(new PCustomLayout.LayoutParams(width, height));
        return result;
    }

    private static PCustomLayout.LayoutParams layoutParams(BuildingResult result) {
        return (PCustomLayout.LayoutParams) result.view.getLayoutParams();
    }

    @Test
    public void customLayoutStacksSkippingEmpty() {
        // odd is passed only inside a result with no builder, so its topMargin staying 0 shows
        // that such entries are skipped.
        BuildingResult first = sized(50, 40), second = sized(50, 30), third = sized(50, 20), odd = sized(9, 9);
        // With a 10 px gap the offsets run 10, then 10 + 40 + 10 = 60, then 60 + 30 + 10 = 100.
        // The null entry and the results that lack a view or a builder don't move the offset.
        new LinearViewLayoutStrategy("vertical 5").apply(new PCustomLayout(context), Arrays.asList(
            first, null, new BuildingResult(labelBuilder, null), new BuildingResult(null, odd.view), second, third));
        assertArrayEquals(new int[] {10, 60, 100, 0}, new int[] {layoutParams(first).topMargin,
            layoutParams(second).topMargin, layoutParams(third).topMargin, layoutParams(odd).topMargin});
    }

    @Test
    public void customLayoutHorizontalBareChild() {
        BuildingResult sizedChild = sized(50, 40), bareChild = labelBuilder.build(context);
        // With an 8 px gap the sized child sits at 8 and the next child at 8 + 50 + 8 = 66. The
        // bare child had no params set here, yet it ends up with PCustomLayout params.
        new LinearViewLayoutStrategy("horizontal 4").apply(new PCustomLayout(context), Arrays.asList(sizedChild, bareChild));
        assertArrayEquals(new int[] {8, 66}, new int[] {layoutParams(sizedChild).leftMargin, layoutParams(bareChild).leftMargin});
    }
}
