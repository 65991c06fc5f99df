/*
 * Applies the same test as StateFileFilter: a name passes when it starts with the encoded prefix
 * and ends with the state file suffix, both from TaskLayout.
 */
package pl.caltenex.ebooki.task.node;

import java.io.File;
import java.io.FilenameFilter;

final class StateFileFilterCopy implements FilenameFilter {

    final String prefix;

    StateFileFilterCopy(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.startsWith(TaskLayout.encodeName(prefix))
                && name.endsWith(TaskLayout.getStateFileSuffix());
    }
}
