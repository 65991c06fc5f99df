package pl.caltenex.ebooki.task.node;

import java.util.Hashtable;

/**
 * Hashtable of attributes, plus an enabled flag and a CheckState owner kept outside the table
 * entries.
 */
public final class NodeAttributes extends Hashtable {

    private boolean enabled;

    private CheckState owner;

    public final void setOwner(CheckState owner) {
        this.owner = owner;
    }

    public final CheckState getOwner() {
        return owner;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Time spent on the task, in milliseconds. The state files record no time, so it is 0 and the
     * task counters supply the real value.
     */
    public final long getOffset() {
        return 0;
    }
}
