/*
 * DragStartListener starts a drag only at positions where isDraggable returns true.
 */
package pl.caltenex.ebooki.customviews;

public interface DragAwareAdapter {

    boolean isDraggable(int position);
}
