/*
 * A node view for a ButtonNode. Its background is a ButtonStateDrawable built from the node's two
 * image objects, and clicks go to the supplied listener.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;

import java.io.IOException;

import pl.caltenex.ebooki.task.node.ButtonNode;
import pl.caltenex.ebooki.task.node.ButtonType;

public class ClickableButtonView extends NodeView {

    /**
     * The background is a ButtonStateDrawable built from the node's normal and pressed images.
     */
    public ClickableButtonView(Context context, ButtonNode buttonDescription, View.OnClickListener listener) throws IOException {
        super(context, buttonDescription);

        Object normal = buttonDescription.getObject1();
        Object pressed = buttonDescription.getObject2();

        int[] states1 = PRESSED_ENABLED_STATE_SET;
        int[] states2 = SELECTED_STATE_SET;
        int[] states3 = PRESSED_SELECTED_STATE_SET;
        setBackgroundDrawable(new ButtonStateDrawable(context, normal, pressed, states1, states2, states3));

        setOnClickListener(listener);
    }

    /**
     * Returns the node's ButtonType, so a shared listener can tell buttons apart.
     */
    public ButtonType getDetails() {
        return ((ButtonNode) getModel()).getType();
    }

    @Override
    public void release() {
        // Drops the background and the listener before clearing the model, so the view no longer
        // holds either.
        setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
    }

    public void show(){
        setVisibility(VISIBLE);
    }
}
