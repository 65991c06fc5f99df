/*
 * EditText that only holds a reference to its InputView and adds no behavior.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.widget.EditText;

final class EditorField extends EditText {
    final InputView owner;
    EditorField(final InputView owner, final Context c) {
        super(c);
        this.owner = owner;
    }
}
