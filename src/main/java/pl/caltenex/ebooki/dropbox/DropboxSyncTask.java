/*
 * Synchronizes the local task state file with a remote copy from an AsyncTask. The constructor
 * regenerates the state file through TaskLayout, keeps its date and shows a progress dialog whose
 * cancel button is a CancelClickListener. On the worker thread, synchronize looks for an item
 * under remotePath named like the state file and compares dates: a newer remote copy is
 * downloaded, decrypted and split, and a newer local one is encrypted and uploaded with a
 * ProgressListener. onPostExecute then reads the result, shouldDownload and errorMessage, which
 * the worker thread and the cancel button write.
 */
package pl.caltenex.ebooki.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.l;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.crypto.FileCrypto;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.TaskLayout;

/**
 * Synchronization Task. Compares the local state file with the one on Dropbox. If the remote copy is newer, downloads
 * it; if the local copy is newer, uploads it.
 */
public final class DropboxSyncTask extends AsyncTask<Void, Long, Boolean> {
    /**
     * Shown by onPostExecute when synchronize returns false; it is set on the failing paths and by
     * CancelClickListener, hence package access.
     */
    String                  errorMessage;
    /**
     * At most one of these flags becomes true in synchronize; onPostExecute uses shouldDownload to
     * pick the success toast.
     */
    boolean     shouldUpload = false;
    boolean      shouldDownload = false;
    /**
     * Written by the cancel button on the UI thread and read by the worker thread.
     */
    volatile boolean       canceled;
    /**
     * Null when the state file is missing or empty; synchronize then drops localDate and treats
     * the local side as absent.
     */
    private File            localFile;
    private Date            localDate;
    /**
     * Divisor for the progress percentage: the matched entry's a value when downloading, the
     * encrypted temporary file's length when uploading.
     */
    private Long            fileLength;
    /**
     * Set only in the upload branch and read by CancelClickListener, so it is not private.
     */
    com.dropbox.client2.h   uploadRequest;
    private com.dropbox.client2.a_2 dropboxClient;
    private String          remotePath;
    /**
     * Holds the full state file path at first and is then cut to the part after the last slash,
     * the name matched against remote entries.
     */
    private String          stateFileName;
    private DropboxManager  syncManager;
    private Context         context;
    private Context         appContext;
    private final ProgressDialog progressDialog;

    public DropboxSyncTask(Context context, com.dropbox.client2.a_2 dropboxClient, String path,
            DropboxManager syncManager) {

        this.syncManager = syncManager;
        this.context = context;
        appContext = context.getApplicationContext();

        // A failure in config lookup or state file generation is printed and swallowed, leaving
        // localDate null.
        try {
            String packageId = SplashActivity.getConfig("packageId");
            SplashActivity.getConfig("packageVersion");
            SplashActivity.getConfig("formatVersion");

            System.out.println("DB generate ...................");
            localDate = TaskLayout.generateStateFile(context, packageId);
            System.out.println("DB generate end.................");

        } catch (Exception e) {
            e.printStackTrace();
        }
        stateFileName = TaskLayout.getTaskStateFilePath(context);

        System.out.println("DB  " + "Task.getTaskStateFilePath................." + stateFileName);

        localFile = new File(stateFileName);

        // An empty file counts as no local copy.
        if (localFile.exists() && localFile.length() > 0) {

            System.out.println("DB  " + "localFile.exists() && localFile.length() > 0................." +stateFileName );
        } else {

            System.out.println("DB  " + "localFile = null................." +stateFileName );
            localFile = null;
        }

        // For a/b/state.xml index is 3 and the name becomes state.xml; a path without a slash is
        // kept whole.
        int index = stateFileName.lastIndexOf("/");
        if (index >= 0) {
            stateFileName = stateFileName.substring(index + 1);
        }

        System.out.println("DB  " + "int index =................." + index + "    " +stateFileName );

        this.dropboxClient = dropboxClient;
        remotePath = path;

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.synchronization));
        // The cancel button only sets fields; the worker notices it at synchronize's canceled
        // checks.
        progressDialog.setButton(context.getString(R.string.cancel), new CancelClickListener(this, context));
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest percent: 1 of 3 bytes gives 33.3 plus 0.5, truncated to 33, and 2
        // of 3 gives 67.
        int percent = (int) (100.0 * ((double) progress[0]) / ((double) fileLength) + 0.5);
        progressDialog.setProgress(percent);
    }

    // Lets the upload listener publish progress, since publishProgress is protected.
    void reportProgress(long bytes) {
        publishProgress(bytes);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        // Credentials are cleared only after a successful transfer; on failure the stored
        // errorMessage is shown instead.
        if (result) {
            if(shouldDownload){
            showToast(context.getString(R.string.file_downloaded));
            }else{
            showToast(context.getString(R.string.file_uploaded));
            }
            syncManager.clearCredentials(appContext);
        } else {
            System.out.println("dropbox:"+errorMessage);
            showToast(errorMessage);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return synchronize();
    }


    private Boolean
            synchronize() {

        // Each library exception caught below sets errorMessage and falls through to the final
        // return false.
        try {

                // First cancel check, made before any client call.
                if (canceled) { // check if canceled
                    System.out.println("DB  " + "mCanceled................."  );
                    return false;
                }

                com.dropbox.client2.e entries = dropboxClient.a(remotePath);
                com.dropbox.client2.e settingsEntry = null;

                // Fails unless the returned object's d flag is true and its n collection is
                // non-null; this message is a literal, not a string resource.
                if (!entries.d || entries.n == null) {
                    // Handle error
                    errorMessage = "File or empty directory";
                    System.out.println("DB  " + "File or empty directory................."  );
                    return false;
                }

                for (Object item : entries.n) {
                    com.dropbox.client2.e ent = (com.dropbox.client2.e) item;

                    System.out.println("DB  " + "ent.fileName().compareT.................   " + ent.a() + "  " + stateFileName);

                    // Exact name match; the first equal entry wins, and no match leaves
                    // settingsEntry null, which later counts as no remote copy.
                    if (ent.a().compareTo(stateFileName) == 0) {
                        settingsEntry = ent;

                        System.out.println("DB  " + "settingsEntry = ent................." + settingsEntry);

                        break;
                    }

                }

                if (canceled) { // check if canceled
                    System.out.println("DB  " + "mCanceled................."  );
                    return false;
                }

                // A missing or empty local file overrides any date from generateStateFile.
                if (localFile == null) {
                    System.out.println("DB  " + "localFile == null localDate = null................." );
                    localDate = null;
                }

                Date dropboxDate = null;

                if (localDate != null) {
                    System.out.println("Local Date: " + "................." + localDate.getTime() + "  localDate:" + localDate.toString());
                }

                System.out.println("DB  " + "settingsEntry ................." + settingsEntry );

                if(settingsEntry != null){
                dropboxDate = l.a(settingsEntry.e);
                }

                if(settingsEntry != null){
                    System.out.println("DB  " + "settingsEntry != null................." + settingsEntry.e);
                    }

                System.out.println("Remote Date: " + "................." + dropboxDate) ;

                if(dropboxDate != null){
                 System.out.println("Remote Date: " + "................." + dropboxDate.getTime()  + "  remoteDate:" + dropboxDate.toString());
                }


                // The older side is replaced: with local 10:05 and remote 10:00 the remote date is
                // before the local one, so shouldUpload is set. Equal dates, or no date on either
                // side, set neither flag and lead to no_need_to_synchronize.
                if (dropboxDate != null && localDate != null) {
                    if (dropboxDate.before(localDate)) {
                        BookUtils.log(".......Remote Date before local - doUpload");
                        shouldUpload = true;
                    } else if (localDate.before(dropboxDate)) {
                        BookUtils.log(".......Local Date before remote - doDownload");
                        shouldDownload = true;
                    }
                } else if (dropboxDate == null && localDate != null) {
                    BookUtils.log(".......Local Date exists, remote is null - doUpload");
                    shouldUpload = true;
                } else if (dropboxDate != null && localDate == null) {
                    BookUtils.log(".......Local Date null, remote exists - doDownload");
                    shouldDownload = true;
                }

                // Upload is tested first; both flags cannot be true, since each branch above sets
                // only one.
                if (!shouldUpload) {
                    if (shouldDownload) {
                        // Download file

                        System.out.println("Entry " + "ent ................." + settingsEntry) ;

                        // Path and size come from the matched entry's g and a fields;
                        // shouldDownload needs dropboxDate, which is set only from a matched
                        // entry, so settingsEntry is non-null here.
                        String path = settingsEntry.g;

                        System.out.println("Entry " + " ent.path ................." + settingsEntry.g) ;

                        fileLength = settingsEntry.a;

                        System.out.println("Entry " + "ent.bytes ................." + settingsEntry.a);

                        // The whole remote file is buffered in memory, with the initial capacity
                        // taken from the reported size.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(fileLength.intValue());
                        dropboxClient.a(path, outputStream);

                        // Canceling at this point drops the bytes and leaves the existing state
                        // file untouched.
                        if (canceled) { // check if canceled
                            System.out.println("mCanceled ................."+ settingsEntry.a  );
                            return false;
                        }

                        // Write to a temporary file, then decipher it into the state file
                        try {
                            // Bytes go to files/tmp first, replacing any earlier tmp, since
                            // decryptFile is given file paths.
                            byte[] tmpData = outputStream.toByteArray();
                            File tmp = new File(context.getFilesDir(), "tmp");
                            if (tmp.exists()) {
                                boolean delete = tmp.delete();

                                System.out.println("DB  " + "Task.getTaskStateFilePath delete................." + delete);

                            }
                            tmp = new File(context.getFilesDir(), "tmp");
                            FileOutputStream fos = new FileOutputStream(tmp);

                            System.out.println("FileOutputStream fos ................." + fos);

                            try {
                                fos.write(tmpData);
                            } finally {
                                fos.close();
                            }

                            // The current state file is deleted before decryptFile writes the
                            // remote contents to the same path.
                            String taskStateFilePath = TaskLayout.getTaskStateFilePath(context);

                            File file = new File(taskStateFilePath);
                            boolean delete = file.delete();

                            System.out.println(".............delete a..." + delete);

                            FileCrypto.decryptFile(context, tmp.getAbsolutePath(), taskStateFilePath);



                            System.out.println("TaskStateCipher.decipher ................." + tmp.getAbsolutePath() + "    " + taskStateFilePath);

                            // After splitStateFile has processed the decrypted file, that file is
                            // deleted.
                            TaskLayout.splitStateFile(context, taskStateFilePath);

                            file = new File(taskStateFilePath);

                            delete = file.delete();

                            System.out.println(".............delete b..." + delete);

                        } catch (Exception e) {

                            System.out.println(".............Exception e...");

                            e.printStackTrace();
                            errorMessage = context.getString(R.string.cannot_save_local_copy_of_state_file) + " " + e.getMessage();
                            return false;
                        }

                        System.out.println(".............return true...");

                        return true;
                    } else {

                        System.out.println(".............no_need_to_synchronize...");

                        errorMessage = context.getString(R.string.no_need_to_synchronize);
                        return false;
                    }
                } else {
                    // Upload file
                    try{

                        // localFile is non-null here, because shouldUpload needs localDate, which
                        // was set to null whenever localFile was null.
                        File tmp = new File(context.getFilesDir(), "tmp");
                    if (tmp.exists()) {

                        BookUtils.log(".......tmp.exists() - tmp.delete()");

                        BookUtils.log(".......tmp.exists() - tmp.delete() " + tmp.delete());

                        }
                    // The encrypted copy is what gets sent, so fileLength is its length and the
                    // percentages refer to those bytes.
                    FileCrypto.encryptFile( context, localFile.getAbsolutePath(), tmp.getAbsolutePath());
                    fileLength = tmp.length();

                        BookUtils.log(".......mFileLen = tmp.length() " + fileLength);

                    FileInputStream fis = new FileInputStream(tmp);
                    try {

                    // Now upload
                    String path = remotePath + localFile.getName();

                        BookUtils.log(".......path " + path);

                    // The request is stored in the field before b() is called so that
                    // CancelClickListener can reach it.
                    uploadRequest = dropboxClient.a(path, fis, fileLength,
                            new ProgressListener(this));

                    if (uploadRequest != null) {

                        BookUtils.log(".......mRequest != null ");

                        uploadRequest.b();
                        return true;
                    } else {

                        // A null request leaves this branch and reaches the final return false
                        // without setting errorMessage here.
                        BookUtils.log(".......mRequest == null! ");
                    }
                    } finally {
                        // Closes the stream whether the upload call returns or throws.
                        fis.close();
                    }

                    } catch (Exception e) {
                    BookUtils.log(".......Exception e ");
                    e.printStackTrace();
                    errorMessage = context.getString(R.string.file_sending_error) + " " + e.getMessage();
                    return false;
                    }

                }

        } catch (com.dropbox.client2.a.i e) {
            System.out.println(".............DropboxUnlinkedException e...");
            e.printStackTrace();
            errorMessage = context.getString(R.string.dropbox_error);
        } catch (com.dropbox.client2.a.e e) {
            System.out.println(".............DropboxPartialFileException e...");
            e.printStackTrace();
            errorMessage = context.getString(R.string.cancelled);
        } catch (com.dropbox.client2.a.g e) {
            System.out.println(".............DropboxServerException e...");
            e.printStackTrace();
            // For the listed codes the text comes from e.a.b, or from e.a.a when that is null; any
            // other code gives unknown_error.
            if (e.b != 304 && e.b != 401 && e.b != 403 && e.b != 404 && e.b != 406 && e.b != 415 && e.b != 507) {
                errorMessage = context.getString(R.string.unknown_error);
            } else {
                // Prefer the message supplied by the server
                errorMessage = e.a.b;
                if (errorMessage == null) {
                    errorMessage = e.a.a;
                }
            }
        } catch (com.dropbox.client2.a.b_2 e) {
            System.out.println(".............DropboxIOException e...");
            e.printStackTrace();
            errorMessage = context.getString(R.string.connection_error);
        } catch (com.dropbox.client2.a.d e) {
            System.out.println(".............DropboxParseException e...");
            e.printStackTrace();
            errorMessage = context.getString(R.string.dropbox_error);
        } catch (com.dropbox.client2.a.a_2 e) {
            System.out.println(".............DropboxException e...");
            e.printStackTrace();
            // Unknown error
            errorMessage = context.getString(R.string.unknown_error);
        }

        // Reached after one of the catch blocks above or after a null upload request.
        System.out.println(".............return falses...");

        return false;
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
        error.show();

    }
}
