/*
 * Refreshes the activity's adapters, then notifies the activity that books were updated, then
 * prints a success line.
 */
package pl.caltenex.ebooki;

final class UpdateSuccessRunnable implements Runnable {
  private final UpdateCallback owner;

  UpdateSuccessRunnable(UpdateCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.refreshAdapters();
    owner.activity.notifyBooksUpdated();
    System.out.println("Books successfully updated");
  }
}
