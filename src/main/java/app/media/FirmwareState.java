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
