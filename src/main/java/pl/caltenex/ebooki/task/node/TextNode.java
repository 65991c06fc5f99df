/*
 * A positioned node that stores a text and an enabled flag. Both are fixed at construction and
 * only read afterwards.
 */
package pl.caltenex.ebooki.task.node;

public final class TextNode extends PositionedNode {

    private String text;

    private boolean enabled;

    public TextNode(
            Node2 parent,
            String name,
            double x,
            double y,
            double width,
            double height,
            String text,
            boolean enabled) {
        super(parent, name, x, y, width, height);
        this.text = text;
        this.enabled = enabled;
    }

    public final String getText() {
        return text;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
