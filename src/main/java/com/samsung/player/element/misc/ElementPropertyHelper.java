/*
 * Static helpers that copy values read from a parsed LFDElement, and in one case a FileTask, into
 * an ElementProperties: effect parameters, clip edges, opacity and rotation. Each method builds a
 * fresh parameter object, fills it from the nodes' value.text strings, then hands it to an
 * ElementProperties setter. Numeric text containing a '.' is cut at the first '.' before
 * Integer.parseInt, so "12.9" gives 12 and "-3.5" gives -3. The methods keep no state and can be
 * called in any order.
 */
package com.samsung.player.element.misc;

import com.samsung.player.element.prop.ElementClipParams;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementEffectParams;
import com.samsung.player.element.prop.ElementProperties;

import app.media.LFDElement;
import app.media.FileTask;
import app.media.TimeUtils;

public final class ElementPropertyHelper
{
    /**
     * Private so the class is only used through its static methods.
     */
    private ElementPropertyHelper()
    {
        // dummy constructor
    }

    /**
     * Nothing is read from fileTask: a non-null task only attaches a new ElementEffectParams with
     * whatever defaults that object has, and a null task leaves elementProperties untouched.
     */
    public static void setEffectParams(ElementProperties elementProperties, FileTask fileTask)
    {
        if (fileTask != null)
        {
            ElementEffectParams elementEffectParams = new ElementEffectParams();
            elementProperties.setElementEffectParams(elementEffectParams);
        }
    }

    /**
     * slideProperties must be non-null. Only effectName is tested for null, so when a name is
     * present the direction and duration nodes are dereferenced too and must also exist. The
     * out-effect is always a new ElementEffect with nothing set on it.
     */
    public static void setEffectParams(ElementProperties elementProperties, LFDElement slideProperties)
    {
        ElementEffectParams elementEffectParams = new ElementEffectParams();
        ElementEffect inEffect = new ElementEffect();
        ElementEffect outEffect = new ElementEffect();
        if (slideProperties.effectName != null)
        {
            inEffect.setName(slideProperties.effectName.value.text);
            inEffect.setDirection(slideProperties.effectDirectionNode.value.text);
            // The parsed value is scaled by 1000 for the millis setter, so a parsed 3 becomes
            // 3000.
            final long duration = TimeUtils.parseDurationSeconds(slideProperties.effectDurationNode.value.text);
            inEffect.setDurationMillis(duration * 1000L);
        }
        elementEffectParams.setInEffect(inEffect);
        elementEffectParams.setOutEffect(outEffect);
        elementProperties.setElementEffectParams(elementEffectParams);

    }

    /**
     * Each edge is set only when its node exists and its text is non-empty; otherwise that edge
     * keeps the ElementClipParams default. A null slideProperties still produces an empty params
     * object. Text that is not an integer after the '.' cut, such as ".5" (which becomes ""),
     * makes parseInt throw NumberFormatException.
     */
    public static void setElementClipParams(ElementProperties elementProperties, LFDElement slideProperties)
    {
        ElementClipParams elementClipParams = new ElementClipParams();

        if (slideProperties != null && slideProperties.clipLeft != null && slideProperties.clipLeft.value.text != null && slideProperties.clipLeft.value.text.length() != 0)
        {
            String clipLeftVal = slideProperties.clipLeft.value.text;

            if (clipLeftVal.contains("."))
            {
                clipLeftVal = clipLeftVal.substring(0, clipLeftVal.indexOf('.'));
            }

            elementClipParams.setClipLeft(Integer.parseInt(clipLeftVal));
        }

        if (slideProperties != null && slideProperties.clipRight != null && slideProperties.clipRight.value.text != null && slideProperties.clipRight.value.text.length() != 0)
        {
            String clipRightVal = slideProperties.clipRight.value.text;

            if (clipRightVal.contains("."))
            {
                clipRightVal = clipRightVal.substring(0, clipRightVal.indexOf('.'));
            }

            elementClipParams.setClipRight(Integer.parseInt(clipRightVal));
        }

        if (slideProperties != null && slideProperties.clipTop != null && slideProperties.clipTop.value.text != null && slideProperties.clipTop.value.text.length() != 0)
        {
            String clipTopVal = slideProperties.clipTop.value.text;

            if (clipTopVal.contains("."))
            {
                clipTopVal = clipTopVal.substring(0, clipTopVal.indexOf('.'));
            }

            elementClipParams.setClipTop(Integer.parseInt(clipTopVal));
        }

        if (slideProperties != null && slideProperties.clipBottom != null && slideProperties.clipBottom.value.text != null && slideProperties.clipBottom.value.text.length() != 0)
        {
            // The bottom node feeds setClipEnd rather than a bottom setter.
            String clipEndVal = slideProperties.clipBottom.value.text;

            // Any text containing ':' is skipped, so the clip end keeps its default.
            if (!(clipEndVal.contains(":")))
            {
                if (clipEndVal.contains("."))
                {
                    clipEndVal = clipEndVal.substring(0, clipEndVal.indexOf('.'));
                }

                elementClipParams.setClipEnd(Integer.parseInt(clipEndVal));
            }
        }

        // With a null elementProperties the parsing still runs, and can still throw, but the
        // result is dropped.
        if (elementProperties != null)
        {
            elementProperties.setElementClipParams(elementClipParams);
        }

    }

    /**
     * Mode 1 sets opacity and mode 2 sets fill opacity. Any other mode number sets neither. A
     * missing or empty mode falls back to opacity. Percent text maps onto a 0–255 float scale
     * without rounding: 50 becomes (50/100)*255 = 127.5. Opacity text has no '.' handling, so it
     * must be a plain integer. elementProperties must be non-null whenever a value is applied.
     */
    public static void setOtherElementParams(ElementProperties elementProperties, LFDElement slideProperties)
    {

        if (slideProperties != null && slideProperties.mode != null && slideProperties.mode.value.text != null
                && slideProperties.mode.value.text.length() != 0)
        {
            // A non-numeric mode throws NumberFormatException here.
            if (Integer.parseInt(slideProperties.mode.value.text) == 1)
            {
                if(slideProperties.opacity != null && slideProperties.opacity.value.text != null
                        && slideProperties.opacity.value.text.length() != 0)
                {
                    elementProperties.setOpacity(((float)Integer.parseInt(slideProperties.opacity.value.text)/100)*255);
                }
            }
            else if (Integer.parseInt(slideProperties.mode.value.text) == 2)
            {
                if(slideProperties.fillOpacity != null && slideProperties.fillOpacity.value.text != null
                        && slideProperties.fillOpacity.value.text.length() != 0)
                {
                    elementProperties.setFillOpacity(((float)Integer.parseInt(slideProperties.fillOpacity.value.text)/100)*255);
                }
            }
        }
        else
        {
            if(slideProperties != null && slideProperties.opacity != null && slideProperties.opacity.value.text != null
                    && slideProperties.opacity.value.text.length() != 0)
            {
                elementProperties.setOpacity(((float)Integer.parseInt(slideProperties.opacity.value.text)/100)*255);
            }
        }

        if (slideProperties != null && slideProperties.rotation != null && slideProperties.rotation.value.text != null
                && slideProperties.rotation.value.text.length() != 0)
        {
            String rotationValueAsString = slideProperties.rotation.value.text;

            // Example: "45.9" is cut to "45", giving a rotation angle of 45.
            if (rotationValueAsString.contains("."))
            {
                rotationValueAsString = rotationValueAsString.substring(0, rotationValueAsString.indexOf('.'));
            }

            int rotationValue = Integer.parseInt(rotationValueAsString);
            elementProperties.setRotationAngle(rotationValue);
        }

    }
}
