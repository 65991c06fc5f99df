/*
 * Refreshes the horizontal progress dialog's number and percent text from the bar's current values
 * each time a message arrives. Progress and max are shown as whole megabytes.
 */
package pl.caltenex.ebooki;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

final class ProgressDialogHandler extends Handler {

	final ProgressAlertDialog dialog;

    ProgressDialogHandler(ProgressAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        // Integer division cuts off the fraction: 5,500,000 of 10,485,760 shows as 5MB/10MB.
        int prog = progress / (1024*1024);
        int mmax = max / (1024*1024);
        dialog.numberView.setText(prog+"MB"+"/"+mmax+"MB");
        // The ratio is computed in double, so a max of 0 gives an infinite or NaN ratio instead of
        // an exception.
        String format = dialog.percentFormat.format(((double) progress) / max);
        SpannableString tmp = new SpannableString(format);
        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.percentView.setText(tmp);
    }
}
