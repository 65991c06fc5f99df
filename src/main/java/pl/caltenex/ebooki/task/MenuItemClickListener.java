/*
 * Handles taps in the task menu. It closes the menu, then acts on the tapped item's id by opening
 * settings, saving the page or opening the log sender.
 */
package pl.caltenex.ebooki.task;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.caltenex.ebooki.MenuItem2;
import pl.caltenex.ebooki.Settings;
import pl.caltenex.ebooki.log.SendLogActivity;
import pl.caltenex.ebooki.splash.R;

final class MenuItemClickListener implements
AdapterView.OnItemClickListener {
	final NativeInteractionActivity activity;
	final List items;

	MenuItemClickListener(NativeInteractionActivity activity,
			List menuItems) {
		this.activity = activity;
		this.items = menuItems;
	}

	public final void onItemClick(AdapterView listView, View menuItem, int id,
			long l) {
		activity.hideBookMenu();
		// The position indexes the same list the adapter was given, so it matches the row shown.
		// Ids not in the switch do nothing.
		int i = ((MenuItem2) items.get(id)).itemId;
		switch (i) {
		case R.id.menuItemSettings:
			Intent intent = new Intent(activity, Settings.class);
			activity.startActivityForResult(intent, 0);
			break;
		case R.id.menuItemSavePage:
			activity.savePageImage();
			break;

		case R.id.menuItemSendLog:
			activity.startActivity(new Intent(activity, SendLogActivity.class));
			break;
		}
	}
}
