/*
 * Decodes images from a file or an input stream at a reduced power-of-two sample size chosen from
 * a requested width and height, and offers helpers that crop or downscale a bitmap that is already
 * decoded. Both decode methods first read only the image bounds and pick inSampleSize from them.
 * They then decode the pixels, doubling the sample size and retrying after each OutOfMemoryError.
 * The crop and scale helpers hand back the bitmap they were given when the request is out of range
 * or the operation fails, so a caller may get the same object back.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {

    static {
        // Runs once, when the class is initialized, before any of the static methods below are
        // used.
        new PreviewLog();
    }

    /**
     * This method sample size of image to required width and height
     */
    public static Bitmap decodeSampledFile(File file, int width, int height) {
        // A missing file yields null without any decode attempt.
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap imageBitmap = null;
        boolean isReCalculated;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
        // allocating pixels, so imageBitmap stays null after this call.
        options.inJustDecodeBounds = true;
        // read image bounds
        try {
            imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                    options);
        } catch (OutOfMemoryError e) {
            // imageBitmap is still null here, so an OutOfMemoryError while reading the bounds
            // makes the method return null.
            return imageBitmap;
        }

        int actualImageHeight = options.outHeight;
        int actualImageWidth = options.outWidth;

        int tempHeight = actualImageHeight;
        int tempWidth = actualImageWidth;

        PreviewLog
                .logPreview("imageBitmap  tempWidth " + tempWidth + " tempHeight "
                        + tempHeight);

        // Find the correct scale value as a power of 2
        while (tempWidth > width && tempHeight > height) {
            // The size halves only while both halves still exceed the request, so sampling never
            // takes either side below it; otherwise the temps are set to the request to end the
            // loop. Example: a 4000x3000 image with a 1000x700 request gets size 2 (2000x1500) on
            // the first pass; the second pass finds 1000 not above 1000 and stops. If either side
            // already fits, inSampleSize stays 1.
            if (((tempWidth) / 2) > width && ((tempHeight) / 2) > height) {
                options.inSampleSize = options.inSampleSize << 1;
                tempWidth /= 2;
                tempHeight /= 2;
            } else {
                tempHeight = height;
                tempWidth = width;
            }
        }

        PreviewLog
                .logPreview("imageBitmap  width " + width + " height " + height);

        // Decode with inSampleSize, doubling it after each out of memory error
        options.inJustDecodeBounds = false;
        // This repeats until one decode finishes without OutOfMemoryError, and each retry halves
        // the decoded size again, for example from 2 to 4.
        do {
            isReCalculated = false;
            try {
                // decode for required size
                imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                        options);
            } catch (OutOfMemoryError e) {
                PreviewLog.logPreview("Out of memory occurred to sample size");
                isReCalculated = true;
                options.inSampleSize = options.inSampleSize << 1;
            }
        } while (isReCalculated);

        // The result is null when the file holds no decodable image.
        if (imageBitmap != null) {
            PreviewLog.logPreview("imageBitmap  " + imageBitmap.getWidth()
                    + " " + imageBitmap.getHeight());
        }
        return imageBitmap;
    }


    /**
     * This method sample size of image to required width and height
     */
    public static Bitmap decodeSampledStream(InputStream stream, int width, int height) {
        // Uses the same sizing and retry steps as decodeSampledFile, reading the stream once and
        // decoding both passes from the buffered bytes.
        if (stream == null)
            return null;
        final byte[] data;
        try {
            // The stream is read to its end but left open, so closing it stays with the caller; a
            // read failure returns null.
            data = readAll(stream);
        } catch (IOException e) {
            return null;
        }
        Bitmap imageBitmap = null;
        boolean isReCalculated;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        // read image bounds
        try {
            imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        } catch (OutOfMemoryError e) {
            return imageBitmap;
        }

        int actualImageHeight = options.outHeight;
        int actualImageWidth = options.outWidth;

        int tempHeight = actualImageHeight;
        int tempWidth = actualImageWidth;

        PreviewLog
                .logPreview("imageBitmap  tempWidth " + tempWidth + " tempHeight "
                        + tempHeight);

        // Find the correct scale value as a power of 2
        while (tempWidth > width && tempHeight > height) {
            if (((tempWidth) / 2) > width && ((tempHeight) / 2) > height) {
                options.inSampleSize = options.inSampleSize << 1;
                tempWidth /= 2;
                tempHeight /= 2;
            } else {
                tempHeight = height;
                tempWidth = width;
            }
        }

        PreviewLog
                .logPreview("imageBitmap  width " + width + " height " + height);

        // Decode with inSampleSize, doubling it after each out of memory error
        options.inJustDecodeBounds = false;
        do {
            isReCalculated = false;
            try {
                // decode for required size
                imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);
            } catch (OutOfMemoryError e) {
                PreviewLog.logPreview("Out of memory occurred to sample size");
                isReCalculated = true;
                options.inSampleSize = options.inSampleSize << 1;
            }
        } while (isReCalculated);

        return imageBitmap;
    }

    /**
     * Copies the stream into memory in 8 KB chunks until read returns -1, so the whole encoded
     * image must fit in the heap as one array.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Crops the given bitmap to the rectangle from (startX, startY) to (endX, endY).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int startX, int endX,
                                    int startY, int endY) {

        if (bitmap == null)
            return null;

        Bitmap returnBitmap = bitmap;

        // Any negative coordinate returns the input unchanged.
        if (startX < 0 || startY < 0 || endX < 0 || endY < 0)
            return returnBitmap;

        // A rectangle covering the whole bitmap needs no copy.
        if (startX == 0 && startY == 0 && endX == bitmap.getWidth()
                && endY == bitmap.getHeight())
            return returnBitmap;

        if (startX == endX || startY == endY)
            return returnBitmap;

        try {
            // Width and height are end minus start, so startX 10 and endX 110 give 100 columns. An
            // exception from createBitmap, such as for an end before its start or a rectangle past
            // the edge, is logged and the input is returned.
            returnBitmap = Bitmap.createBitmap(returnBitmap,
                    startX, startY, endX - startX, endY - startY);
            PreviewLog.logPreview("image is cropped");
        } catch (OutOfMemoryError e) {
            PreviewLog.logPreview("OutOfMemoryError");

        } catch (Exception e) {
            PreviewLog.logPreview(e.toString());
        }
        return returnBitmap;
    }

    /**
     * This Method Will Scale Given Bitmap To Given Dimension
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        if (bitmap == null)
            return null;

        Bitmap returnBitmap = bitmap;

        // The bitmap is only ever made smaller: if either side is already at or below its target,
        // the input is returned. So 800x600 to 400x300 scales, while 800x600 to 400x600 does not,
        // because 600 is not above 600.
        if (bitmap.getWidth() <= width || bitmap.getHeight() <= height)
            return returnBitmap;

        if (width <= 0 || height <= 0)
            return returnBitmap;

        try {
            // The result has exactly the given size, so the aspect ratio is kept only if the
            // caller's width and height keep it; filtering is on.
            returnBitmap = Bitmap
                    .createScaledBitmap(returnBitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            // keep the unscaled bitmap
        }

        return returnBitmap;
    }

}
