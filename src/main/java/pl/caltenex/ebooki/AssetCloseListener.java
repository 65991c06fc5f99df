package pl.caltenex.ebooki;

/**
 * Callback to be notified when stream is closed.
 */
final class AssetCloseListener implements StreamCloseListener {
	
	/** Book package object. */
	final EbookPackage owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner Book package object
	 */
	AssetCloseListener(EbookPackage owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
    public final void onStreamClosed() {
        // Only writes a log line to standard output when the stream reports that it is closed.
        System.out.println("getAssetAsByteArray close notification");
    }

}
