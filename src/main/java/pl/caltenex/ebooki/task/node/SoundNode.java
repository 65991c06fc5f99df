/*
 * Sound node holding a sound's name and path that records its play button, pause button and player
 * child as they are added. getSounds2 walks up to the root of the tree and collects the
 * AudioPlayerView of every SoundNode in the whole tree, this one included.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.AudioPlayerView;

/**
 * Sound node with optional play and pause buttons and player layout.
 *
 */
public final class SoundNode extends PositionedNode {

    private RangeNode player;

    private ButtonNode playButton;

    private ButtonNode pauseButton;


    private String soundName;

    private String soundPath;

    public SoundNode(Node2 parent, String name, 
            double x, double y, double width, double height, 
            String soundName, String soundPath) {

        super(parent, name, x, y, width, height);

        this.soundName = soundName;
        this.soundPath = soundPath;
    }

    public final RangeNode getPlayer() {
        return player;
    }

    public final ButtonNode getPlayButton() {
        return playButton;
    }

    public final ButtonNode getPauseButton() {
        return pauseButton;
    }

    public final String getSoundPath() {
        return soundPath;
    }

    public final String getSoundName() {
        return soundName;
    }

    @Override
    public final void addChild(Node2 child) {
        // Buttons of other types and other kinds of children go only into the children list
        // through super.addChild.
        if (child instanceof ButtonNode) {
            ButtonNode b = (ButtonNode)child;
            switch (b.getType()) {
            case play:
                playButton = b;
                break;
            case pause:
                pauseButton = b;
                break;
            default:
                break;
            }
        } else if (child instanceof RangeNode) {
            // A later RangeNode replaces an earlier one as the player, just as a later button of
            // either type replaces the earlier one.
            player = (RangeNode)child;
        }
        super.addChild(child);
    }

    public final Vector getSounds2() {
        Vector res = new Vector();
    	AppUtils.logDebug("SoundNode getSounds() searching root " + 
                getName2());
        Node2 root = this;
        // Climbing to the node with no parent lets sounds in sibling branches be found too.
        while (root.getParent() != null) {
            root = root.getParent();
        	AppUtils.logDebug("SoundNode getSounds() searching root " + 
                    root.getName2());
        }
        collectSounds(root, res);
        return res;
    }

    private void collectSounds(Node2 root, Vector res) {
    	if (root instanceof SoundNode) {
    		// Each SoundNode's view must be an AudioPlayerView, or the cast throws
    		// ClassCastException.
    		res.add((AudioPlayerView) root.getView());
    	}
        // The walk is depth-first with parents before children, so the root's sound comes first.
        for (Iterator it = root.getChildren().iterator(); it.hasNext(); ) {
            collectSounds((Node2)it.next(), res);
        }
     }
}
