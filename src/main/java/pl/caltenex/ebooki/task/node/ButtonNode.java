/*
 * Holds the layout data of one button: its kind, position, size, item id, optional image path and
 * four untyped values that the node only stores and returns. The kind arrives as a string and
 * becomes a ButtonType when the node is built. The shorter constructor leaves the image path and
 * the third and fourth values null.
 */
package pl.caltenex.ebooki.task.node;

public final class ButtonNode extends PositionedNode {

    private ButtonType type;

    private Object object1;

    private Object object2;

    private Object object3;

    private Object object4;

    private String itemId;

    private String imagePath;

    public ButtonNode(
            Node2 parent,
            String id,
            double x,
            double y,
            double width,
            double height,
            Object object1,
            Object object2,
            String type,
            String itemId,
            String imagePath,
            Object object3,
            Object object4) {
        super(parent, id, x, y, width, height);
        // Enum valueOf needs the exact constant name, so the string must match ButtonType's
        // lowercase names, such as "check". Any other string makes valueOf throw
        // IllegalArgumentException.
        if (ButtonType.valueOf(type) == null) {
            throw new IllegalArgumentException("ButtonNode: unknown type of button '"
                    + type + "' requested!");
        }
        this.type = ButtonType.valueOf(type);
        this.object1 = object1;
        this.object2 = object2;
        this.object3 = object3;
        this.object4 = object4;
        this.itemId = itemId;
        this.imagePath = imagePath;

        System.out.println("ss ButtonNode: type:" + type + " itemId: " + itemId + " imagePath:" + imagePath);
    }

    public ButtonNode(
            Node2 parent,
            String id,
            double x,
            double y,
            double width,
            double height,
            Object object1,
            Object object2,
            String type,
            String itemId) {
        // Delegates to the full constructor, with imagePath, object3 and object4 all null.
        this(parent, id, x, y, width, height, object1, object2, type, itemId, null, null, null);
    }

    public final String getItemId() {
        return itemId;
    }

    public final ButtonType getType() {
        return type;
    }

    public final Object getObject1() {
        return object1;
    }

    public final Object getObject2() {
        return object2;
    }

    public final Object getObject3() {
        return object3;
    }

    public final Object getObject4() {
        return object4;
    }

    public final String getDesignedImagePath() {

        System.out.println("ss ButtonNode: getDesignedByIdiotImagePath:" + imagePath);
        return imagePath;
    }
}
