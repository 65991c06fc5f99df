/*
 * Callback that RangeChannelInputStream and RangeFileInputStream call after closing their channel
 * or file.
 */
package pl.caltenex.ebooki;

public interface StreamCloseListener {
	
	void onStreamClosed();

}
