/*
 * Parses a serialized nine-patch chunk into stretch divisions, colors and padding. A header of
 * three byte-sized counts and a fixed block of ints comes first, then the x, y and color arrays in
 * that order, all read in the device's native byte order.
 */
package pl.caltenex.ebooki;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NinePatchChunk {
	public int[] xDivs;
	public int[] yDivs;
	public int[] colors;
	
	public Rect padding = new Rect();
	
	private static void readInts(int[] dst, ByteBuffer buf) {
		for(int i = 0, len = dst.length; i < len; ++i) {
			dst[i] = buf.getInt();
		}
	}
	
	/**
	 * Division counts must be non-zero and even, e.g. 4 passes while 3 or 0 throws.
	 */
	private static void validateDivisionCount(int n) {
		if (n == 0 || (n & 0x1) != 0) {
			throw new RuntimeException("invalid nine-patch: " + n);
		}
	}

    public static NinePatchChunk parse(byte[] array) {
    	ByteBuffer buf = ByteBuffer.wrap(array).order(ByteOrder.nativeOrder());
    	
    	if(buf.get() == 0) { // a zero first byte yields no chunk
    		return null;
    	}
    	
        NinePatchChunk chunk = new NinePatchChunk();
        // Counts are signed bytes, so a count of 128 or more reads as negative and the array
        // allocation throws.
        chunk.xDivs = new int[buf.get()];
        chunk.yDivs = new int[buf.get()];
        chunk.colors = new int[buf.get()];

        validateDivisionCount(chunk.xDivs.length);
        validateDivisionCount(chunk.yDivs.length);

        buf.getInt(); // skip 4 bytes
        buf.getInt(); // skip 4 bytes

        // Example: with 2 x divisions, 2 y divisions and 9 colors the arrays start 32 bytes in and
        // the chunk spans 84 bytes.
        chunk.padding.left = buf.getInt();
        chunk.padding.right = buf.getInt();
        chunk.padding.top = buf.getInt();
        chunk.padding.bottom = buf.getInt();
        BookUtils.log("left:" + chunk.padding.left + "right:" + chunk.padding.right + "top:" + chunk.padding.top + "bottom:"+chunk.padding.bottom); 
        buf.getInt(); // skip 4 bytes
        readInts(chunk.xDivs, buf); // X divisions
        readInts(chunk.yDivs, buf); // Y divisions
        readInts(chunk.colors, buf); // Colors
        return chunk;
    }
}
