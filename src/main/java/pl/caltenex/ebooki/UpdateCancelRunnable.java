/*
 * Posted when a book update completes; it prints a cancellation line.
 */
package pl.caltenex.ebooki;

final class UpdateCancelRunnable implements Runnable {
  private final UpdateCallback owner;

  UpdateCancelRunnable(UpdateCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    System.out.println("Books update cancelled");
  }
}
