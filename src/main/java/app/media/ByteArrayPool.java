package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A pool of byte[] buffers that can be reused. When the total size exceeds
 * the limit, the oldest returned buffers are dropped.
 */
public final class ByteArrayPool {
	/** The buffers sorted in the order of last recent use. */
	private List<byte[]> buffersByLastUse = new LinkedList<byte[]>();
	/** The buffers sorted in order of size */
	private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);
	/** The total size of all of the buffers in the pool */
	private int currentSize = 0;
	/** The maximum number of bytes that can be allocated to the pool. */
	private final int sizeLimit;

	private static Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
		@Override
		public final int compare(byte[] bufferA, byte[] bufferB) {
			return bufferA.length - bufferB.length;
		}
	};

	/**
	 * Creates a new pool with the given maximum size (in bytes).
	 */
	public ByteArrayPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/**
	 * Returns a byte[] that's at least len long. May or may not have the 
	 * previous contents still in the array.
	 */
	public synchronized byte[] getBuffer(int len) {
		for (int i = 0; i < buffersBySize.size(); i++) {
			byte[] buf = buffersBySize.get(i);
			if (buf.length >= len) {
				// Both lists and currentSize must stay in step; a buffer lives in both lists or in
				// neither.
				currentSize -= buf.length;
				buffersBySize.remove(i);
				// also remove from the last recent use
				buffersByLastUse.remove(buf);
				return buf;
			}
		}
		return new byte[len];
	}

	/**
	 * Returns the given reference back to the buffer pool for re-use.
	 * 
	 * @param buf The buf to return to the pool.
	 */
	public synchronized void returnBuffer(byte[] buf) {
		// A buffer larger than the whole limit could never be kept, so it is dropped.
		if (buf == null || buf.length > sizeLimit) {
			return;
		}
		buffersByLastUse.add(buf);
		int pos = Collections.binarySearch(buffersBySize, buf,
				SIZE_COMPARATOR);
		if (pos < 0) {
			// A negative result encodes the insertion point; either way the size order is kept.
			pos = -pos - 1;
		}
		buffersBySize.add(pos, buf);
		currentSize += buf.length;
		trimToSize();
	}

	/**
	 * Removes buffers from the pool until it is sizeLimit or less.
	 */
	private synchronized void trimToSize() {
		// Evicts the least recently returned buffers first. For example, with limit 100 and
		// holding 60 and 50, the 60 is dropped, leaving 50.
		while (currentSize > sizeLimit) {
			byte[] buf = buffersByLastUse.remove(0);
			buffersBySize.remove(buf);
			currentSize -= buf.length;
		}
	}

}
