/*
 * Adds a number of milliseconds to the time-spent counter of one task for one user and product.
 * Inside one database transaction from DatabaseTransaction, the counters row is loaded, the new
 * sum is set and the row is saved.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import pl.caltenex.ebooki.database.DatabaseTransaction;
import pl.caltenex.ebooki.database.TaskCounters;

final class AddTimeTask extends DatabaseTransaction {

    final TaskLayout taskLayout;

    final String userId;

    final String productCode;

    final String taskId;

    final long milliseconds;

    AddTimeTask(TaskLayout taskLayout, Context context,
            String userId, String productCode, String taskId, long milliseconds) {
        super(context, true);
        this.taskLayout = taskLayout;
        this.userId = userId;
        this.productCode = productCode;
        this.taskId = taskId;
        this.milliseconds = milliseconds;
    }

    @Override
    public final void onTransaction(SQLiteDatabase db) {
        TaskCounters tc = new TaskCounters(userId, productCode, taskId);
        tc.load(db);
        // The addition builds on whatever value was loaded. For example, a stored 120000 plus 5000
        // is saved as 125000.
        tc.setMillisecondsSpent(tc.getMillisecondsSpent() + milliseconds);
        tc.saveRow(db);
    }
}
