/*
 * Builds a full-screen translucent confirmation dialog from a title, a message and up to three
 * button texts set through chained setters. It reports which button was pressed to a
 * DialogResultListener. Texts left null hide their buttons, and a non-null neutral text switches
 * to the three-button layout. The listener is either set explicitly or, failing that, taken from
 * the activity the fragment attaches to. newInstance retains the instance, so the fields survive
 * activity recreation; they are never written to the saved-state bundle.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;

public final class ConfirmDialogFragment extends DialogFragment {
    String title;
    String message;
    String acceptText;
    String neutralText;
    String cancelText;
    /**
     * Lets one shared listener tell dialogs apart; stays UnknownDialog until setType is called.
     */
    DialogType type;
    DialogResultListener listener;

    public ConfirmDialogFragment() {
        this.type = DialogType.UnknownDialog;
    }

    public static ConfirmDialogFragment newInstance() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    public final ConfirmDialogFragment setType(DialogType type) {
        this.type = type;
        return this;
    }

    public final DialogType getType() {
        return this.type;
    }

    public final ConfirmDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public final ConfirmDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public final ConfirmDialogFragment setAcceptText(String acceptText) {
        this.acceptText = acceptText;
        return this;
    }

    public final ConfirmDialogFragment setNeutralText(String neutralText) {
        this.neutralText = neutralText;
        return this;
    }

    public final ConfirmDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public final ConfirmDialogFragment setListener(DialogResultListener listener) {
        this.listener = listener;
        return this;
    }

    public final void show(Activity activity) {
        // The class name serves as the fragment tag.
        this.show(activity.getFragmentManager(), this.getClass().getName());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView textView = null;
        Dialog dialog = new Dialog(this.getActivity(), R.style.TranslucentDialog);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // Feature 1 is Window.FEATURE_NO_TITLE. The window then fills the screen (-1 is
        // MATCH_PARENT), drops background dimming (flag 2), gets a transparent background and goes
        // full screen (flag 1024).
        dialog.requestWindowFeature(1);
        dialog.setContentView(inflater.inflate(this.neutralText != null ? R.layout.common_dialog3:R.layout.common_dialog, null));
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().clearFlags(2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(1024, 1024);
        textView = (TextView)dialog.findViewById(R.id.dialog_title);
        textView.setText(this.title);
        textView = (TextView)dialog.findViewById(R.id.dialog_message);
        textView.setText(this.message);
        // Button ids -1, -2 and -3 equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
        // BUTTON_NEUTRAL, and DialogButtonListener switches on them.
        this.setupButton(dialog, R.id.accept, this.acceptText, -1);
        this.setupButton(dialog, R.id.cancel, this.cancelText, -2);
        if(this.neutralText != null) {
            this.setupButton(dialog, R.id.neutral, this.neutralText, -3);
        }

        return dialog;
    }

    @Override
    public final void onDestroyView() {
        // For a retained fragment the dismiss message is cleared before the view is destroyed, so
        // recreating the activity does not dismiss the dialog.
        if(this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling by back or outside touch counts as cancel when a cancel button exists, and as
        // accept when only an accept button exists. With neither, it is not reported.
        if(this.listener != null) {
            if(this.cancelText != null) {
                this.listener.onDialogCancel(this);
            } else if(this.acceptText != null) {
                this.listener.onDialogAccept(this);
            }
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // An explicitly set listener wins. If the activity does not implement DialogResultListener
        // the cast fails, the listener stays null and the buttons only dismiss.
        if(this.listener == null) {
            try {
                this.listener = (DialogResultListener)activity;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

    }

    private void setupButton(Dialog dialog, int viewId, String text, int buttonId) {
        TextView button = (TextView)dialog.findViewById(viewId);
        if(text != null) {
            button.setText(text);
            button.setOnClickListener(new DialogButtonListener(this, buttonId));
        } else {
            // A button with null text is hidden.
            button.setVisibility(View.GONE);
        }

    }
}
