package pl.caltenex.ebooki;

import java.io.File;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Listener for download retry.
 */
final class DownloadErrorDialogListener implements DialogResultListener {
	
	/** Download error task. */
	final DownloadErrorTask task;
	
	/**
	 * Constructor.
	 * 
	 * @param task Download error task
	 */
	DownloadErrorDialogListener(DownloadErrorTask task) {
		this.task = task;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDialogAccept(ConfirmDialogFragment dialog) {
		// The size of the partial temporary file decides between resuming and restarting.
		File tmpFile = new File(task.owner.tmpPath);
		long fileSize = 0;
		
		try {
			if (tmpFile.exists()) {
				fileSize = tmpFile.length();
				AppUtils.logDebug("before start download tmp File exists! size:" + fileSize + " totalLength:" + task.totalLength);
			}
		} catch (Exception e) {}
		
		AppUtils.logDebug("before start download total:" + task.owner.totalLength + " fileSize:" + fileSize + " totalLength:" + task.totalLength);
		
		// Resumes from the bytes on disk with the total reported with the error; 3 MB of 10 MB
		// resumes at 3 MB. A missing or empty file restarts from 0.
		if (fileSize > 0) {
			long xfs = fileSize;
			long xtl = task.totalLength;
			
			AppUtils.logDebug("before start download xfs:" + xfs + "  xtl:" + xtl);
			task.owner.startDownloadFrom(xfs, xtl);
		} else {
			AppUtils.deletePublication(task.owner.context, task.owner.tmpPath);
			task.owner.startDownload();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDialogNeutral(ConfirmDialogFragment dialog) {
		
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDialogCancel(ConfirmDialogFragment dialog) {
		// Cancel runs the same deletePublication call on the temporary path as a fresh start.
		AppUtils.deletePublication(task.owner.context, task.owner.tmpPath);
	}
	
}
