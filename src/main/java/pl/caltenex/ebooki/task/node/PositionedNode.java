/*
 * Adds a position and a size to Node2. One constructor attaches the node to a parent at a given
 * place. The other passes a type and id to Node2 and places the node at 0,0.
 */
package pl.caltenex.ebooki.task.node;

public class PositionedNode extends Node2 {

    private double x;

    private double y;

    private double width;

    private double height;

    public PositionedNode(
            Node2 parent,
            String id,
            double x,
            double y,
            double width,
            double height) {
        // The parent field is assigned directly and the name is set through setName, because no
        // Node2 constructor with arguments is called here.
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setName(id);
    }

    public PositionedNode(String type, String id,
            double width, double height) {
        super(type, id);
        x = 0;
        y = 0;
        this.width = width;
        this.height = height;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final void setX(double x) {
        this.x = x;
    }

    public final void setY(double y) {
        this.y = y;
    }
}
