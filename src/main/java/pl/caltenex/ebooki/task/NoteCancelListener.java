/*
 * Callback the note dialog runs when a free note is closed unsaved.
 */
package pl.caltenex.ebooki.task;

import pl.caltenex.ebooki.StickyButton;

public interface NoteCancelListener {
    
    public void onNoteCancelled(StickyButton note, int idx);

}
