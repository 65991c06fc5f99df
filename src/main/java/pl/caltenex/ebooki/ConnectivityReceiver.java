package pl.caltenex.ebooki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.caltenex.ebooki.api.WebServiceRequest;

/**
 * Registered by the reader for Wi-Fi and connectivity changes. When a network is up again the
 * notes are synchronised, which reconnects the notes socket first when it was dropped.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
	final MBookActivity activity;

	ConnectivityReceiver(MBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (WebServiceRequest.isNetworkAvailable(context)) {
			activity.stateSync.syncNotes();
		}
	}
}
