/*
 * Plain container view for a CrossGroupNode; on release it only clears the model and drops its
 * child views.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;

import pl.caltenex.ebooki.task.node.CrossGroupNode;

public final class SimpleView extends NodeView {

	public SimpleView(final Context context, final CrossGroupNode model) {
		super(context, model);
	}

	@Override
	public final void release() {
		this.clearModel();
		this.removeAllViews();
	}
}
