/*
 * Adapts MediaBrowser item callbacks to a plain two-method callback. wrap returns the adapter
 * typed as Object. When the browser loads an item, the adapter serializes it into a new Parcel
 * before handing it on; errors pass the status string through unchanged.
 */
package app.media;

import android.media.browse.MediaBrowser;
import android.os.Parcel;

public class MediaItemHelper {

  public interface ResultCallback {
    void onSuccess(Parcel parcel);

    void onFailure(String error);
  }

  static class ItemCallbackAdapter<T extends MediaItemHelper.ResultCallback> extends MediaBrowser.ItemCallback {
    protected final T callback;

    public ItemCallbackAdapter(T cb) {
      this.callback = cb;
    }

    @Override
    public void onItemLoaded(MediaBrowser.MediaItem item) {
      // A null item is reported as a success with a null parcel, not as a failure.
      if (item == null) {
        callback.onSuccess(null);
      } else {
        Parcel parcel = Parcel.obtain();
        // The item is written with no flags, which leaves the parcel's read position after the
        // written data.
        item.writeToParcel(parcel, 0);
        callback.onSuccess(parcel);
      }
    }

    @Override
    public void onError(String status) {
      callback.onFailure(status);
    }
  }

  public static Object wrap(MediaItemHelper.ResultCallback callback) {
    return new ItemCallbackAdapter<>(callback);
  }
}
