package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains all the information associated with a device discovered
 * through the auto discovery mechanism.
 * 
 * 
 */
public final class DeviceInfo implements Parcelable, Comparable<Object> {

	/** The device name. */
	public String deviceName;

	/** The IP address of the device. */
	public String ipAddress;

	public String model;

	public String status;

	public String storageType;

	public String totalSpace;	
	public String availableSpace;

	public String firmwareVersion;

	public String macAddress;

	public int discoverySource;

	public String tlsRequired;

	/**
	 * Instantiates a new device info.
	 */
	public DeviceInfo() {
		this.deviceName = null;
		this.ipAddress = null;
		this.status = null;
	}

	/**
	 * Instantiates a new device info from a parcel.
	 * 
	 * @param in
	 *            the parcel to read from
	 */
	public DeviceInfo(Parcel in) {
		// Reads in the same order writeToParcel writes. Only name, IP and status cross a parcel;
		// other fields arrive as null or 0.
		this.deviceName = in.readString();
		this.ipAddress = in.readString();
		this.status = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.deviceName);
		dest.writeString(this.ipAddress);
		dest.writeString(this.status);
	}

	/** The Constant CREATOR. */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	@Override
	public int compareTo(Object another) {

		DeviceInfo first = this;
		DeviceInfo second = (DeviceInfo) another;

		// Orders by name, ignoring case. If either name is null, the two compare as equal.
		if (first.deviceName != null && second.deviceName != null) {
			return first.deviceName.toUpperCase().compareTo(
					second.deviceName.toUpperCase());
		} else {
			return 0;
		}
	}
}
