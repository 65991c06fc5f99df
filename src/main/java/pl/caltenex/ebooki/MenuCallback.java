/*
 * Receives the index of the item chosen in the shelf menu dialog and only writes it to the debug
 * log.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.task.view.AppUtils;

final class MenuCallback implements ItemSelectedListener {
  @Override
  public final void onSelected(int selected) {
    AppUtils.logDebug("test " + selected);
  }

// Constructor
  MenuCallback(ShelfMenuListener menu) {
    this.menu = menu;
  }

// Members
  final ShelfMenuListener menu;

}
