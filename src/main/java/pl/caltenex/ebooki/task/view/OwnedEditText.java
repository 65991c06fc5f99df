/*
 * EditText that keeps a reference to the TextInputView that creates and contains it.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.widget.EditText;

final class OwnedEditText extends EditText {
    final TextInputView owner;

    OwnedEditText(TextInputView owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
