package pl.caltenex.ebooki;

import android.content.Intent;
import android.view.View;

/**
 * QR button of the code dialog. Starts the ZXing barcode scanner in QR mode; its result comes back
 * to onActivityResult as request 0 (extra SCAN_RESULT).
 */
final class QrButtonClickListener implements View.OnClickListener {

	final ProductionBookShelfActivity activity;

	QrButtonClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		activity.startActivityForResult(intent, 0);
	}
}
