/*
 * Long-click handler that starts a drag. For a draggable item it renders the item view into a
 * bitmap, leaving out its border, controls, title and any description. It then stores that bitmap,
 * its drawable, the bounds and the drag position on the controller for its onTouchEvent and draw
 * to use.
 */
package pl.caltenex.ebooki.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import pl.caltenex.ebooki.splash.R;

final class DragStartListener implements AdapterView.OnItemLongClickListener {

    final DragAndDropController controller;

    DragStartListener(DragAndDropController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        final ListAdapter adapter = (ListAdapter) controller.listView.getAdapter();

        // Long clicks on adapters that are not DragAwareAdapter, or on items the adapter refuses,
        // are left unconsumed and start no drag.
        if (!(adapter instanceof DragAwareAdapter)
                || !((DragAwareAdapter) adapter).isDraggable(position)) {
            return false;
        }

        controller.dragPosition = position;
        controller.dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(controller.dragBitmap);

        // The item layout must contain border, tool_buttons, book_download_icon and title, or
        // findViewById returns null here; only description is optional.
        view.findViewById(R.id.border).setVisibility(View.GONE);

        final int toolV = view.findViewById(R.id.tool_buttons).getVisibility();
        final int loadV = view.findViewById(R.id.book_download_icon).getVisibility();

        view.findViewById(R.id.tool_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.book_download_icon).setVisibility(View.GONE);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        final View description = view.findViewById(R.id.description);
        if (description != null) {
            description.setVisibility(View.GONE);
        }
        view.draw(c);
        // Tool buttons and the download icon get back their saved visibility, while border, title
        // and description are forced visible.
        view.findViewById(R.id.border).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tool_buttons).setVisibility(toolV);
        view.findViewById(R.id.book_download_icon).setVisibility(loadV);
        view.findViewById(R.id.title).setVisibility(View.VISIBLE);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
        }
        controller.dragDrawable = new BitmapDrawable(controller.resources, controller.dragBitmap);
        controller.originalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        // Shifts the snapshot 10dp right and up, 20 px each at density 2, so it does not exactly
        // cover the item beneath it.
        final int offset = (int) controller.dpToPx(10);
        controller.originalBounds.offset(offset, -offset);

        controller.dragBounds = new Rect(controller.originalBounds);
        controller.dragDrawable.setBounds(controller.dragBounds);

        controller.touchDownX = 0;
        controller.touchDownY = 0;
        controller.listView.invalidate();
        return true;
    }
}
