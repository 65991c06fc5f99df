/*
 * Shows the signed-in user's books in a grid or list, with a folder pane, a category filter and
 * in-place dialogs for entering codes, viewing book details and choosing where a download goes.
 * Book taps arrive through onAction, which runs server requests or shows confirm dialogs; each
 * dialog's result goes to the listener registered for its DialogType in onCreate. Entered codes
 * are checked locally, then combined with a device id and the application code into a key that is
 * sent to the server. On each resume the activity checks whether the daily update is due and binds
 * the download service, which it unbinds on pause. Per-user settings live in default
 * SharedPreferences under keys suffixed with the client login.
 */
package pl.caltenex.ebooki;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jockels.open.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.api.BookEntryList;
import pl.caltenex.ebooki.api.BookRegisterRequest;
import pl.caltenex.ebooki.api.BooksRequest;
import pl.caltenex.ebooki.api.BooksUpdateRequest;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.bookshelf.Bookshelf;
import pl.caltenex.ebooki.bookshelf.BookshelfNode;
import pl.caltenex.ebooki.customviews.DragAndDropGridView;
import pl.caltenex.ebooki.customviews.DragAndDropListView;
import pl.caltenex.ebooki.customviews.MenuListView;
import pl.caltenex.ebooki.login.AbstractLoginActivity;
import pl.caltenex.ebooki.login.ActivityWithHideWait;
import pl.caltenex.ebooki.login.LoginActivity;
import pl.caltenex.ebooki.login.NewLoginActivity;
import pl.caltenex.ebooki.services.BooksDownloadingService;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.splash.TermsActivity;
import pl.caltenex.ebooki.task.view.AppUtils;

public class ProductionBookShelfActivity extends ActivityWithHideWait
    implements Runnable, DialogResultListener, BookActionListener {
  /**
   * Four adapters share one Bookshelf model (see loadBooks), so every refresh and filter change
   * must reach all four or the grid, list and folder views drift apart.
   */
  BookShelfBaseAdapter bookListAdapter;
  BookShelfBaseAdapter bookGridAdapter;
  Handler handler = new Handler();
  private ListView folderList;
  private GridView folderGrid;
  BookShelfBaseAdapter folderGridAdapter;
  BookShelfBaseAdapter folderListAdapter;
  private LoadingDialog progressDialog;
  private ErrorDialogHelper alertDialog;
  
  String contextBookCode = null;
  
  private BooksRequest booksRequest;
  private BooksUpdateRequest booksUpdateRequest;
  private BookRegisterRequest bookRegisterRequest;

  
  /**
   * Keyed by book product code; a key present here means a download is in progress, which changes
   * both the remove prompt and the info dialog's download button.
   */
  Map downloadingBooks = new HashMap();
  Map pendingBooks = new HashMap();
  
  /**
   * While true, refreshAdapters and refreshBook do nothing, so adapters keep their current data
   * even when callbacks ask for a refresh.
   */
  boolean refreshBlocked = false;

  private Map dialogListeners = new HashMap();
  private ServiceConnection serviceConnection = new ShelfServiceConnection(this);
  BookDownloader bookShelfService;
  MenuListView swipeableMenu;
  CategoryAdapter categoryAdapter;
  BooksDownloadingService downloadService;
  BookEntry bookEntry;
  DownloadableBook downloadableBook;
  TextView codeLabel = null;
  EditText codeInput = null;

  /**
   * progress and maxProgress are written by updateProgress, which may run off the main thread, and
   * are read by run() on the handler's thread.
   */
  long progress;

  long maxProgress;

  long timestamp;

  /**
   * Folder index currently open, or 0 when the folder pane is closed; onBackPressed, onKeyDown and
   * the remove prompts all test it against 0.
   */
  int visibleFolderId;
  /**
   * Layout resource id of the dialog inflated into the placeholder, or 0 when none is shown;
   * onSaveInstanceState uses it to pick which dialog data to save.
   */
  private int visibleDialogId;

  DragAndDropGridView bookGrid;
  DragAndDropListView bookList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vm_production_book_shelf_layout);
    progressDialog = new LoadingDialog(this, getString(R.string.synchronization));
    
    // A book code passed in by reloadActivity, so the context buttons stay open for the same book
    // after the activity restarts.
    contextBookCode = getIntent().getStringExtra("contextButtonsVisibleForBook");

    swipeableMenu = (MenuListView) findViewById(R.id.swipeableMenu);
    if (swipeableMenu != null) swipeableMenu.hide();
    
    View gridButton = findViewById(R.id.button_grid);
    if (gridButton != null)
      gridButton.setOnClickListener(new ReloadClickListener2(this));
    View listButton = findViewById(R.id.button_list);
    if (listButton != null) listButton.setOnClickListener(new RefreshListClickListener(this));

    View button_update = findViewById(R.id.button_update);
    if (button_update != null)
      if (SplashActivity.isSettingEnabled("enablecodeentrybutton")){button_update.setOnClickListener(new ToolButtonClickListener(this));}
      else {button_update.setVisibility(View.GONE);}
    
    View tutorialButton = findViewById(R.id.button_tutorial_help);
    if (tutorialButton != null)
      if (TutorialActivity.hasTutorialAsset(this)){tutorialButton.setOnClickListener(new TutorialOpenClickListener(this));}
      else {tutorialButton.setVisibility(View.GONE);}

    View contactFormButtonTool = findViewById(R.id.button_contact_form);
    String contact_url = SplashActivity.getSetting("contactformurl");
    if (contactFormButtonTool != null) {
      // A null or empty contact URL hides the button instead of wiring a listener.
      if (contact_url != null && contact_url.length() > 0){
        contactFormButtonTool.setOnClickListener(new ContactFormClickListener(this));
      }
      else 
      {
        contactFormButtonTool.setVisibility(View.GONE);
      }
    }
    bookGrid = (DragAndDropGridView) findViewById(R.id.book_grid);
    bookList = (DragAndDropListView) findViewById(R.id.book_list);
    bookGridAdapter = new BookGridAdapter(this);
    bookGrid.setAdapter(bookGridAdapter);
    bookListAdapter = new BookListAdapter(this);
    bookList.setAdapter(bookListAdapter);

    folderGrid = (GridView) findViewById(R.id.folder_book_grid);
    folderList = (ListView) findViewById(R.id.folder_book_list);
    folderGridAdapter = new BookGridAdapter(this);
    folderGrid.setAdapter(folderGridAdapter);
    folderListAdapter = new BookListAdapter(this);
    folderList.setAdapter(folderListAdapter);

    // The listener is set on the main book grid only; the folder views have none.
    bookGrid.setListener(new ShelfSizeChangeListener(this));

    if (SplashActivity.isSettingEnabled("enablelistview")) {
      String login = getClientLogin(this);

      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      String layoutModePreferenceName = "layoutMode" + login;
      String defaultLayout = "GRID";
      // The saved mode defaults to GRID; any other stored value, in any letter case, opens the
      // list layout.
      String layoutMode = sp.getString(layoutModePreferenceName, defaultLayout);
      if (!layoutMode.equalsIgnoreCase(defaultLayout)) {
        showListLayout();
      } else 
        showGridLayout();
    } else {
      // With list view disabled, both toggle buttons and their container are hidden and the grid
      // is always used.
      if (gridButton != null)
        gridButton.setVisibility(View.GONE);
      if (listButton != null)
        listButton.setVisibility(View.GONE);
      View list_grid_layout = findViewById(R.id.list_grid_layout);
      if (list_grid_layout!=null) list_grid_layout.setVisibility(View.GONE);
      showGridLayout();
    }
    
    View b = findViewById(R.id.button_menu);
    if (b != null)
      b.setOnClickListener(new SwipeMenuClickListener(this));
    
    ListView categories = (ListView) findViewById(R.id.categories);
    categoryAdapter = new CategoryAdapter(this);
    categories.setAdapter(categoryAdapter);
    categories.setOnItemClickListener(new CategorySelectListener(this));
    findViewById(R.id.folder_view).setVisibility(View.GONE);

    // INVISIBLE keeps the logout item's space in the menu, unlike the GONE used for other hidden
    // controls.
    if (!SplashActivity.isSettingEnabled("loginenabled")){
      findViewById(R.id.logout_item).setVisibility(View.INVISIBLE);
    } else {
      findViewById(R.id.logout_item).setOnClickListener(new ShelfMenuClickListener(this));
    }
    // Books load before the dialog listeners are registered, but any dialog shown later still
    // finds its listener, because registration finishes before onCreate returns.
    loadBooks();
    

    registerDialogListener(DialogType.ConfirmBookDeleteDialog, new DeleteBookConfirmListener(this));
    registerDialogListener(DialogType.ConfirmBookRemoveFromFolderDialog, new ShowChaptersListener(this));
    registerDialogListener(DialogType.ConfirmBookRemoveDialog, new DeleteBookDialogListener(this));
    registerDialogListener(DialogType.ConfirmBookDeleteResultDialog, new ReloadShelfDialogListener(this));
    registerDialogListener(DialogType.ConfirmLogoutDialog, new ShelfDialogAcceptListener(this));
    registerDialogListener(DialogType.NotConnectedDialog, new WifiSettingsOpener(this));
    registerDialogListener(DialogType.ConfirmBookCancelDownload, new SearchSubmitListener(this));

   
    BookTools.addVersionLabel(this);
    
    // The tutorial opens on its own only once, when the asset exists and has not been shown; the
    // zero transition swaps screens without animation.
    if (TutorialActivity.hasTutorialAsset(this) && !TutorialActivity.isTutorialShown(this))
    {
      startActivity(new Intent(getApplicationContext(),TutorialActivity.class));
      overridePendingTransition(0, 0);
    }
  }


  @Override
  protected void onStart()
  {
    super.onStart();
    AppUtils.sendScreenName("Book Shelf");
  }

  @Override
  public void onBackPressed() {
    // Back closes the innermost layer first: inline code entry, then a dialog, then the context
    // buttons, then an open folder, and only then leaves the activity.
    if (hideCodeEntry()) return;
    if (visibleDialogId != 0) {
      hideDialog();
    } else if (contextBookCode != null) {
      clearContextBook();
    } else if (visibleFolderId != 0) {
      hideFolder();
    } else
      super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The update is due when more than 24 hours (86400000 ms) have passed since the last stored
    // success; with no stored time the default 0 makes it due at once.
    long now = Calendar.getInstance().getTimeInMillis();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    long lastSuccessfullUpdateTime = sp.getLong("LAST_SUCCESSFULL_UPDATE_TIME_KEY", 0);
    long diffTime = now - lastSuccessfullUpdateTime;
    
    if (diffTime > 86400000l) {
      System.out.println("Time to update books, trying...");
      try {
        BookEntries currentBook = new BookEntries(this);
        String clientLogin = getClientLogin(this);
        currentBook.load(clientLogin);
        BookEntryList bl = currentBook.collectLocalBooks();
        // Any update request still running is cancelled before the new one replaces it in the
        // field.
        if (booksUpdateRequest != null) booksUpdateRequest.cancel();
        booksUpdateRequest = new BooksUpdateRequest(new UpdateCallback(this), bl, ProductionBookShelfActivity.getApplicationCode(), this, getClientLogin(this), SplashActivity.isSettingEnabled("loginenabled"));
        // startIfOnline returns false when no request was started, and the wait indicator is then
        // hidden here because no callback will do it.
        if (!booksUpdateRequest.startIfOnline(this)) AbstractLoginActivity.hideWaitSafely(this, handler, true);
      } catch (Exception e) {
        e.printStackTrace();
        handler.post(new PostExceptionRunnable(this, e));
      }
    }
    else
    if (diffTime < 3600000l) {
      System.out.println("Books last updated less than a hour ago, no need to update now");
    } else {
      // Whole hours since the last update, rounded down: for example 5.5 hours (19800000 ms)
      // prints 5.
      System.out.println(String.format(Locale.US, "Books last updated %d hours ago, no need to update now",diffTime/3600000l));
    }
    
    Intent bookDownloadIntent = new Intent(this, BooksDownloadingService.class);
    // Bound through the application context; onPause must unbind through the same context with the
    // same connection object, or unbinding fails.
    getApplicationContext().bindService(bookDownloadIntent, serviceConnection, BIND_AUTO_CREATE);

  }


  @Override
  protected void onPause() {
    super.onPause();
    // The service's callback is cleared before unbinding so it stops reporting to this activity
    // while paused.
    if (downloadService != null) downloadService.setCallback(null);
    getApplicationContext().unbindService(serviceConnection);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("visibleDialogId", visibleDialogId);
    outState.putString("contextButtonsVisibleForBook", contextBookCode);
    outState.putInt("visibleFolderId", visibleFolderId);
    // The code dialog saves no extra data; it is reopened empty on restore. The download dialog
    // needs only the downloadable book, the info dialog both objects.
    if (R.layout.code_dialog == visibleDialogId) {
    } else if (R.layout.download_dialog == visibleDialogId) {
      outState.putBundle("downloadableBook", downloadableBook.toBundle());
    } else if (R.layout.info_dialog == visibleDialogId) {
      outState.putBundle("bookEntry", bookEntry.toBundle());
      outState.putBundle("downloadableBook", downloadableBook.toBundle());
    }
  }



  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restores the ids saved by onSaveInstanceState and rebuilds whichever dialog was open with
    // freshly inflated views, because the placeholder's children are not restored for us.
    visibleDialogId = savedInstanceState.getInt("visibleDialogId");
    contextBookCode = savedInstanceState.getString("contextButtonsVisibleForBook");
    visibleFolderId = savedInstanceState.getInt("visibleFolderId");
    if (R.layout.code_dialog == visibleDialogId) {
      View v = getLayoutInflater().inflate(R.layout.code_dialog, null);
      bindCodeDialog(v, "");
      showDialog(v, R.layout.code_dialog);
    } else if (R.layout.download_dialog == visibleDialogId) {
      View v = getLayoutInflater().inflate(R.layout.download_dialog, null);
      bindDownloadDialog(v, new DownloadableBook(savedInstanceState.getBundle("downloadableBook")));
      showDialog(v, R.layout.download_dialog);
    } else if (R.layout.info_dialog == visibleDialogId) {
      View v = getLayoutInflater().inflate(R.layout.info_dialog, null);
      bindInfoDialog(v, new BookEntry(savedInstanceState.getBundle("bookEntry")), new DownloadableBook(savedInstanceState.getBundle("downloadableBook")));
      showDialog(v, R.layout.info_dialog);
    }
    // Folder index 0 stands for "no folder open", so only a non-zero index reopens the folder
    // pane.
    if (visibleFolderId != 0) {
      openFolder(visibleFolderId);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Buttons are always reselected, but views swap and the mode is saved only when the grid was not
   * already visible, so repeated taps write nothing.
   */
  final void showGridLayout() {
    View list = findViewById(R.id.button_list);
    if (list != null) list.setSelected(false);
    View grid = findViewById(R.id.button_grid);
    if (grid != null) grid.setSelected(true);
    if (bookGrid.getVisibility() != View.VISIBLE) {
      bookList.setVisibility(View.GONE);
      bookGrid.setVisibility(View.VISIBLE);
      folderList.setVisibility(View.GONE);
      folderGrid.setVisibility(View.VISIBLE);
      saveLayoutMode("GRID");
    }
  }

  /**
   * Mirror of showGridLayout: the LIST mode is saved only on an actual switch.
   */
  final void showListLayout() {
    View list = findViewById(R.id.button_list);
    if (list != null) list.setSelected(true);
    View grid = findViewById(R.id.button_grid);
    if (grid != null) grid.setSelected(false);
    if (bookList.getVisibility() != View.VISIBLE) {
      bookGrid.setVisibility(View.GONE);
      bookList.setVisibility(View.VISIBLE);
      folderGrid.setVisibility(View.GONE);
      folderList.setVisibility(View.VISIBLE);
      saveLayoutMode("LIST");
    }
  }

  private void showCodeDialog(String code) {
    final View v = getLayoutInflater().inflate(R.layout.code_dialog, null);
    bindCodeDialog(v, code);
    showDialog(v, R.layout.code_dialog);
  }

  private void bindCodeDialog(View v, String code) {
    EditText codeView = (EditText) v.findViewById(R.id.code);
    // Only the capital-letters flag is set as the input type; the stored code is upper-cased too,
    // and activateCode upper-cases again before checking.
    codeView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    if (code != null) {
      codeView.setText(code.toUpperCase());
    }

    v.findViewById(R.id.confirm).setOnClickListener(new ShelfSearchClickListener(this, codeView));
    v.findViewById(R.id.cancel).setOnClickListener(new ShelfReloadClickListener(this));
    View qrButton = v.findViewById(R.id.qr_button);
    if (SplashActivity.isSettingEnabled("enableqrcodeentry")){
      qrButton.setOnClickListener(new QrButtonClickListener(this));
    } else {
      qrButton.setVisibility(View.GONE);
    }

    AppUtils.sendScreenName("Insert Code");
  }

  /**
   * Stores the book in the field so onSaveInstanceState can bundle it while this dialog is open.
   */
  final void bindDownloadDialog(View v, final DownloadableBook downloadableBook) {
    this.downloadableBook = downloadableBook;
    int sdk = Build.VERSION.SDK_INT;
    boolean externalMounted = isExternalStorageMounted();
    boolean hasSdCard = hasSdCard();

    byte[] imgData = downloadableBook.getImgData();
    ImageView bookImage = (ImageView) v.findViewById(R.id.book);
    // The cover is decoded from bytes held in memory; imgData must not be null, because its length
    // is read here.
    bookImage.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
    final RadioButton deviceMemory = (RadioButton) v.findViewById(R.id.device_memory);
    final RadioButton sdCard = (RadioButton) v.findViewById(R.id.sd_card);
    // From Lollipop on, the storage choice is hidden; the click listener receives the SDK level
    // and both buttons and decides the destination itself.
    if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      deviceMemory.setVisibility(View.INVISIBLE);
      sdCard.setVisibility(View.INVISIBLE);

    } else {
      deviceMemory.setEnabled(externalMounted);
      sdCard.setEnabled(hasSdCard);
      if (externalMounted) {
        deviceMemory.setChecked(true);
        long availableSpace = availableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Bytes are turned into whole megabytes by two divisions by 1024, e.g. 3221225472 bytes
        // becomes 3072 MB for the label.
        availableSpace /= 1024;
        availableSpace /= 1024;
        deviceMemory.setText(String.format(getString(R.string.device_memory), (int) availableSpace));
      }
      if (hasSdCard) {
        // When both storages are usable, the SD card is checked after the device memory, so its
        // check is applied last.
        sdCard.setChecked(true);
        long availableSpace = availableBytes(getSdCardPath());
        availableSpace /= 1024;
        availableSpace /= 1024;
        sdCard.setText(String.format(getString(R.string.sd_card), (int) availableSpace));
      }
    }
    TextView storageRequiredView = (TextView) v.findViewById(R.id.secondary_text);
    // getBookContentSize is used as a megabyte figure here, matching downloadBook, which
    // multiplies it by 1024 * 1024.
    storageRequiredView.setText(String.format(getString(R.string.download_space_required), downloadableBook.getBookContentSize()));
    v.findViewById(R.id.download).setOnClickListener(new StorageChooserClickListener(this, sdk, deviceMemory, sdCard, downloadableBook));

    v.findViewById(R.id.cancel).setOnClickListener(new DismissDialogClickListener(this));

    v.findViewById(R.id.closeDialog).setOnClickListener(new CancelDialogClickListener(this));
  }

  /**
   * Stores both objects so onSaveInstanceState can save them while the info dialog is open.
   */
  final void bindInfoDialog(View v, final BookEntry bookEntry, final DownloadableBook downloadableBook) {
    this.bookEntry = bookEntry;
    this.downloadableBook = downloadableBook;

    byte[] imgData = downloadableBook.getImgData();
    ImageView bookImage = (ImageView) v.findViewById(R.id.book);
    bookImage.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
    TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
    dialogTitle.setText(bookEntry.getTitle());

    boolean downloaded = bookEntry.isDownloaded(this);
    boolean hasSdCard = false;
    String validToText = "";
    // For a downloaded book the size and validity come from the local copy; otherwise from the
    // server data in downloadableBook.
    if (downloaded) {
      validToText = bookEntry.getDateToText();
      BookSource archive = bookEntry.getSource(this);
      String bookSizeAndSpace = "";
      // A single-document source shows only its own size under a changed label; other sources show
      // "size / free space" in MB.
      if (archive.isDocument()) {
        bookSizeAndSpace = String.format(Locale.US, "%d MB", archive.length() / 1024L / 1024L);
        TextView textSizeFreeSpace = (TextView) v.findViewById(R.id.textSizeFreeSpace);
        textSizeFreeSpace.setText("Rozmiar:");
      } else {
        bookSizeAndSpace = String.format(Locale.US, "%d MB / %d MB", archive.length() / 1024L / 1024L, archive.getFreeSpace() / 1024L / 1024L);
      }
      TextView storageRequiredView = (TextView) v.findViewById(R.id.memory);
      storageRequiredView.setText(bookSizeAndSpace);
    } else {
      int sdk = Build.VERSION.SDK_INT;
      boolean externalMounted = isExternalStorageMounted();
      hasSdCard = hasSdCard();

      if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        TextView storageRequiredView = (TextView) v.findViewById(R.id.memory);
        storageRequiredView.setVisibility(View.INVISIBLE);
      } else {
        // Before Lollipop, free space is measured on external storage if mounted, else on a
        // writable SD card, else in the app's files directory.
        String path = externalMounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : hasSdCard ? getSdCardPath() : getFilesDir().getAbsolutePath();
        String bookSizeAndSpace = String.format(Locale.US, "%d MB / %d MB", downloadableBook.getBookContentSize(), availableBytes(path) / 1024L / 1024L);
        TextView storageRequiredView = (TextView) v.findViewById(R.id.memory);
        storageRequiredView.setText(bookSizeAndSpace);
      }

      validToText = BookEntry.formatDate(downloadableBook.getDateTo().getTime());
    }
    // The date 01.01.3000 is shown as a fixed word in place of a date.
    if (validToText.equals("01.01.3000")) validToText = "bezterminowo";
    TextView validToTextView = (TextView) v.findViewById(R.id.valid_to);
    validToTextView.setText(validToText);

    // Versions are compared as formatted text; equal text, or a download already running for this
    // book, hides the download button.
    String deviceVersionText = BookEntry.formatVersion(bookEntry.getLocalVersion());
    String serverVersionText = BookEntry.formatVersion(downloadableBook.getVersion());
    TextView deviceVersionTextView = (TextView) v.findViewById(R.id.device_version);
    deviceVersionTextView.setText(deviceVersionText);
    TextView serverVersionTextView = (TextView) v.findViewById(R.id.server_version);
    serverVersionTextView.setText(serverVersionText);

    boolean isDownloading = downloadingBooks.containsKey(bookEntry.getProductCode());
    
    int imgId = 0;
    int btnText = 0;
    Button button = (Button) v.findViewById(R.id.download);
    if (deviceVersionText.equals(serverVersionText) || isDownloading) {
      button.setVisibility(View.INVISIBLE);
    } else {
      button.setOnClickListener(new DownloadButtonClickListener(this));
      // A local copy turns the button into an update button with its own icon and text; without
      // one it reads as a plain download.
      if (downloaded){
        imgId=R.drawable.bttn_update_ico;
        btnText=R.string.update;
      }
      else
      {
        imgId=R.drawable.bttn_dwnld_ico;
        btnText = R.string.download;
      }
      button.setText(btnText);
      button.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
    }
    v.findViewById(R.id.closeDialog).setOnClickListener(new CloseDialogClickListener(this));
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
    // Request 0 returns a scan: the result text fills the code dialog; a cancelled scan reopens
    // the dialog empty.
    if (requestCode == 0) {
      if (resultCode == RESULT_OK) {
        String contents = intent.getStringExtra("SCAN_RESULT");
        intent.getStringExtra("SCAN_RESULT_FORMAT");
        showCodeDialog(contents);
      } else if (resultCode == RESULT_CANCELED) {
        showCodeDialog((String)null);
      }
    } else if (requestCode == 42) {
      if (resultCode == RESULT_OK) {
        Uri treeUri = intent.getData();
        System.out.println("onActivityResult treeUri " + treeUri);
        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  
        String path = treeUri.getPath();
        System.out.println("path:" + path);
        hideDialog();
  
        // Uses the book stored by bindDownloadDialog or bindInfoDialog, so one of those dialogs
        // must have run before this result arrives.
        DownloadableBook dbook = downloadableBook;
        Intent serviceIntent = new Intent(this, BooksDownloadingService.class);
        serviceIntent.putExtra("downloadableBook", dbook.toBundle());
        serviceIntent.putExtra("destinationDir", treeUri);
        startService(serviceIntent);
        // The shelf refreshes one second later, giving the service time to register the new
        // download.
        handler.postDelayed(new RefreshRunnable(this), 1000);
      }
    }
  }

  /**
   * Free bytes are free blocks times block size, e.g. 25000 blocks of 4096 bytes gives 102400000
   * bytes; both values are int in this StatFs API and are multiplied as long.
   */
  private static long availableBytes(String path) {
    File stat = new File(path);
    StatFs params = new StatFs(stat.getAbsolutePath());
    long blockSize = params.getBlockSize();
    return params.getAvailableBlocks() * blockSize;
  }

  /**
   * The path from the library call is returned only if a test write there succeeds; the library's
   * checked exception is logged and gives null, as does an unwritable path.
   */
  static String getSdCardPath() {
    try {
      String removable = de.jockels.open.e.a().getAbsolutePath();
      if (removable != null) {
        System.out.println("SD Card: " + removable);
        if (canWriteTo(removable)) {
          return removable;
        }
      }
    } catch (f e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Writes one byte to a scratch file, reads it back and deletes the file; the result is true only
   * when the byte matches and the delete succeeds, and any exception gives false.
   */
  private static boolean canWriteTo(String extDir) {
    boolean canWrite;
    try {
      String filename = "RT34xmbk";
      File tmpFile = new File(extDir, filename);
      // A leftover scratch file from an earlier check is removed first so the read sees this run's
      // byte.
      if (tmpFile.exists()) tmpFile.delete();
      FileOutputStream fos = new FileOutputStream(tmpFile);
      try {
        fos.write(251);
      } finally {
        fos.close();
      }
      FileInputStream fis = new FileInputStream(tmpFile);
      int b;
      try {
        b = fis.read();
      } finally {
        fis.close();
      }
      if (tmpFile.delete() && b == 251) {
        canWrite = true;
      } else {
        canWrite = false;
      }
    } catch (Exception e) {
      canWrite = false;
    }
    return canWrite;
  }

  /**
   * Each call repeats the full write test through getSdCardPath.
   */
  private static boolean hasSdCard() {
    return getSdCardPath() != null;
  }
  public static boolean isExternalStorageMounted() {
    boolean mediaPresent = false;
    try {
      // Any exception while reading the storage state is logged and counts as not mounted.
      mediaPresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return mediaPresent;
  }

  final void loadBooks() {
    BookEntries bookShelf = new BookEntries(this);
    // A failed load is only logged, and the shelf model is then built from whatever bookShelf
    // holds.
    try {
      bookShelf.load(getClientLogin(this));
    } catch (Exception e) {
      e.printStackTrace();
    }
    Bookshelf model = Bookshelf.load(PreferenceManager.getDefaultSharedPreferences(this), getClientLogin(this), bookShelf);

    // Categories are deduplicated and sorted ignoring case, so "Fizyka" and "fizyka" count as one;
    // books with an empty category are left out.
    Set categories = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    for (BookEntry entry : bookShelf) {
      if (!entry.getCategory().isEmpty()) 
        categories.add(entry.getCategory());
    }
    // The saved filter is applied only if some loaded book still has that category, so a stale
    // filter is ignored; a filter already set on the adapters is not cleared here.
    String filter = getCategoryFilter(getApplicationContext());
    if (filter != null && categories.contains(filter)) {
      bookGridAdapter.setCategoryFilter(filter);
      bookListAdapter.setCategoryFilter(filter);
      folderGridAdapter.setCategoryFilter(filter);
      folderListAdapter.setCategoryFilter(filter);
    }
    categoryAdapter.setCategories(categories);

    bookGridAdapter.setModel(model);
    bookListAdapter.setModel(model);
    folderGridAdapter.setModel(model);
    folderListAdapter.setModel(model);
  }

  final void refreshAdapters() {
    if (!refreshBlocked ) {
      bookGridAdapter.notifyDataSetChanged();
      bookListAdapter.notifyDataSetChanged();
      folderGridAdapter.notifyDataSetChanged();
      folderListAdapter.notifyDataSetChanged();
      // Besides notifying, each view's visible rows are invalidated so rows already drawn are
      // redrawn too.
      bookGrid.invalidateViews();
      bookList.invalidateViews();
      folderGrid.invalidateViews();
      folderList.invalidateViews();
    }
  }

  /**
   * Notifies the adapter at most once, at the first book node whose product code matches, and not
   * at all when the book is not in that adapter's list.
   */
  private static void refreshAdapterForBook(BookShelfBaseAdapter adapter, String bookCode) {
    for (int i = 0; i < adapter.getCount(); i++) {
      BookshelfNode node = adapter.getItemAt(i);
      if (node instanceof pl.caltenex.ebooki.bookshelf.BookEntry) {
        pl.caltenex.ebooki.bookshelf.BookEntry entry = (pl.caltenex.ebooki.bookshelf.BookEntry) node;
        if (bookCode.equals(entry.getBook().getProductCode())) {
          adapter.notifyDataSetChanged();
          break;
        }
      }
    }
  }

  private void activateCode(String code, boolean silentCallback) {
    String clientLogin = null;
    try {
      // Upper-cases the code and keeps only 0-9 and A-Z, so spaces and dashes the user typed are
      // dropped before the length check.
      code = code.toUpperCase();
      StringBuffer stripped = new StringBuffer();
      for (int i = 0; i < code.length(); i++) {
        char c = code.charAt(i);
        if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z' ))
        stripped.append(c);
      }
      code = stripped.toString();
      if (code.length() != 16) throw new IllegalArgumentException(getString(R.string.code_error_length));
      // The character at index 14 is the check digit; it must equal the last decimal digit of the
      // sum of the character codes of the other fifteen characters.
      char checkDigit = code.charAt(14);
      if (checkDigit < '0' || checkDigit > '9') throw new IllegalArgumentException(getString(R.string.code_error_digit));
      int checksum = 0;
      for (int i = 0; i < code.length(); i++) {
        if (i != 14) {
          char c = code.charAt(i);
          checksum += c;
        }
      }
      // Worked case: fifteen 'A' (code 65) plus a digit at index 14 give 15 * 65 = 975, so the
      // check digit must be '5', as in AAAAAAAAAAAAAA5A.
      String checksumString = "" + (checksum%10);
      if (checksumString.charAt(0) != checkDigit) throw new IllegalArgumentException(getString(R.string.code_error_checksum));
      String publisherCode = getApplicationCode();
      String udid = getUdid(ProductionBookShelfActivity.this);
      // With no saved udid this counts as a new registration, and the id built from the device is
      // used instead.
      boolean newRegistry = udid == null;
      if (udid == null) udid = getDeviceImei(ProductionBookShelfActivity.this);
      showWait();
      String activationKey = buildActivationKey(udid, publisherCode, code);
      clientLogin = SplashActivity.isSettingEnabled("loginenabled") ? (String)getClientLogin(ProductionBookShelfActivity.this) : null;
      booksRequest = new BooksRequest(this, new pl.caltenex.ebooki.DownloadCallback(this, newRegistry,
          udid, silentCallback), activationKey, code, clientLogin, true);
      // Every failure above, including the three code errors, reaches the catch block and is shown
      // through the handler.
      if (!booksRequest.startIfOnline(this)) AbstractLoginActivity.hideWaitSafely(ProductionBookShelfActivity.this, handler, true);
    } catch (Exception e) {
      e.printStackTrace();
      handler.post(new ShowExceptionRunnable(this, e));
    }
  }


  @Override
  public final void showWait() {
    findViewById(R.id.wait).setVisibility(View.VISIBLE);
  }

  @Override
  public final void hideWait() {
    hideWaitDialog();
  }

  /**
   * Dismisses the progress dialog as well as hiding the inline wait view, so it also ends a
   * download progress display.
   */
  final void hideWaitDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    findViewById(R.id.wait).setVisibility(View.GONE);
  }

  
  public static void setUdid(Context context, String udid) {
    Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString("udid", udid);
    // commit writes synchronously, so the value is stored before this returns.
    editor.commit();
  }

  public static String getUdid(Context context) {
    String udid = PreferenceManager.getDefaultSharedPreferences(context).getString("udid", null);
    return udid;
  }
  

  public static void setCategoryFilter(Context context, String categoryFilter) {
    Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString("CATEGORY_FILTER", categoryFilter);
    editor.commit();
  }

  public static String getCategoryFilter(Context context) {
    String categoryFilter = PreferenceManager.getDefaultSharedPreferences(context).getString("CATEGORY_FILTER", null);
    return categoryFilter;
  }


  /**
   * Clears the id first, so onBackPressed and onKeyDown treat the screen as dialog-free right
   * away.
   */
  final void hideDialog() {
    visibleDialogId = 0;
    RelativeLayout dialogPlaceholder = (RelativeLayout) findViewById(R.id.dialog_placeholder);
    dialogPlaceholder.removeAllViews();
    System.out.println("hideDialog end");

  }

  /**
   * Only one dialog shows at a time: the placeholder is emptied before the new view is added, and
   * a pending toast is cancelled so it does not cover the dialog.
   */
  final void showDialog(View v, int dialogId) {
    if (currentToast != null) {
      currentToast.cancel();
    }
    
    visibleDialogId = dialogId;
    RelativeLayout dialogPlaceholder = (RelativeLayout) findViewById(R.id.dialog_placeholder);
    dialogPlaceholder.removeAllViews();
    dialogPlaceholder.addView(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
  }

  final void openFolder(int folderIndex) {
    View folderView = findViewById(R.id.folder_view);
    folderView.setVisibility(View.VISIBLE);

    TextView folderName = (TextView) findViewById(R.id.folder_name);
    folderGridAdapter.getCategoryAt(folderIndex);
    // The header text comes from the list adapter; both folder adapters share the same model and
    // filter.
    folderName.setText(folderListAdapter.getCategoryAt(folderIndex));
    visibleFolderId = folderIndex;
  }

  final void hideFolder() {
    findViewById(R.id.folder_view).setVisibility(View.GONE);
    visibleFolderId = 0;
  }

  /**
   * Builds the device key from the book's auth code, its product code, the application code and
   * the saved udid, then sends a register request whose result goes to callback.
   */
  private void startBookInfoLogin(final BookEntry bookEntry, pl.caltenex.ebooki.BookShelfListener callback) {
    try {
      String code1 = bookEntry.getAuthCode();
      String code2 = bookEntry.getProductCode();
      // Throws unless the product code is exactly six characters of 0-9 or A-Z; the catch below
      // then shows the error.
      code2 = validateProductCode(code2);
      String code3 = ProductionBookShelfActivity.getApplicationCode();
      String code4 = getUdid(ProductionBookShelfActivity.this);
      showWait();
      String deviceKey = buildDeviceKey(code4, code3, code1, code2);
      String language = Locale.getDefault().getDisplayLanguage();
      String clientLogin = getClientLogin(this);
      bookRegisterRequest = new BookRegisterRequest(this, // activity
          callback, // callback
          deviceKey, language, findAccountEmail(), clientLogin, SplashActivity.isSettingEnabled("loginenabled"));
      if (!bookRegisterRequest.startIfOnline(this)) AbstractLoginActivity.hideWaitSafely(ProductionBookShelfActivity.this, handler, true);
    } catch (Exception e) {
      e.printStackTrace();
      handler.post(new ShowExceptionAlertRunnable(this, e));
    }
  }

  /**
   * maxProgress is kept at least 1 so the dialog never gets a zero maximum; a total of 0 or less
   * changes only the maximum and posts nothing.
   */
  public final synchronized void updateProgress(long progress, long total) {
    maxProgress = Math.max(1, total);
    if (total > 0) {
      this.progress = progress;
      // Posts this activity as the Runnable, so run() updates the dialog on the handler's thread.
      handler.post(this);
    }
  }


  @Override
  public void run() {
    if (progressDialog != null) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
      // Both values are cast to int for the dialog, so totals above Integer.MAX_VALUE would not
      // fit.
      progressDialog.setMax((int) maxProgress);
      progressDialog.setProgress((int) progress);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (TermsActivity.isFirstRun() && "0000000000000000".compareTo("0000000000000000")!=0){
      String initialBookCode = "0000000000000000";
      activateCode(initialBookCode,true);
    }
    // Scrolling is delayed one second after the window is attached.
    new Handler().postDelayed(new ScrollToPositionRunnable(this), 1000);
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig){
    AppUtils.logDebug("ProductionBookShelfActivity onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    AppUtils.logDebug("ProductionBookShelfActivity onConfigurationChanged end");

 }

  @Override
  protected void onDestroy() {
    super.onDestroy();
     try {

      // All three requests are cancelled so none of their callbacks reach the destroyed activity.
      if (bookRegisterRequest != null) bookRegisterRequest.cancel();
      if (booksRequest != null) booksRequest.cancel();
      if (booksUpdateRequest != null) booksUpdateRequest.cancel();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    hideWaitDialog();
    if (alertDialog != null) alertDialog.dismiss();
    // The remote shelf file is deleted each time the activity is destroyed.
    AppUtils.deleteRemoteBookShelfFile(this);
    if (bookShelfService != null) bookShelfService.cancel();
  }

  @Override
  public final void onAction(BookAction action, BookEntry bookEntry) {
    final String bookCode = bookEntry.getProductCode();

    // The book's code is stored under a per-login key before the action runs, so later callbacks
    // can find it with getCurrentlyModifiedBookCode.
    try {
      String clientLogin = getClientLogin(this);
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      String preferenceName = "currentlyModifiedBookEntry" + clientLogin;
      Editor editor = sp.edit();
      editor.putString(preferenceName, bookCode);
      editor.commit();
      String status = "savingCurrentlyModifiedBookEntry " + preferenceName + "  code " + bookCode;
      System.out.println(status);
    } catch (Exception e) {
      e.printStackTrace();
    }

    switch (action) {
      case remove: {
        // A book still downloading gets a cancel prompt instead of a delete prompt; a non-zero
        // local version means the download is an update.
        if (downloadingBooks.containsKey(bookEntry.getProductCode())) {
          ConfirmDialogFragment.newInstance().setType(DialogType.ConfirmBookCancelDownload).setTitle(getString(R.string.delete_book_title))
              .setMessage((bookEntry.getLocalVersion() != 0L ? getString(R.string.cancel_update_message) : getString(R.string.cancel_download_message)) + " " + bookEntry.getTitle() + "?")
              .setAcceptText(getString(R.string.yes)).setCancelText(getString(R.string.no)).show(this);
        }
        else
        {
          // Inside an open folder a downloaded book offers delete-from-device with a neutral
          // remove-from-folder option; a book not on the device only gets the remove-from-folder
          // prompt.
          if (visibleFolderId != 0) {
            if (bookEntry.isDownloaded(this)) {
              ConfirmDialogFragment.newInstance().setType(DialogType.ConfirmBookRemoveDialog).setTitle(getString(R.string.delete_book_title))
                  .setMessage(getString(R.string.delete_book_folder_message) + ", " + getString(R.string.delete_book_folder_book_message) + " " + getString(R.string.delete_book) + " " + bookEntry.getTitle() + "?")
                  .setAcceptText(getString(R.string.delete_book_device)).setCancelText(getString(R.string.cancel))
                  .setNeutralText(getString(R.string.delete_book_folder)).show(this);
            } else {
              ConfirmDialogFragment.newInstance().setType(DialogType.ConfirmBookRemoveFromFolderDialog).setTitle(getString(R.string.delete_book_title))
                  .setMessage(getString(R.string.delete_book_folder_message) + " " + getString(R.string.delete_book) + " " + bookEntry.getTitle() + "?")
                  .setAcceptText(getString(R.string.yes)).setCancelText(getString(R.string.no)).show(this);
            }
          }
          
          else
          {
            ConfirmDialogFragment.newInstance().setType(DialogType.ConfirmBookDeleteDialog).setTitle(getString(R.string.delete_book_title))
            .setMessage(getString(R.string.delete_book_pre_message) + " " + bookEntry.getTitle() + " " + getString(R.string.delete_book_post_message))
            .setAcceptText(getString(R.string.yes)).setCancelText(getString(R.string.no)).show(this);
          }
        }
        break;
      }
      case info: {
        startBookInfoLogin(bookEntry, new ShowInfoDialogListener(this, bookEntry));
        break;
      }
      case download: {
        startBookInfoLogin(bookEntry, new SelectDownloadListener(this, bookEntry));
        break;
      }
      case show: {
        // Order matters: a last-usage date later than now is checked before expiry, and the
        // checksum before the package check, so each failure removes the book with its own status.
        if (bookEntry.isBeforeLastUsage()) {
          removeBook(bookEntry, AvailabilityStatus.UsedInTheFuture);
        } else if (bookEntry.isExpired()) {
          // An expired book is re-registered with the server, and BookSaveCallback handles the
          // reply.
          try {
            String code1 = bookEntry.getAuthCode();
            String code2 = bookEntry.getProductCode();
            code2 = validateProductCode(code2);
            String code3 = ProductionBookShelfActivity.getApplicationCode();
            final String code4 = getUdid(ProductionBookShelfActivity.this);

            System.out.println("tryToUpdateExpirationDate productCode " + code2 + "  pub code " + code3 + " imei " + code4);

            showWait();
            String deviceKey = buildDeviceKey(code4, code3, code1, code2);
            String language = Locale.getDefault().getDisplayLanguage();
            String clientLogin = getClientLogin(this);
            bookRegisterRequest = new BookRegisterRequest(this, // activity
                new pl.caltenex.ebooki.BookSaveCallback(this, bookEntry), // callback
                deviceKey, language, findAccountEmail(), clientLogin, SplashActivity.isSettingEnabled("loginenabled"));
            if (!bookRegisterRequest.startIfOnline(this)) AbstractLoginActivity.hideWaitSafely(ProductionBookShelfActivity.this, handler, true);
          } catch (Exception e) {
            e.printStackTrace();
            handler.post(new DeleteBookFailRunnable(this, bookEntry));
          }
        } else {
          if (bookEntry.isChecksumValid(this)) {
            if (bookEntry.isCurrentPackage(this)) {
              openBook(bookEntry);
            } else {
              removeBook(bookEntry, AvailabilityStatus.ManifestError);
            }
          } else {
            removeBook(bookEntry, AvailabilityStatus.ChecksumError);
          }

        }
        break;
      }
    }
  }


  /**
   * Saves the new last-usage time into the stored shelf, then hands the product code, auth code
   * and local path to SplashActivity, whose static fields must be set before it starts.
   */
  final void openBook(BookEntry bookEntry) {
    try {
      bookEntry.updateLastUsage();
      BookEntries bookShelf = new BookEntries(this);
      bookShelf.load(getClientLogin(this));
      bookShelf.replaceEntry(bookEntry);
      bookShelf.save(getClientLogin(this));
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    SplashActivity.defaultColor = bookEntry.getProductCode();
    SplashActivity.placeholder = bookEntry.getAuthCode();
    Intent intent = new Intent(this,SplashActivity.class);
    // CLEAR_TOP together with finish() removes the shelf from the back stack while the book is
    // open.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(SplashActivity.assetsPathExtra, bookEntry.getLocalPath());
    startActivity(intent);
    finish();
  }


  final void removeBook(final BookEntry bookEntry, AvailabilityStatus status) {
    System.out.println("SHOULD DELETE BOOK METHOD HERE "+status);
    try {
      bookEntry.deleteLocalBook(this);
      // Local files are deleted for every status, but only these two statuses also drop the entry
      // from the saved shelf.
      if (status==AvailabilityStatus.UsedInTheFuture||status==AvailabilityStatus.Expired) {
        BookEntries bookshelf = new BookEntries(this);
        bookshelf.load(getClientLogin(this));
        bookshelf.removeEntry(bookEntry);
        bookshelf.save(getClientLogin(this));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The status dialog is skipped while the activity is finishing, since it would be shown on a
    // closing window.
    if (!isFinishing())
    {
      handler.post(new ShowBookStatusDialogRunnable(this, status));
    }
  }


  /**
   * Picks a device id in order: Wi-Fi MAC with colons removed, then the telephony device id, then
   * ANDROID_ID, and forces it to exactly sixteen upper-case characters.
   */
  public static String getDeviceImei(Context context) {
    String result = null;
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wi = wifiManager.getConnectionInfo();
    if (wi != null && wi.getMacAddress()!=null) { 
      result = wi.getMacAddress().replaceAll(":", "");
    }
    if (result == null) {
      result = telephonyManager.getDeviceId();
      if (result == null) {
        result = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID); 
      }
    }
    // Longer ids are cut to 16; shorter ones are padded with '0' up to 15 characters and 'M' up to
    // 16. A 12-character MAC gets "000" then "M".
    if (result.length() > 16) {
      result = result.substring(0, 16);
    }
    while (result.length() < 15) {
      result += "0";
    }
    while (result.length() < 16) {
      result += "M";
    };
    if (result.length() > 16) {
      result = result.substring(0, 16);
    }
    result = result.toUpperCase();
    if (result.length() != 16) throw new IllegalArgumentException("Wrong IMEI code!");
    return result;
  }


  /**
   * Returns the built-in six-character application code after checking that each character is 0-9
   * or A-Z.
   */
  public static String getApplicationCode() {
    String appCode = "000000".toUpperCase();
    if (appCode.length() != 6) throw new IllegalArgumentException("Wrong Application code!");
    for (int j = 0; j < appCode.length(); j++) {
      char c = appCode.charAt(j);
      if ((c >= '0' && c <= '9' || c >= 'A' && c <= 'Z')) {
      } else
        throw new IllegalArgumentException("Wrong Application code!");
    }
    return appCode;
  }


  private static String validateProductCode(String productCode) {
    if (productCode.length() != 6) throw new IllegalArgumentException("Wrong Product code!");
    for (int j = 0; j < productCode.length(); j++) {
      char c = productCode.charAt(j);
      if ((c >= '0' && c <= '9' || c >= 'A' && c <= 'Z')) {
      } else
        throw new IllegalArgumentException("Wrong Product code");
    }
    return productCode;
  }
  /**
   * Builds a 38-character key from a 16-character udid, 16-character code and 6-character
   * application code: udid characters appear in order, code characters in reverse, application
   * code in pairs, e.g. udid[0], code[15], udid[1..3], code[14..12], app[0..1]. Shorter inputs
   * throw StringIndexOutOfBoundsException.
   */
  public static String buildActivationKey(String udid, String appCode, String bookCode) {
    @SuppressWarnings("boxing")
    StringBuffer token = new StringBuffer() //
        .append(udid.charAt(0)) //    1
        .append(bookCode.charAt(15)) // 2
        .append(udid.charAt(1)) //    3
        .append(udid.charAt(2)) //    4
        .append(udid.charAt(3)) //    5
        .append(bookCode.charAt(14)) // 6
        .append(bookCode.charAt(13)) // 7
        .append(bookCode.charAt(12)) // 8
        .append(appCode.charAt(0)) //   9
        .append(appCode.charAt(1)) //   10
        .append(udid.charAt(4)) //    11
        .append(bookCode.charAt(11)) // 12   
        .append(udid.charAt(5)) //    13
        .append(udid.charAt(6)) //    14
        .append(udid.charAt(7)) //    15
        .append(bookCode.charAt(10)) // 16 
        .append(bookCode.charAt(9)) //   17
        .append(bookCode.charAt(8)) //   18
        .append(appCode.charAt(2)) //  19
        .append(appCode.charAt(3)) //  20
        .append(udid.charAt(8)) //    21
        .append(bookCode.charAt(7)) //  22 
        .append(udid.charAt(9)) //    23
        .append(udid.charAt(10)) //   24
        .append(udid.charAt(11)) //   25
        .append(bookCode.charAt(6)) //  26 
        .append(bookCode.charAt(5)) //   27
        .append(bookCode.charAt(4)) //   28
        .append(appCode.charAt(4)) //  29
        .append(appCode.charAt(5)) //  30
        .append(udid.charAt(12)) //   31
        .append(bookCode.charAt(3)) //  32
        .append(udid.charAt(13)) //   33
        .append(udid.charAt(14)) //   34
        .append(udid.charAt(15)) //   35
        .append(bookCode.charAt(2)) //  36
        .append(bookCode.charAt(1)) //  37
        .append(bookCode.charAt(0)); //  38
    return token.toString();
  }
  /**
   * Same layout as buildActivationKey, with the six product code characters added in reversed
   * pairs (5,4 then 3,2 then 1,0) before each pair of application code characters, giving 44
   * characters.
   */
  private static String buildDeviceKey(String uid, String appCode, String bookCode, String productCode) {
    @SuppressWarnings("boxing")
    StringBuffer token = new StringBuffer() //
        .append(uid.charAt(0)) //    1
        .append(bookCode.charAt(15)) // 2
        .append(uid.charAt(1)) //    3
        .append(uid.charAt(2)) //    4
        .append(uid.charAt(3)) //    5
        .append(bookCode.charAt(14)) // 6
        .append(bookCode.charAt(13)) // 7
        .append(bookCode.charAt(12)) // 8
        .append(productCode.charAt(5)) // 9
        .append(productCode.charAt(4)) // 10
        .append(appCode.charAt(0)) //   11
        .append(appCode.charAt(1)) //   12
        .append(uid.charAt(4)) //    13
        .append(bookCode.charAt(11)) // 14   
        .append(uid.charAt(5)) //    15
        .append(uid.charAt(6)) //    16
        .append(uid.charAt(7)) //    17
        .append(bookCode.charAt(10)) // 18 
        .append(bookCode.charAt(9)) //   19
        .append(bookCode.charAt(8)) //   20
        .append(productCode.charAt(3)) // 21
        .append(productCode.charAt(2)) // 22
        .append(appCode.charAt(2)) //  23
        .append(appCode.charAt(3)) //  24
        .append(uid.charAt(8)) //    25
        .append(bookCode.charAt(7)) //  26 
        .append(uid.charAt(9)) //    27
        .append(uid.charAt(10)) //   28
        .append(uid.charAt(11)) //   29
        .append(bookCode.charAt(6)) //  30
        .append(bookCode.charAt(5)) //  31
        .append(bookCode.charAt(4)) //  32
        .append(productCode.charAt(1)) //33
        .append(productCode.charAt(0)) //34
        .append(appCode.charAt(4)) //  35
        .append(appCode.charAt(5)) //  36
        .append(uid.charAt(12)) //   37
        .append(bookCode.charAt(3)) //  38 
        .append(uid.charAt(13)) //   39
        .append(uid.charAt(14)) //   40
        .append(uid.charAt(15)) //   41
        .append(bookCode.charAt(2)) //  42
        .append(bookCode.charAt(1)) //  43
        .append(bookCode.charAt(0)); //  44

    return token.toString();
  }


  /**
   * Returns the first device account whose name looks like an email address with a lower-case
   * ending, or null when no account matches.
   */
  private String findAccountEmail() {
    String regex = ".+@.+\\.[a-z]+";
    Pattern emailPattern = Pattern.compile(regex);
    Account[] accounts = AccountManager.get(this).getAccounts();
    for (Account account : accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        return account.name;
      }
    }
    return null;
  }

  public static void setClientLogin(Context context, String clientLogin) {
    Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString("clgn", clientLogin);
    editor.commit();
  }

  /**
   * Returns null whenever login is off, so per-user keys such as "layoutMode" + login then end in
   * the text "null".
   */
  public static String getClientLogin(Context context) {
    String clientLogin = null;
    if (SplashActivity.isSettingEnabled("loginenabled")) {
      clientLogin = PreferenceManager.getDefaultSharedPreferences(context).getString("clgn", null);
    }
    return clientLogin;
  }
  /**
   * Reads the code saved by onAction for this login; returns "" when none was saved.
   */
  public final String getCurrentlyModifiedBookCode() {
    String clientLogin = getClientLogin(this);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    String preferenceName = "currentlyModifiedBookEntry" + clientLogin;
    return sp.getString(preferenceName, "");
  }

  private void saveLayoutMode(String layoutMode) {
    try {
      String clientLogin = getClientLogin(this);
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      String preferenceName = "layoutMode" + clientLogin;
      Editor editor = sp.edit();
      // Stored upper-cased so onCreate's case-insensitive compare with GRID stays consistent.
      editor.putString(preferenceName, layoutMode.toUpperCase(Locale.US));
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public boolean onKeyDown(int code, KeyEvent keyEvent){
    boolean used;
    // With login enabled and nothing open on screen, Back asks to log out instead of leaving; an
    // open inline code entry is closed instead, and the key is reported as handled either way.
    if (code == KeyEvent.KEYCODE_BACK && SplashActivity.isSettingEnabled("loginenabled")
        && visibleDialogId==0 && visibleFolderId==0 && contextBookCode == null) {
      if (!hideCodeEntry())
        showLogoutDialog();
      used = true;
    } else {
      used = super.onKeyDown(code, keyEvent);
    }
    return used;
  }

  final void showLogoutDialog() {
    ConfirmDialogFragment.newInstance().setType(DialogType.ConfirmLogoutDialog).setTitle(getString(R.string.delete_book_title)).setMessage(getString(R.string.logout_message))
    .setAcceptText(getString(R.string.ok)).setCancelText(getString(R.string.cancel)).show(this);
  }

  final void clearContextBook() {
    contextBookCode = null;
    bookGridAdapter.notifyDataSetChanged();
    bookListAdapter.notifyDataSetChanged();
    folderGridAdapter.notifyDataSetChanged();
    folderListAdapter.notifyDataSetChanged();
  }
  @Override
  public final void onDialogAccept(ConfirmDialogFragment dialog) {
    // A dialog type with no registered listener is ignored; each DialogType maps to one listener,
    // and a second registration would replace the first.
    if (dialogListeners.containsKey(dialog.getType())) {
      ((DialogResultListener) dialogListeners.get(dialog.getType())).onDialogAccept(dialog);
    }
  }

  @Override
  public final void onDialogCancel(ConfirmDialogFragment dialog) {
    if (dialogListeners.containsKey(dialog.getType())) {
      ((DialogResultListener) dialogListeners.get(dialog.getType())).onDialogCancel(dialog);
    }
  }

  @Override
  public final void onDialogNeutral(ConfirmDialogFragment dialog) {
    if (dialogListeners.containsKey(dialog.getType())) {
      ((DialogResultListener) dialogListeners.get(dialog.getType())).onDialogNeutral(dialog);
    }
  }

  private void registerDialogListener(DialogType type, DialogResultListener listener) {
    dialogListeners.put(type, listener);
  }

  /**
   * Non-null codeInput means the inline code entry is open; this swaps the label back, hides the
   * keyboard and clears both fields, returning whether anything was closed.
   */
  final boolean hideCodeEntry() {
    boolean hidden = false;
    if (codeInput != null) {
      codeInput.clearFocus();
      codeLabel.setVisibility(View.VISIBLE);
      codeInput.setVisibility(View.GONE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
      codeInput = null;
      codeLabel = null;
      hidden=true;
    }
    return hidden;
  }

  // Entry points used by the shelf's listener and callback classes.

  static void logout(ProductionBookShelfActivity activity) {
    // Running downloads are cancelled before login data is cleared, so they stop before the user
    // changes.
    if (activity.downloadService != null) {
      activity.downloadService.cancelAll();
    }
    LoginActivity.clearLoginData(activity);
    activity.startActivity(new Intent(activity, NewLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    activity.finish();
  }

  static void showFolder(ProductionBookShelfActivity activity, int folderIndex) {
    activity.openFolder(folderIndex);
  }

  static void presentDialog(ProductionBookShelfActivity activity, View v, int dialogId) {
    activity.showDialog(v, dialogId);
  }

  static void presentInfoDialog(ProductionBookShelfActivity activity, View v, BookEntry bookEntry, DownloadableBook downloadableBook) {
    activity.bindInfoDialog(v, bookEntry, downloadableBook);
  }

  static void presentDownloadDialog(ProductionBookShelfActivity activity, View v, DownloadableBook downloadableBook) {
    activity.bindDownloadDialog(v, downloadableBook);
  }

  static void refreshBook(ProductionBookShelfActivity activity, String bookCode) {
    if (!activity.refreshBlocked) {
      refreshAdapterForBook(activity.bookGridAdapter, bookCode);
      refreshAdapterForBook(activity.bookListAdapter, bookCode);
      refreshAdapterForBook(activity.folderGridAdapter, bookCode);
      refreshAdapterForBook(activity.folderListAdapter, bookCode);
    }
  }

  static void discardBook(ProductionBookShelfActivity activity, BookEntry bookEntry, AvailabilityStatus status) {
    activity.removeBook(bookEntry, status);
  }

  /**
   * The download starts only if 95% of the destination's free space exceeds the book size; a 100
   * MB book (104857600 bytes) needs more than about 110376421 free bytes. Otherwise an error
   * dialog is shown and the download dialog stays open.
   */
  static void downloadBook(ProductionBookShelfActivity activity, DownloadableBook book, String destinationDir) {
    long requiredBytes = book.getBookContentSize() * 1024 * 1024;
    if (availableBytes(destinationDir) * 0.95 > requiredBytes) {
      activity.hideDialog();
      Intent serviceIntent = new Intent(activity, BooksDownloadingService.class);
      serviceIntent.putExtra("downloadableBook", book.toBundle());
      serviceIntent.putExtra("destinationDir", destinationDir);
      activity.startService(serviceIntent);
    } else {
      new ErrorDialogHelper(activity, activity.getString(R.string.error_title),
          activity.getString(R.string.no_space_left_on_destination), activity.getString(R.string.ok),
          new ShelfDialogListener(activity));
    }
  }

  /**
   * Reloads the stored shelf and replaces this one book in all four adapters before redrawing; a
   * failed load is only logged, and the redraw still happens.
   */
  static void reloadBookEntry(ProductionBookShelfActivity activity, String bookCode) {
    BookEntries bookShelf = new BookEntries(activity.getApplicationContext());
    try {
      bookShelf.load(getClientLogin(activity));
      BookEntry entry = bookShelf.findEntryByCode(bookCode);
      activity.folderGridAdapter.updateBook(entry);
      activity.bookGridAdapter.updateBook(entry);
      activity.bookListAdapter.updateBook(entry);
      activity.folderListAdapter.updateBook(entry);
    } catch (Exception e) {
      e.printStackTrace();
    }
    activity.refreshAdapters();
  }

  static void launchBook(ProductionBookShelfActivity activity, BookEntry bookEntry) {
    activity.openBook(bookEntry);
  }

  static void submitCode(ProductionBookShelfActivity activity, String code) {
    activity.activateCode(code, false);
  }

  /**
   * Setting the code and notifying all four adapters makes them redraw the context buttons for
   * that book.
   */
  static void setContextBook(ProductionBookShelfActivity activity, String bookCode) {
    activity.contextBookCode = bookCode;
    activity.bookGridAdapter.notifyDataSetChanged();
    activity.bookListAdapter.notifyDataSetChanged();
    activity.folderGridAdapter.notifyDataSetChanged();
    activity.folderListAdapter.notifyDataSetChanged();
  }

  static void showEmptyCodeDialog(ProductionBookShelfActivity activity) {
    activity.showCodeDialog((String) null);
  }

  static void markSuccessfulDownload(ProductionBookShelfActivity activity) {
    Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    editor.putBoolean("successfull_download", true);
    editor.commit();
  }

  /**
   * Restarts the shelf without animation, keeping the current context book through the intent
   * extra that onCreate reads.
   */
  static void reloadActivity(ProductionBookShelfActivity activity) {
    Intent intent = new Intent(activity, ProductionBookShelfActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("contextButtonsVisibleForBook", activity.contextBookCode);
    activity.startActivity(intent);
    activity.finish();
    activity.overridePendingTransition(0, 0);
  }

  static void saveUpdateTime(ProductionBookShelfActivity activity) {
    Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    // Stores now as the last successful update, so onResume skips the check for the next 24 hours.
    editor.putLong("LAST_SUCCESSFULL_UPDATE_TIME_KEY", Calendar.getInstance().getTimeInMillis());
    editor.commit();
  }

  /**
   * The update check has stored the remote versions: the day's check is marked done and the books
   * are reloaded, so the update badges show.
   */
  final void notifyBooksUpdated() {
    saveUpdateTime(this);
    loadBooks();
  }

  /**
   * Cancelled by showDialog before a dialog is shown.
   */
  private static Toast currentToast = null;

}
