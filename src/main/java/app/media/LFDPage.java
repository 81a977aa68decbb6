/*
 * Holds the settings of one page as TypedValue nodes, plus the page's elements and a count. The
 * constructor gives only duration a value: a TypedValue of type name "Number" whose ValueHolder
 * has kind "0" and text "60000". Every other field starts null and count starts at zero.
 */
package app.media;

import java.util.List;

public class LFDPage {
    private String label = null;
    private TypedValue minNode = null;
    public TypedValue backgroundColor = null;
    private TypedValue maxNode = null;
    public TypedValue backgroundImage = null;
    private TypedValue enumNode = null;
    private TypedValue patternNode = null;
    private TypedValue formatNode = null;
    private TypedValue lengthNode = null;
    private TypedValue rangeNode = null;
    private TypedValue typeNode = null;
    private TypedValue nullableNode = null;
    public TypedValue duration = null;
    private TypedValue itemsNode = null;
    private TypedValue keyNode = null;
    private TypedValue valueNode = null;
    private TypedValue refNode = null;
    private TypedValue orderNode = null;
    private TypedValue groupNode = null;
    private TypedValue extraNode = null;
    public List<LFDElement> elements = null;
    private int count = 0;
    private List<TypedValue> childNodes = null;

    public LFDPage() {
        super();

        final TypedValue node = new TypedValue();

        // The holder keeps the number as text, not as a numeric field.
        final ValueHolder valueHolder = new ValueHolder();

        valueHolder.kind = "0";
        valueHolder.text = "60000";

        node.typeName = "Number";
        node.value = valueHolder;

        duration = node;
    }
}
