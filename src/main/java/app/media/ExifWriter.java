/*
 * Holds optional EXIF tag values as public string fields and copies them onto an Android
 * ExifInterface. Callers assign the values they want to change, then call writeAttributes once.
 * Only non-null fields are set on the target. The target then saves every change back to its image
 * file in one step.
 */
package app.media;

import android.media.ExifInterface;

import java.io.IOException;

public final class ExifWriter {
	/**
	 * Each tag field left null keeps whatever value the image already has for that tag; an empty
	 * string is not null and is written as given.
	 */
	public String fNumber = null;
	public String dateTime = null;
	public String exposureTime = null;
	public String flash = null;
	public String focalLength = null;
	public String gpsAltitude = null;
	public String gpsAltitudeRef = null;
	public String gpsDateStamp = null;
	public String gpsLatitude = null;
	public String gpsLatitudeRef = null;
	public String gpsLongitude = null;
	public String gpsLongitudeRef = null;
	public String gpsProcessingMethod = null;
	public String gpsTimeStamp = null;
	public String isoSpeedRatings = null;
	public String make = null;
	public String model = null;
	public String orientation = null;
	public String whiteBalance = null;
	public ExifInterface sourceExif = null;
	/**
	 * Target whose tags are changed and saved; while it is null, writeAttributes returns without
	 * doing anything.
	 */
	public ExifInterface exif = null;

	/**
	 * Each non-null field is set on the target through setAttribute, which changes only the
	 * in-memory copy. The saveAttributes call at the end then persists them. Setting fields after
	 * this call has no effect until writeAttributes runs again.
	 */
	public final void writeAttributes() throws IOException {
		if (exif != null) {
			if (fNumber != null) {
				exif.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber);
			}
			if (dateTime != null) {
				exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
			}
			if (exposureTime != null) {
				exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposureTime);
			}
			if (flash != null) {
				exif.setAttribute(ExifInterface.TAG_FLASH, flash);
			}
			if (focalLength != null) {
				exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
			}
			if (gpsAltitude != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude);
			}
			if (gpsAltitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
			}
			if (gpsDateStamp != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
			}
			if (gpsLatitude != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
			}
			if (gpsLatitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
			}
			if (gpsLongitude != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
			}
			if (gpsLongitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
			}
			if (gpsProcessingMethod != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
			}
			if (gpsTimeStamp != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
			}
			if (isoSpeedRatings != null) {
				exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, isoSpeedRatings);
			}
			if (make != null) {
				exif.setAttribute(ExifInterface.TAG_MAKE, make);
			}
			if (model != null) {
				exif.setAttribute(ExifInterface.TAG_MODEL, model);
			}
			if (orientation != null) {
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			}
			if (whiteBalance != null) {
				exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
			}
			// Runs even when every field is null, so the file is rewritten with its existing tags.
			// An IOException from the write reaches the caller; the in-memory tags stay changed.
			exif.saveAttributes();
		}
	}
}
