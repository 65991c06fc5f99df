/*
 * Input stream limited to size bytes of a random access file, read from the file's current
 * pointer. reset seeks to offset and restores the full count. close closes the file and then calls
 * the close listener; once the file descriptor is invalid, close returns early.
 */
package pl.caltenex.ebooki;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class RangeFileInputStream extends InputStream {

	int start;
	/**
	 * Holds the total byte count, not a mark position; reset puts remaining back to this value.
	 */
	int mark;
	StreamCloseListener closeListener;
	RandomAccessFile file;
	int remaining;

	public RangeFileInputStream(RandomAccessFile file, int size, int offset, StreamCloseListener closeListener) {
		this.mark = size;
		remaining = this.mark;
		this.start = offset;
		this.file = file;
		this.closeListener = closeListener;
	}

	@Override
	public final synchronized void reset() throws IOException {
		file.seek(start);
		remaining = mark;
	}

	@Override
	public final int read() throws IOException {
		// At an early end of file this returns the file's -1 and still lowers remaining; it does
		// not set it to zero.
		return (remaining-- > 0) ? file.read() : -1;
	}

	@Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
		int read = -1;
		BookUtils.log("WILL READ "+length+"  bytes");
	    if (remaining > 0) {
			// Asks for at most the remaining count; the file may return fewer bytes, and only
			// those are subtracted.
			read = file.read(buffer, offset, (length < remaining) ? length : remaining);
			if (read >= 0)
				remaining -= read;
			else
				remaining = 0;
		}
		return read;
	}

	@Override
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	@Override
	public final void close() throws IOException {
		// A second close (the XML parser closes the stream too) must not release another permit.
		if (!file.getFD().valid()) return;
		BookUtils.log("xxxx_ will close input Stream");
		super.close();
		file.close();
		BookUtils.log("xxxx_ input Stream closed");
		// The listener is called only after the file closed without throwing.
		closeListener.onStreamClosed();
		BookUtils.log("xxxx_ closed listener notified end");
	}

}
