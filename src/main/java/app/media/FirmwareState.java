package app.media;

/**
 * Process-wide app state (player type, library mode, pending results), reached only through
 * getInstance.
 */
public final class FirmwareState {

	public int playerType;
	public int lastMode;
	public boolean resultPending;
	public boolean refreshNeeded;
	public boolean previewActive;
	public boolean videoLaunched;

	// The display device (NetworkManagerPlugin): the connected one, the IPs of those whose
	// discovery announcement asks for TLS, and the firmware update last checked.
	public String ipAddress;
	public boolean useWifiDirect;
	public String password;
	public boolean tlsEnabled;
	public java.util.Set<String> tlsDevices = new java.util.HashSet<String>();
	public String deviceType;
	public String source;
	public boolean cancelled;
	public String downloadUrl;
	public long fileSize;
	public String version;
	public String productId;
	public String protocolType;

	private static FirmwareState instance;

	private FirmwareState() {
	}

	public static synchronized FirmwareState getInstance() {
		if (instance == null) {
			instance = new FirmwareState();
		}
		return instance;
	}
}
