package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

/**
 * Places the built children of a view.
 */
public interface IViewLayoutStrategy {
    void apply(View view, List<BuildingResult> allChildsBuildingResults);
}
