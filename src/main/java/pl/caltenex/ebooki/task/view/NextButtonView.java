/*
 * Button built by a slide show from the navigator's next-button node; it keeps its owning slide
 * show, passes the click listener to its base, and its show does nothing.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;

import java.io.IOException;

import pl.caltenex.ebooki.task.node.ButtonNode;

final class NextButtonView extends ClickableButtonView {
    final SlideShowView owner;

    NextButtonView(SlideShowView owner, Context context, ButtonNode virtualNode, View.OnClickListener parentListener) throws IOException {
        super(context, virtualNode, parentListener);
        this.owner = owner;
    }

    @Override
    public final void show() {
    }
}
