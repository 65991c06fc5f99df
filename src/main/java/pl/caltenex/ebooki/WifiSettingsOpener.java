/*
 * On accept, starts the system Wi-Fi settings screen through Settings.ACTION_WIFI_SETTINGS; cancel
 * and neutral do nothing.
 */
package pl.caltenex.ebooki;

import android.content.Intent;

/**
 * Listener for Wifi dialog confirmation -- opens the Android WIFI settings.
 * 
 */
final class WifiSettingsOpener implements DialogResultListener {

	final ProductionBookShelfActivity activity;

	WifiSettingsOpener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialogAccept(ConfirmDialogFragment dialog) {
		// The intent names only an action, so the system resolves which settings screen opens.
		activity.startActivity(new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS));
	}

	@Override
	public final void onDialogCancel(ConfirmDialogFragment dialog) {
	}

	@Override
	public final void onDialogNeutral(ConfirmDialogFragment dialog) {
	}
}
