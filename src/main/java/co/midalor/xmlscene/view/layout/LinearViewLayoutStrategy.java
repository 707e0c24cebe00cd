/*
 * Parses a space-separated spec such as "vertical 8" into an orientation and a child spacing in
 * dp, then applies both to a container's children. For a PCustomLayout it places each child
 * itself, by adding the previous child's size and margin to the spacing. For any other ViewGroup
 * it sets leading and trailing margins on LinearLayout.LayoutParams, and for a LinearLayout it
 * also sets the orientation. Parsing happens once in the constructor, while apply can run
 * repeatedly with the same settings.
 */
package co.midalor.xmlscene.view.layout;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearViewLayoutStrategy implements IViewLayoutStrategy {

    private static final String ATTRIBUTES_SEPARATOR = " ";
    protected boolean isVertical = true;
    private int childMargins = 0;

    public LinearViewLayoutStrategy(String attributes) {
        // A null or blank spec keeps the defaults: vertical, with zero margin.
        if (attributes == null) {
            return;
        }

        attributes = attributes.trim();
        if (TextUtils.isEmpty(attributes)) {
            return;
        }

        // Splitting on one or more spaces tolerates repeated gaps, so "horizontal   4dp" gives
        // ["horizontal", "4dp"].
        String[] allAttributes = attributes.split(ATTRIBUTES_SEPARATOR + "+");
        if (allAttributes.length > 0) {
            String orientation = allAttributes[0];
            // Any first token other than "vertical", ignoring case, selects horizontal.
            isVertical = "vertical".equalsIgnoreCase(orientation);
        }
        if (allAttributes.length > 1) {
            String marginsStr = allAttributes[1];
            // Takes the leading signed digits of the second token, so "12dp" gives 12; a token
            // with no leading digits keeps the margin at 0.
            Pattern p = Pattern.compile("^[-+]?[0-9]+");
            Matcher m = p.matcher(marginsStr);
            if (m.find()) {
                childMargins = Integer.parseInt(m.group());
            }
        }
    }

    @Override
    public void apply(View view, List<BuildingResult> allChildsBuildingResults) {

        // Converts the dp margin to pixels using the view's display density. For example, 8 at
        // density 2.0 gives 16 px, and the int cast truncates any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, childMargins, view.getContext().getResources().getDisplayMetrics());

        if (view instanceof ViewGroup) {
            if (view instanceof PCustomLayout) {
                // The cast selects the overload that positions children by cumulative margins;
                // every other ViewGroup gets plain spacing margins.
                processLayout(((PCustomLayout) view), allChildsBuildingResults, px);
            } else {
                processLayout(((ViewGroup) view), allChildsBuildingResults, px);
            }
            // Orientation is set after the margins, and only on LinearLayout instances.
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        }

    }

    private void processLayout(PCustomLayout customLayout, List<BuildingResult> allChildsBuildingResults, int childMargin) {
        if (allChildsBuildingResults != null) {
            int childIndex = 0;
            View previousView = null;
            for (BuildingResult childBuildingResult : allChildsBuildingResults) {
                // Entries that are null, or that lack a builder or view, are skipped. childIndex
                // and previousView advance only for placed children, so each placed view chains
                // from the last one that was actually placed.
                if (childBuildingResult == null || childBuildingResult.builder == null || childBuildingResult.view == null) {
                    continue;
                }
                setupChildParams(previousView, childBuildingResult.view, childIndex, isVertical, childMargin);
                previousView = childBuildingResult.view;
                ++childIndex;
            }
        }
    }

    private void processLayout(ViewGroup viewGroup, List<BuildingResult> allChildsBuildingResults, int childMargin) {
        boolean lastView;
        int childCount = viewGroup.getChildCount();
        // Children are matched to results by position, so the results list must be at least as
        // long as the child count and in the same order.
        for (int position = 0; position < childCount; ++position) {
            lastView = position == childCount - 1;
            setupChild(allChildsBuildingResults.get(position).view, childMargin, position, lastView);
        }

        viewGroup.invalidate();
    }

    private void setupChild(View view, int childMargin, int position, boolean isLastChild) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams child = ((LinearLayout.LayoutParams) params);
            setupChildParams(child, childMargin, isLastChild);
            view.postInvalidate();
        }
    }

    /**
     * Puts the margin on the leading side of every child and also on the trailing side of the last
     * one. For example, with margin 16 and three vertical children, each top margin is 16 and the
     * last child's bottom margin is also 16.
     */
    private void setupChildParams(LinearLayout.LayoutParams child, int childMargin, boolean isLastView) {
        if (isVertical) {
            child.topMargin = childMargin;
            if (isLastView) {
                child.bottomMargin = childMargin;
            }
        } else {
            child.leftMargin = childMargin;
            if (isLastView) {
                child.rightMargin = childMargin;
            }
        }
    }


    /**
     * Gives each child a leading margin equal to the previous child's size plus that child's own
     * leading margin, plus the spacing. For example, vertical with spacing 10 and a first child of
     * height 50: the first topMargin is 10, and the second is 50 + 10 + 10 = 70. The previous
     * child's params are cast to PCustomLayout.LayoutParams.
     */
    private static void setupChildParams(View previousView, View childView, int childIndex, boolean isVertical, int childMargin) {
        PCustomLayout.LayoutParams params = (PCustomLayout.LayoutParams) childView.getLayoutParams();
        // A child with no params gets wrap-content params so that a margin can still be set on it.
        if (params == null) {
            params = new PCustomLayout.LayoutParams(
                    PCustomLayout.LayoutParams.WRAP_CONTENT,
                    PCustomLayout.LayoutParams.WRAP_CONTENT);
        }

        int previousViewHeight = 0;
        int previousViewWidth = 0;
        // The first placed child has no predecessor, so only the spacing is applied to it.
        if (childIndex > 0 && previousView != null) {
            PCustomLayout.LayoutParams previousParams = (PCustomLayout.LayoutParams) previousView.getLayoutParams();
            previousViewHeight = previousParams.height + previousParams.topMargin;
            previousViewWidth = previousParams.width + previousParams.leftMargin;
        }

        if (isVertical) {
            params.topMargin = previousViewHeight + childMargin;
        } else {
            params.leftMargin = previousViewWidth + childMargin;
        }

        childView.setLayoutParams(params);
    }
}
