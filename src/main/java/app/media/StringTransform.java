/*
 * Contract for turning a piece of text, identified by a name, into another string.
 */
package app.media;

public interface StringTransform {
	String transform(String name, String text);
}
