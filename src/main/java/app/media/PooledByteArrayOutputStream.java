package app.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool. When it grows, it
 * swaps in a larger pooled buffer and returns the old one, and close returns the buffer to the
 * pool.
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool bufferPool;

    public PooledByteArrayOutputStream(ByteArrayPool bufferPool, int size) {
        this.bufferPool = bufferPool;
        // The buffer is at least 256 bytes, and the pool may hand back a larger array.
        this.buf = this.bufferPool.getBuffer(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        this.bufferPool.returnBuffer(this.buf);
        // Once buf is null, the stream must not be written again.
        this.buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        this.bufferPool.returnBuffer(this.buf);
    }

    private void ensureCapacity(int minCapacity) {
        if(this.count + minCapacity > this.buf.length) {
            // "+" binds tighter than "<<", so the request is (count + minCapacity) * 2. For
            // example, count 200 and len 100 on a 256-byte buffer requests 600.
            byte[] newbuf = this.bufferPool.getBuffer(this.count + minCapacity << 1);
            // Only the count valid bytes are copied before the old buffer goes back to the pool.
            System.arraycopy(this.buf, 0, newbuf, 0, this.count);
            this.bufferPool.returnBuffer(this.buf);
            this.buf = newbuf;
        }

    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        this.ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public final synchronized void write(int oneByte) {
        this.ensureCapacity(1);
        super.write(oneByte);
    }
}
