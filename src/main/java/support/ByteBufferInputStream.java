/*
 * Presents a ByteBuffer as an InputStream. Every read advances the buffer's own position, so the
 * stream and the buffer share one read position.
 */
package support;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
    protected final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        return this.buffer.remaining();
    }

    @Override
    public int read() {
        // Masking with 255 maps a signed byte to the range 0 to 255, so the byte -1 reads as 255
        // and cannot be confused with the -1 end marker.
        return !this.buffer.hasRemaining() ? -1 : this.buffer.get() & 255;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        if(!this.buffer.hasRemaining()) {
            return -1;
        } else {
            // Copies at most what remains; for example, a request for 10 bytes with 3 left returns
            // 3.
            int count = Math.min(length, this.buffer.remaining());
            this.buffer.get(bytes, offset, count);
            return count;
        }
    }
}
