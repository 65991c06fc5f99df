/*
 * Binds an implementation to a BackgroundView and supplies a text label.
 */
package pl.caltenex.ebooki.task.view;

public interface ViewBinder {

    void bindTo(BackgroundView backgroundView);

    String getLabel();
}
