package app.media;

import android.util.SparseArray;

import org.apache.cordova.CallbackContext;

/**
 * A registry that keeps track of PendingCallbacks by id. Each PendingCallback
 * has a unique id that is used to look up the pending request later.
 */
public final class CallbackRegistry {

	private SparseArray<PendingCallback> pending = new SparseArray<PendingCallback>();
	/**
	 * Read and incremented only inside the synchronized register, through the PendingCallback
	 * constructor.
	 */
	int nextId = 0;
	
	/**
	 * Saves the given info to the pending callbacks array and returns an id that
	 * can be used to uniquely identify the returning request later.
	 * 
	 * @param action The action string of the request.
	 * @param requestCode The request code that the request used.
	 * @param callback The callback to eventually return results to.
	 * @return An id by which the original callback can be looked up later.
	 */
	public synchronized int register(String action, int requestCode, CallbackContext callback) {
		// Ids start at 0 and increase by one per registration, independent of requestCode.
		PendingCallback toRegister = new PendingCallback(action, requestCode, callback);
		pending.put(toRegister.id, toRegister);
		return toRegister.id;
	}
	
	/**
	 * Removes the PendingCallback associated with the given id.
	 * 
	 * @param requestCode The id to look up.
	 * @return The PendingCallback associated with the id, or null if none.
	 */
	public synchronized PendingCallback unregister(int requestCode) {
		PendingCallback callback = pending.get(requestCode);
		pending.remove(requestCode);
		return callback;
	}
	
	/**
	 * Contains the bookkeeping data about a pending request.
	 */
	public final class PendingCallback {
		public String action;
		public int requestCode;
		public CallbackContext callback;
		int id;
		
		private PendingCallback(String action, int requestCode, CallbackContext callback) {
			this.action = action;
			this.requestCode = requestCode;
			this.callback = callback;
			id = nextId ++;
		}
	}

}
