/*
 * Subclasses supply createNewView. build makes a fresh view, calls apply on each stored attribute
 * in list order, and returns the view paired with this builder.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Makes one kind of view and applies its attributes to it, in the order they were added.
 */
public abstract class AbsPConcreteViewBuilder<V extends View> {
    /**
     * Grows with each addAttributes call and is never cleared, so every build applies the same
     * attributes again to its new view.
     */
    private final List<IXMLSceneAttribute> attributes = new ArrayList<>();

    protected void addAttributes(Collection<IXMLSceneAttribute> attributes) {
        this.attributes.addAll(attributes);
    }

    protected abstract V createNewView(Context context);

    public BuildingResult build(Context context) {
        V view = createNewView(context);
        for (IXMLSceneAttribute attribute : attributes) {
            attribute.apply(view);
        }
        return new BuildingResult(this, view);
    }
}
