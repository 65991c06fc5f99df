/*
 * Posted when a book list download completes; it hides the activity's wait dialog.
 */
package pl.caltenex.ebooki;

final class HideProgressRunnable implements Runnable {
  private final DownloadCallback owner;

  HideProgressRunnable(DownloadCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.hideWaitDialog();
  }
}
