/*
 * Builds TextView widgets for labels and registers four default scene attributes with the base
 * builder: font, text colour, alignment and line count. Each attribute is created, seeded with a
 * string value, and then handed over in one addAttributes call. Subclasses can change the
 * alignment, line-count and colour defaults by overriding the three protected getters. The
 * constructor calls these getters while this class is being constructed, before any subclass field
 * initializers have run, so overrides must not depend on subclass fields.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.ArrayList;
import java.util.Collection;

public class PLabelViewBuilder extends AbsPConcreteViewBuilder<TextView> {

    public PLabelViewBuilder() {
        super();

        Collection<IXMLSceneAttribute> attributes = new ArrayList<>(3);
        attributes.add(createFontAttribute());
        attributes.add(createTextColorAttribute());
        attributes.add(createTextAlignmentAttribute());
        attributes.add(createNumberOfLinesAttribute());

        addAttributes(attributes);
    }

    private IXMLSceneAttribute createTextAlignmentAttribute() {
        IXMLSceneAttribute textAlignmentAttribute = new PTextAligmentAttribute();
        // Seeds the Left alignment's string name unless a subclass overrides
        // getDefaultAlignmentStrName.
        textAlignmentAttribute.setupValue(getDefaultAlignmentStrName());
        return textAlignmentAttribute;
    }

    protected String getDefaultAlignmentStrName(){
        return PTextAligmentAttribute.Alignment.Left.alignmentStrName;
    }

    private IXMLSceneAttribute createNumberOfLinesAttribute() {
        IXMLSceneAttribute numberOfLinesAttribute = new PNumberOfLinesAttribute();
        numberOfLinesAttribute.setupValue(getDefaultNumberOfLinesValue());
        return numberOfLinesAttribute;
    }

    private IXMLSceneAttribute createTextColorAttribute() {
        IXMLSceneAttribute textColorAttribute = new PTextColorAttribute();
        textColorAttribute.setupValue(getDefaultTextColor());
        return textColorAttribute;
    }

    private IXMLSceneAttribute createFontAttribute() {
        IXMLSceneAttribute fontAttribute = new PFontAttribute();
        // The font spec is a fixed string here, unlike the other three defaults, which come from
        // overridable getters.
        fontAttribute.setupValue("system 14.0");
        return fontAttribute;
    }

    @Override
    protected TextView createNewView(Context context) {
        TextView result = new TextView(context);

        // setElevation exists only from API 21, so older devices get the view without elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.setElevation(7.f);
        }

        // The shared XMLSceneUtils mode is read at creation time, so changing it later affects
        // only labels created afterwards.
        if(XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING){
            result.setIncludeFontPadding(false);
        }

        return result;
    }
    /**
     * These defaults are strings because every attribute is seeded through setupValue with text.
     */
    protected String getDefaultNumberOfLinesValue(){
        return "1";
    }
    protected String getDefaultTextColor(){
        return "white";
    }
}
