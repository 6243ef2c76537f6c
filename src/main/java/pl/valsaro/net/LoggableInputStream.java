/*
 * Pass-through InputStream that writes what is read to the verbose log line by line, while the
 * remaining operations delegate directly to the wrapped stream.
 */
package pl.valsaro.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LoggableInputStream extends InputStream {

    private final InputStream inputStream;
    private final byte[] buffer;
    private int bufferIndex;
    private final String logTag;

    public LoggableInputStream(String logTag, InputStream inputStream) {
        this.logTag = logTag;
        this.inputStream = inputStream;
        buffer = new byte[1024];
        bufferIndex = 0;
    }

    /**
     * Bytes gather in a 1024-byte buffer and are logged when a newline or end of stream arrives,
     * the terminator excluded, or when the buffer fills; e.g. reading "ab" and a newline logs
     * "ab". Inherited bulk reads call this method per byte, so they are logged too. Bytes are
     * decoded with the platform charset.
     */
    @Override
    public int read() throws IOException {
            int byteRead = inputStream.read();
            buffer[bufferIndex] = (byte) byteRead;
            if (byteRead == '\n' || byteRead == -1 || bufferIndex == buffer.length - 1) {
                Log.v(logTag, new String(buffer, 0, byteRead == '\n' || byteRead == -1 ? bufferIndex : bufferIndex + 1));
                bufferIndex = 0;
            } else {
                bufferIndex++;
            }
        return byteRead;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    @Override
    public void mark(int readlimit) {
        inputStream.mark(readlimit);
        
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public void reset() throws IOException {
        synchronized (this) {
            inputStream.reset();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return inputStream.skip(byteCount);
    }

}
