/*
 * Loads the counters of one user, product and task inside a database transaction and passes them
 * back through the caller's array.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import pl.caltenex.ebooki.database.DatabaseTransaction;
import pl.caltenex.ebooki.database.TaskCounters;

final class CreateDatabaseTask extends DatabaseTransaction {

    final String userId;

    final String productCode;

    final String taskId;

    final TaskCounters[] counters;

    CreateDatabaseTask(Context context,
            String userId, String productCode, String taskId, TaskCounters[] counters) {
        super(context, true);
        this.userId = userId;
        this.productCode = productCode;
        this.taskId = taskId;
        this.counters = counters;
    }

    @Override
    public final void onTransaction(SQLiteDatabase db) {
        TaskCounters tc = new TaskCounters(userId, productCode, taskId);
        tc.load(db);
        // The result goes into element 0, so the caller's array needs at least one slot. The
        // caller reads it after the transaction has run.
        counters[0] = tc;
    }
}
