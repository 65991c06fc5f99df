/*
 * Input stream limited to size bytes of a file channel, counted from wherever the channel is
 * positioned when reading starts. reset seeks the channel to offset and restores the full count.
 * close closes the channel and then calls the close listener; once the channel is closed, later
 * close calls return early.
 */
package pl.caltenex.ebooki;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class RangeChannelInputStream extends InputStream {

	int start;
	/**
	 * Holds the total byte count, not a mark position; reset puts remaining back to this value.
	 */
	int mark;
	StreamCloseListener closeListener;
	FileChannel channel;
	int remaining;

	public RangeChannelInputStream(FileChannel channel, int size, int offset, StreamCloseListener closeListener) {
		this.mark = size;
		remaining = this.mark;
		this.start = offset;
		this.channel = channel;
		this.closeListener = closeListener;
	}

	@Override
	public final synchronized void reset() throws IOException {
		channel.position(start);
		remaining = mark;
	}

	@Override
	public final int read() throws IOException {
		int val = -1;
		// Returns -1 once the range is used up. The mask gives 0..255, so a 0xFF byte is not
		// confused with -1.
		if (remaining-- > 0) {
			ByteBuffer buffer = ByteBuffer.allocate(1);
			if (channel.read(buffer) > 0)
				val = buffer.get(0) & 0xFF;
			else
				remaining = 0;
		}
		// An early end of channel sets remaining to zero, so later reads return -1 at once.
		return val;
	}

	@Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
		int read = -1;
    	BookUtils.log("WILL READ "+length+"  bytes");
	    if (remaining > 0) {
	    	// Caps the read at the remaining count: a length of 4096 with 100 remaining reads at
	    	// most 100 bytes. The channel may return fewer, and only the bytes actually read are
	    	// subtracted.
	    	ByteBuffer bbuffer = ByteBuffer.wrap(buffer, offset, (length < remaining) ? length : remaining);
			read = channel.read(bbuffer);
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
		if (!channel.isOpen()) return;
		BookUtils.log("xxxx_ will close input Stream");
		super.close();
		channel.close();
		BookUtils.log("xxxx_ input Stream closed");
		// The listener is called only after the channel closed without throwing.
		closeListener.onStreamClosed();
		BookUtils.log("xxxx_ closed listener notified end");
	}

}
