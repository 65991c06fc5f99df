/*
 * Runnable that asks the activity to refresh its adapters when the handler runs it.
 */
package pl.caltenex.ebooki;

final class RefreshRunnable implements Runnable {
  private final ProductionBookShelfActivity activity;

  RefreshRunnable(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.refreshAdapters();
  }
}
