/*
 * Adds one to the reset counter of one user, product and task. Inside one database transaction,
 * the counters row is loaded and saved back.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import pl.caltenex.ebooki.database.DatabaseTransaction;
import pl.caltenex.ebooki.database.TaskCounters;

final class IncrementCounterTask extends DatabaseTransaction {

    final TaskLayout taskLayout;

    final String userId;

    final String productCode;

    final String taskId;

    IncrementCounterTask(TaskLayout taskLayout, Context context,
            String userId, String productCode, String taskId) {
        super(context, true);
        this.taskLayout = taskLayout;
        this.userId = userId;
        this.productCode = productCode;
        this.taskId = taskId;
    }

    @Override
    public final void onTransaction(SQLiteDatabase db) {
        TaskCounters tc = new TaskCounters(userId, productCode, taskId);
        tc.load(db);
        // The increment builds on the loaded value. For example, a stored count of 3 is saved as
        // 4.
        tc.setResetCount(tc.getResetCount() + 1L);
        tc.saveRow(db);
    }
}
