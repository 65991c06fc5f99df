/*
 * Accepts file names that start with the given package id and end with TaskLayout's state file
 * suffix; BookEntry.deleteLocalBook passes it to listFiles to pick the package files it deletes.
 */
package pl.caltenex.ebooki.api;

import java.io.File;
import java.io.FilenameFilter;

import pl.caltenex.ebooki.task.node.TaskLayout;

final class BookFileFilter
    implements FilenameFilter
{

    @Override
    public final boolean accept(File file, String s)
    {
        return s.startsWith(packageId) && s.endsWith(TaskLayout.getStateFileSuffix());
    }

    final BookEntry entry;
    final String packageId;

    BookFileFilter(BookEntry bookentry, String s)
    {
        entry = bookentry;
        packageId = s;
    }
}
