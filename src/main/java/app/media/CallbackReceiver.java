/*
 * Passes result callbacks across processes by parceling itself as a binder. Writing to a parcel
 * lazily creates a ReceiverStub and writes its binder. Reading a parcel back keeps the local
 * object when it is in the same process, and otherwise wraps the binder as a remote proxy. Each
 * send call is posted to the handler if one is set, or else runs on the calling thread, and ends
 * in onReceiveResult, which subclasses override. Two static helpers check whether a file exists on
 * external storage and report free bytes.
 */
package app.media;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.os.IResultReceiver;

import java.io.File;

public class CallbackReceiver implements Parcelable {
	IResultReceiver mReceiver;
	boolean finished = false;
	Handler handler = null;

	final class ReceiverStub extends IResultReceiver.Stub {
		@Override
		public void send(int resultCode, Bundle resultData) {
			if (handler != null) {
				handler.post(new DeliverResult(resultCode, resultData));
			} else {
				CallbackReceiver.this.onReceiveResult(resultCode, resultData);
			}
		}
	}

	protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Synchronized so that concurrent writes share one stub instead of creating two.
		synchronized (this) {
			if (mReceiver == null) {
				mReceiver = new ReceiverStub();
			}
			out.writeStrongBinder(mReceiver.asBinder());
		}
	}

	public static final Parcelable.Creator<CallbackReceiver> CREATOR = new Parcelable.Creator<CallbackReceiver>() {
		public CallbackReceiver createFromParcel(Parcel in) {
			return new CallbackReceiver(in);
		}

		public CallbackReceiver[] newArray(int size) {
			return new CallbackReceiver[size];
		}
	};

	CallbackReceiver(Parcel in) {
		IBinder binder = in.readStrongBinder();
		if (binder != null) {
			IInterface itf = binder
					.queryLocalInterface("android.support.v4.os.IResultReceiver");
			if ((itf != null) && // null is always going to fail
					(itf instanceof IResultReceiver)) {
				mReceiver = (IResultReceiver) itf;
			} else {
				// asInterface yields a proxy that forwards send calls across the binder.
				mReceiver = IResultReceiver.Stub.asInterface(binder);
			}
		} else {
			mReceiver = null;
		}
	}

	public CallbackReceiver() {
	}

	public final class DeliverResult implements Runnable {
		int resultCode;
		Bundle resultData;

		DeliverResult(int resultCode, Bundle resultData) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}

		@Override
		public void run() {
			CallbackReceiver.this.onReceiveResult(resultCode, resultData);
		}

		public DeliverResult() {
		}
	}

	public static boolean existsOnExternalStorage(String path) {
		// check if external media is available for reading and writing
		boolean isMediaAvailable = (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
		if (!isMediaAvailable) {
			return false;
		}
		// An empty path counts as absent rather than resolving to the storage root.
		if (path.equals(""))
			return false;

		String prefix = Environment.getExternalStorageDirectory().toString();
		boolean exist = false;
		// A path already under the storage root is checked as given, and any other path is treated
		// as relative to it, e.g. "Music/a.mp3" becomes root + "/Music/a.mp3".
		if (path.startsWith(prefix)) {
			exist = new File(path).exists();
		} else {
			exist = new File(prefix + "/" + path).exists();
		}

		return exist;
	}

	@SuppressWarnings("deprecation") 
	public static long getAvailableBytes(String path) {
		long available = 0;
		try {
			StatFs s = new StatFs(path);
			long blockSize = s.getBlockSize();
			// blockSize is a long, so the product is computed in long and large volumes do not
			// overflow int.
			available = s.getAvailableBlocks() * blockSize;
		} catch (IllegalArgumentException e) {
			available = 0;
		}
		return available;
	}

}
