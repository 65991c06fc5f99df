/*
 * Posted when a book update fails; it prints an error line to standard output.
 */
package pl.caltenex.ebooki;

final class UpdateErrorRunnable implements Runnable {
  private final UpdateCallback owner;

  UpdateErrorRunnable(UpdateCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    System.out.println("Books update error");
  }
}
