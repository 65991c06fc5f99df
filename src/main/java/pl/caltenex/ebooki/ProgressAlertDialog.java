/*
 * Alert dialog that shows progress in one of two layouts: by default a bar with a message, or,
 * after setHorizontal, a bar with number and percent text that ProgressDialogHandler keeps up to
 * date. Before onCreate there is no bar, so the setters save their values in pending fields, and
 * onCreate applies them after it inflates the chosen layout. setHorizontal only takes effect if it
 * is called before the dialog is first created, because onCreate picks the layout and the handler
 * from it.
 */
package pl.caltenex.ebooki;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import pl.caltenex.ebooki.splash.R;

public class ProgressAlertDialog extends AlertDialog {

	ProgressBar progressBar;
	TextView numberView;
	NumberFormat percentFormat;
	TextView percentView;
    /**
     * Values set before onCreate and applied there. Zero or null counts as unset, so a pending 0
     * is never applied.
     */
    private int pendingMax;
    private int pendingProgress;
    private int pendingSecondary;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private Drawable pendingProgressDrawable;
    private Drawable pendingIndeterminateDrawable;
    private CharSequence pendingMessage;
    private boolean pendingIndeterminate;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    private TextView messageView;
    /**
     * 0 selects the message layout; 1 selects the horizontal layout with number and percent views.
     */
    private int mode = 0;
    private String progressFormat;
    /**
     * Created only in horizontal mode, the only mode in which notifyUpdate posts to it.
     */
    private Handler updateHandler;

    public ProgressAlertDialog(Context context) {
        this(context, (byte) 0);
    }

    private ProgressAlertDialog(Context context, byte variant) {
        // Every instance uses the TranslucentDialog style.
        super(context, R.style.TranslucentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (mode == 1) {
        	// The handler must exist before the pending values below are applied, because each of
        	// them goes through notifyUpdate.
        	updateHandler = new ProgressDialogHandler(ProgressAlertDialog.this);
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            numberView = (TextView)view.findViewById(R.id.progress_number);
            progressFormat = "%d/%d";
            percentView = (TextView)view.findViewById(R.id.progress_percent);
            // Percent with no decimals, so a ratio of 0.456 shows as 46%.
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            messageView = (TextView)view.findViewById(R.id.message);
            setView(view);
        }
        // apply values that were set before the views existed
        if (pendingMax > 0)
            setMax(pendingMax);
        if (pendingProgress > 0)
            setProgress(pendingProgress);        
        if (pendingSecondary > 0) {
            int secondary = pendingSecondary;
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondary);
                notifyUpdate();
            } else {
                pendingSecondary = secondary;
            }
        }
        // A pending increment adds to the progress already applied above; for example, progress 10
        // plus increment 5 gives 15.
        if (pendingIncrement > 0) {
            int diff = pendingIncrement;
            if (progressBar != null) {
                progressBar.incrementProgressBy(diff);
                notifyUpdate();
            } else {
                pendingIncrement += diff;
            }
        }
        if (pendingSecondaryIncrement > 0) {
            int diff = pendingSecondaryIncrement;
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(diff);
                notifyUpdate();
            } else {
                pendingSecondaryIncrement += diff;
            }
        }
        if (pendingProgressDrawable != null) {
            Drawable d = pendingProgressDrawable;
            if (progressBar != null) {
                progressBar.setProgressDrawable(d);
            } else {
                pendingProgressDrawable = d;
            }
        }
        if (pendingIndeterminateDrawable != null) {
            Drawable d = pendingIndeterminateDrawable;
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(d);
            } else {
                pendingIndeterminateDrawable = d;
            }
        }
        // In horizontal mode the message goes to the alert dialog's own message area; in the
        // default layout it goes to the layout's message view.
        if (pendingMessage != null)
            setMessage(pendingMessage);        
        // The indeterminate flag is applied every time, so with nothing pending the bar is set to
        // determinate.
        boolean indeterminate = pendingIndeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            pendingIndeterminate = indeterminate;
        }
        
        // In horizontal mode, posts one refresh of the number and percent text before the first
        // display.
        notifyUpdate();
        
        // AlertDialog's own onCreate runs last, because it builds the content from the view that
        // setView supplied above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Before onCreate the value is only stored, and a stored 0 is skipped when onCreate applies
     * pending values.
     */
    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            notifyUpdate();
        } else {
            pendingProgress = progress;
        }
    }

    public final void setMax(int max) 
    {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyUpdate();
        } else {
            pendingMax = max;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
        	if (mode == 1) {
        		super.setMessage(message);
        	} else {
        		messageView.setText(message);
        	}
        } else {
            pendingMessage = message;
        }
    }

    
    public final void setHorizontal() {
        mode = 1;
    }

	/**
	 * Posts message 0, so the number and percent text are recomputed on the thread that created
	 * the handler.
	 */
	private void notifyUpdate() {
		if (mode == 1) {
			updateHandler.sendEmptyMessage(0);
		}
	}

}
