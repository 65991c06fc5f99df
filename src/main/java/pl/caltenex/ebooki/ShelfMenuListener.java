/*
 * Builds a new list dialog on every click with six entries, each made of a label string, an icon
 * and a menu id, and shows it titled "Menu". Selections go to a MenuCallback tied to this
 * listener.
 */
package pl.caltenex.ebooki;

import android.content.res.Resources;
import android.view.View;

import pl.caltenex.ebooki.splash.R;

/**
 * Listener responsible for creating and showing popup menu.
 */
final class ShelfMenuListener implements View.OnClickListener {

  @Override
  public final void onClick(View v) {
    final ListDialogBuilder dialog = new ListDialogBuilder(
            this.activity,
            11111
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_default_view),
            R.drawable.ic_menu_view,
            R.id.menuItemDefaultView
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_settings),
            R.drawable.ic_menu_preferences,
            R.id.menuItemSettings
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_go_to_page),
            R.drawable.ic_menu_goto,
            R.id.menuItemGoToPage
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_save_page),
            R.drawable.ic_menu_save,
            R.id.menuItemSavePage
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_synchronize_task_state),
            R.drawable.ic_menu_refresh,
            R.id.menuItemSynchronizeTaskState
    );
    dialog.addItem(
            this.resources,
            this.activity.getString(R.string.menu_item_send_log),
            R.drawable.ic_menu_send,
            R.id.menuItemSendLog
    );

    dialog.setListener(new MenuCallback(this) );
    dialog.createDialog("Menu").show();
  }

// Constructor
  ShelfMenuListener(
            BookShelfActivity activity
          , Resources resources
  ) {
    this.activity = activity;
    this.resources = resources;
  }

  /**
   * The activity supplies the dialog's context and the label strings, while resources is passed to
   * every addItem call.
   */
  final BookShelfActivity activity;
  final Resources resources;
}
