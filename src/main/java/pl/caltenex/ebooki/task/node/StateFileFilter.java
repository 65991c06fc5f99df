/*
 * Accepts file names that start with TaskLayout's encoding of the prefix and end with TaskLayout's
 * state file suffix.
 */
package pl.caltenex.ebooki.task.node;

import java.io.File;
import java.io.FilenameFilter;

final class StateFileFilter implements FilenameFilter {

    final String prefix;

    StateFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.startsWith(TaskLayout.encodeName(prefix))
                && name.endsWith(TaskLayout.getStateFileSuffix());
    }
}
