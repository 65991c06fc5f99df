/*
 * When a stream closes, releases one permit of EbookPackage's shared load semaphore, logging the
 * active load count before the release and a marker after it.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.task.view.AppUtils;

final class SemaphoreReleaseCallback implements StreamCloseListener {
  private final EbookPackage ebookPackage;

  SemaphoreReleaseCallback(EbookPackage ebookPackage) {
    this.ebookPackage = ebookPackage;
  }

  @Override
  public void onStreamClosed() {
    AppUtils.logDebug("BEFORE SEMAPHORE RELEASE " + EbookPackage.activeLoads);
    EbookPackage.loadSemaphore.release();
    AppUtils.logDebug("AFTER SEMAPHORE RELEASE");
  }
}
