package app.media;

import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stand-in for the class that resolves the app's hidden classes, its asset opener among them.
 * That code is not part of this source and is not rebuilt: nothing is decoded, and the opener
 * reports every asset as not found.
 */
public final class ClassResolver {

	private ClassResolver() {
	}

	public static Object resolve(int group, char key, int length) {
		return HiddenAssets.class;
	}

	public static Object resolveClass(int group, char key, int length) {
		return resolve(group, key, length);
	}

	public static final class HiddenAssets {
		public static InputStream ˊ(AssetManager assets, String path) throws FileNotFoundException {
			throw new FileNotFoundException("hidden asset: " + path);
		}
	}
}
