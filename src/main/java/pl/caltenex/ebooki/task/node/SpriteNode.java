/*
 * Holds a sprite's image path, visibility and placement, and passes movement requests to its
 * SpriteView. It can add a hidden copy of itself to the same parent, send the sprite home while
 * dropping its hot area, or move it onto a hot area's view.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.HotAreaView;
import pl.caltenex.ebooki.task.view.SpriteView;

public final class SpriteNode extends PositionedNode {

    private boolean visible;

    private String imagePath;

    /**
     * Never set to a hot area within this class. clearNode resets it to null.
     */
    public HotAreaNode node;

    public SpriteNode(
            Node2 parent,
            String name,
            double x,
            double y,
            double width,
            double height,
            boolean visible,
            String imagePath) {
        super(parent,
                name, x, y, width, height);
        this.visible = visible;
        this.imagePath = imagePath;
    }

    public final void replicate() {
    	AppUtils.logDebug("SpriteNode replicate");
    	// The copy shares the name, position, size and image but starts hidden. It is added to the
    	// parent before the view duplicates the sprite for it.
    	SpriteNode node = new SpriteNode(getParent(), getName2(), getX(), getY(), getWidth(), getHeight(), false, imagePath);
    	getParent().addChild(node);
    	SpriteView sv = (SpriteView)getView();
    	sv.duplicateSprite(node);
    	AppUtils.logDebug("SpriteNode replicate end");
    }

    public final void clearNode() {
        node = null;
        SpriteView sv = (SpriteView)getView();
        sv.flyHome();
    }

    public final void teleportToHotArea(HotAreaNode node) {
        SpriteView sv = (SpriteView)getView();
        HotAreaView hav = (HotAreaView)node.getView();
        sv.teleportToHotArea(hav);
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final boolean isVisible() {
        return visible;
    }
}
