/*
 * Holds an optional pair of ElementEffect objects, one for entry and one for exit; both start
 * null, so a reader must handle either being absent.
 */
package com.samsung.player.element.prop;

public class ElementEffectParams {
    private ElementEffect inEffect = null;
    private ElementEffect outEffect = null;

    public ElementEffect getInEffect() {
        return inEffect;
    }

    public void setInEffect(ElementEffect inEffect) {
        this.inEffect = inEffect;
    }

    public ElementEffect getOutEffect() {
        return outEffect;
    }

    public void setOutEffect(ElementEffect outEffect) {
        this.outEffect = outEffect;
    }

}
