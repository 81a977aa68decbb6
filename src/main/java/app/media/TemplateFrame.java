/*
 * Holds a named rectangle given by two corner points. It also has a static helper that loads a
 * font through TypefaceCache and writes it into one of Typeface's static fields by reflection, so
 * later reads of that field return the loaded font.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public final class TemplateFrame {

	public String frameId;
	public int x1, y1, x2, y2;

	public TemplateFrame() {

	}

	public TemplateFrame(String frameId, int x1, int y1, int x2, int y2) {
		this.frameId = frameId;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	// Replaces the static Typeface field with the given name by the loaded font, via reflection.
	public static void setTypefaceField(final Context context,
			final String fieldName, final String fontAssetName) {

		// The font is fetched before the field lookup, so it is loaded even when the field name
		// does not exist.
		final Typeface newTypeface = TypefaceCache.getFont(context,
				fontAssetName);
		
		try {
			final Field field = Typeface.class.getDeclaredField(fieldName);
			
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override
				public Object run() {
					field.setAccessible(true);
					return null; // nothing to return
				}
			});

			// The receiver is null because the target field is static; each failure is only
			// printed and not rethrown.
			field.set(null, newTypeface);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
