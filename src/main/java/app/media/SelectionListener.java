package app.media;

/**
 * Notified by the media library when the listed type or the selection changes.
 */
public interface SelectionListener {
	void onShowContents(int type);

	void onDropDownClosed();

	void onSelectionChanged();
}
