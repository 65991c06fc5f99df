/*
 * A fill-in-the-blank node view that wraps a single-line EditText for a BlankNode. Alignment and
 * height come from the node, and applyScale keeps the text size in step with the scaled height.
 * The keyboard's next action moves focus to the following blank from TaskLayout, or closes the
 * keyboard after the last one. release drops the EditText, so setText, getText, lockFocus and
 * unlockFocus only work before it.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.BlankNode;
import pl.caltenex.ebooki.task.node.TaskLayout;

public final class TextInputView extends NodeView implements TextView.OnEditorActionListener {

    EditText editText;

    private boolean focusLocked;

    public TextInputView(Context context, BlankNode blankNode) {
        super(context, blankNode);
        editText = new OwnedEditText(this, context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
        );

        editText.setLayoutParams(layoutParams);
        editText.setBackgroundResource(R.drawable.normal_edit_field_states);
        editText.setPadding(3, 0, 2, 2);
        // Text always sits at the bottom. Left alignment adds no horizontal flag and keeps the
        // EditText's default.
        switch (blankNode.getAlignment()) {
            case left:
                editText.setGravity(Gravity.BOTTOM);
                break;
            case right:
                editText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                break;
            case center:
                editText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                break;
            default:
                editText.setGravity(Gravity.BOTTOM);
                break;
        }
        // The text size is 65% of the node height in pixels, so a 40 px blank gets 26 px text.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((BlankNode) getModel()).getHeight() * 0.65f);

        editText.setSingleLine();
        // Shows a 'next' key that moves to the following blank
        editText.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);

        addView(editText);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            BlankNode nextBlankNode = TaskLayout.getCurrent().nextBlank((BlankNode) getModel());
            if (nextBlankNode != null) {
                // The cast requires the next blank's view to be a TextInputView; focus goes
                // straight to its EditText.
                TextInputView next = (TextInputView) nextBlankNode.getView();
                next.editText.requestFocus();
            } else {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }
        // Every editor action is consumed, even though only IME_ACTION_NEXT does anything.
        return true;
    }

    @Override
    public void release() {
        removeAllViews();
        editText = null;
        clearModel();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void applyScale(double scale) {
        super.applyScale(scale);
        if (editText != null) {
            // Applies the same 65% rule to the scaled height: height 40 at scale 1.5 gives 39 px.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((BlankNode) getModel()).getHeight() * scale) * 0.65f);
        }
    }

    public void lockFocus() {
        focusLocked = true;
        // Locking only clears focusability. unlockFocus turns touch-mode focus back on, which on
        // Android also makes the view focusable again.
        editText.setFocusable(false);
    }

    public void unlockFocus() {
        focusLocked = false;
        editText.setFocusableInTouchMode(true);
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }
}
