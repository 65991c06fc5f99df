/*
 * Ignores every event; the service falls back to it so its callback is never null.
 */
package pl.caltenex.ebooki.services;

final class NoOpDownloadCallback implements DownloadCallback {
	final BooksDownloadingService service;
	
	NoOpDownloadCallback(BooksDownloadingService service) {
		this.service = service;
	}

	@Override
	public final void onDownloadProgress(String productCode,	float progress) {}
	@Override
	public final void onDownloadFinished(String productCode) {}
	@Override
	public final void onDownloadFailed(String productCode) {}
}
