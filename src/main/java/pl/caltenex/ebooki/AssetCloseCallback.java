/*
 * Listens for a stream being closed and, when notified, prints one console line saying the asset
 * byte-array stream closed.
 */
package pl.caltenex.ebooki;

final class AssetCloseCallback implements StreamCloseListener {
  private final EbookPackage ebookPackage;

  AssetCloseCallback(EbookPackage ebookPackage) {
    this.ebookPackage = ebookPackage;
  }

  @Override
  public void onStreamClosed() {
    System.out.println("getAssetAsByteArray close notification");
  }
}
