package co.midalor.xmlscene.view;

import android.view.View;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

/**
 * The result of building one view: the builder that made it and the view.
 */
public class BuildingResult {
    public final AbsPConcreteViewBuilder<?> builder;
    public final View view;

    public BuildingResult(AbsPConcreteViewBuilder<?> builder, View view) {
        this.builder = builder;
        this.view = view;
    }
}
