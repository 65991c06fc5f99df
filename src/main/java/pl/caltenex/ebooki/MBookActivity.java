/*
 * Runs the book reading screen: it hosts a BookView, keeps the page-range field in step with the
 * page shown, builds a side menu from settings, and sends taps on page elements to image, link,
 * media and task screens. onCreate reads the requested page from the intent and may step back one
 * page; onAttachedToWindow then finishes the jump through pendingPage. When notes are enabled,
 * onStart connects a WebSocketSync and registers a connectivity receiver, and onStop unregisters
 * it and disconnects. Note changes rebuild a chapter-grouped tree that the menu adapter shows. The
 * options menu, the in-layout list and the dialogs all act through handleMenuAction.
 */
package pl.caltenex.ebooki;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.activities.BoxAuthentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.WebServiceRequest;
import pl.caltenex.ebooki.api.WebSocketSync;
import pl.caltenex.ebooki.boxnet.BoxSync;
import pl.caltenex.ebooki.dropbox.DropboxManager;
import pl.caltenex.ebooki.log.SendLogActivity;
import pl.caltenex.ebooki.login.AbstractLoginActivity;
import pl.caltenex.ebooki.login.ActivityWithHideWait;
import pl.caltenex.ebooki.notes.Note;
import pl.caltenex.ebooki.notes.NoteCollection;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.splash.TermsActivity;
import pl.caltenex.ebooki.sync.BookSyncTask;
import pl.caltenex.ebooki.task.NativeInteractionActivity;
import pl.caltenex.ebooki.task.NotesChangedListener;
import pl.caltenex.ebooki.task.view.AppUtils;

public class MBookActivity extends ActivityWithHideWait implements
		View.OnClickListener, PageListener, NotesChangedListener {

	/**
	 * onClick tells the two page arrows apart by comparing object identity with these fields.
	 */
	private View nextPageView;
	private View prevPageView;
	/**
	 * Set only by the Dropbox menu action. onResume consumes it once and then clears it.
	 */
	private DropboxManager dropboxHelper;
	/**
	 * Created lazily in onStart, and only when notes are enabled. It is then reused for every
	 * later start. onStop uses its non-null value to decide whether the connectivity receiver was
	 * registered.
	 */
	WebSocketSync stateSync;

	/**
	 * Flipped by onCancelled when the page field has no focus. It drives every panel in
	 * updateButtonVisibility.
	 */
	private boolean buttonsVisible;

	private View buttonsPanel;
	private View pagesPanel;

	/**
	 * Shows the page label. While it has focus, setPageLabel leaves its text alone so typed input
	 * is kept.
	 */
	EditTextBackEvent pageRangeInput;
	/**
	 * The book's last page, assigned near the end of onCreate. setPageLabel uses it to decide
	 * whether the second page of a spread exists.
	 */
	private int pageCount;

	/**
	 * Created with the activity and shared with BookSyncTask and AudioPlayerController.
	 */
	Handler handler = new Handler();
	/**
	 * Together with rangeMode and rangeEnabled, this holds the last arguments passed to
	 * setPageLabel, so refreshPageLabel can redraw the same label.
	 */
	private int currentPage = 0;
	private boolean rangeMode = true;
	private boolean rangeEnabled = true;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{
			// DisplayConfig.enabled is true only when the shorter screen side exceeds 480 pixels.
			// For example, 480x800 gives false and 720x1280 gives true. It is set before the
			// layout is inflated.
			int smallerDimension = Math.min(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
			DisplayConfig.enabled = smallerDimension > 480;
		}

		setContentView(R.layout.main);

		buttonsVisible = true;
		// -1000 is the "no page requested" sentinel, the same value pendingPage uses for "nothing
		// pending".
		int currentPageIndex = getIntent().getIntExtra("page_number", -1000);

		boolean secondTocToggle = getIntent().getBooleanExtra("first_page_hack", false);
		boolean firstTocPage = getIntent().getBooleanExtra("starts_with_even", false);
		System.out.println("MBookActivity: onCreate: currentPageIndex from intent: "+currentPageIndex);
		if (currentPageIndex != -1000) {
			BookView.currentPage = currentPageIndex;
			int parity = currentPageIndex % 2 == 0 ? 0 : 1;
			// if the parity matches, step back one page and open the requested page once attached
			if(firstTocPage) {
				// Worked example with starts_with_even true and first_page_hack false: page 7 is
				// odd, so its parity 1 matches. BookView.currentPage becomes 6 and pendingPage
				// becomes 7. With both flags false, page 8 matches instead and opens at 7 with 8
				// pending.
				if (parity == (secondTocToggle ? 0 : 1)) {
					pendingPage = currentPageIndex;
					BookView.currentPage--;
					System.out.println("MBookActivity: onCreate: BookView.pageNumber move back to: "+BookView.currentPage);
				}
			} else {
				if (parity == (!secondTocToggle ? 0 : 1)) {
					pendingPage = currentPageIndex;
					BookView.currentPage--;
					System.out.println("MBookActivity: onCreate: BookView.pageNumber move back to: "+BookView.currentPage);
				}
			}
			System.out.println("MBookActivity: onCreate: BookView.pageNumber set to: "+BookView.currentPage);
		}

		pageRangeInput = (EditTextBackEvent) findViewById(R.id.page_range);
		pageRangeInput.setBackListener(new MenuFocusClearListener(this));

		bookView = (BookView) findViewById(R.id.bookView);
		bookView.setHostActivity(this);
		bookView.setTaskListener(this);
		bookView.setInteractionListener(new FocusCallbacks(this));

		pageRangeInput
				.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		
		pageRangeInput.setOnEditorActionListener(new GoToPageEditorListener(
				this));

		buttonsPanel = findViewById(R.id.buttons);
		pagesPanel = findViewById(R.id.pages_panel);
		pagesPanel.setOnClickListener(new PrimaryClickListener(this));
	

		// If initialization throws, the user is sent to TermsActivity. FLAG_ACTIVITY_CLEAR_TOP
		// removes the activities above an existing instance of it, and this activity is finished.
		try {
			bookView.initialize(this, findViewById(R.id.zoomButtonsContainer));
		} catch (Exception ex) {
			ex.printStackTrace();

			Intent intent = new Intent();
			intent.setClass(this, TermsActivity.class);
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		bookView.setElementClickListener(this);
		bookView.resetToDefaultView(getWindowManager().getDefaultDisplay()
				.getWidth());

		((TextView) findViewById(R.id.page_max)).setText(Integer
				.toString(bookView.getLastPage()));

		nextPageView = findViewById(R.id.nextPageView);
		nextPageView.setOnClickListener(this);

		prevPageView = findViewById(R.id.prevPageView);
		prevPageView.setOnClickListener(this);

		// Must run after buttonsPanel, pagesPanel and both page arrows are assigned, because it
		// sets the visibility of all four.
		updateButtonVisibility();

		buildMenu();
		View b = findViewById(R.id.menuButton);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new SecondaryClickListener(this));

		findViewById(R.id.book_menu).setOnClickListener(
				new RefreshClickListener(this));
		// The menu starts hidden. The menu button toggles it and the back key closes it.
		hideBookMenu();
		findViewById(R.id.backButton).setOnClickListener(
				new ReloadClickListener(this));
		
		// Taken from the same getLastPage value that fills the page_max label.
		pageCount = bookView.getLastPage();
		
		BookTools.addVersionLabel(this);	
	}

	/**
	 * Redraws the label from the stored state. onCancelled uses it to restore the text after the
	 * user leaves the page field without jumping.
	 */
	final void refreshPageLabel() {
		setPageLabel(currentPage, rangeMode, rangeEnabled);
	}
	/**
	 * Label rules, traced with pageCount 100. cp 0 with range mode gives "1". cp 4 with range mode
	 * gives "4 - 5", and without it "5". cp 100 gives "100", because 101 exceeds pageCount. With
	 * ranges disabled, cp 0 gives a single space. The state is stored even when the text is not
	 * shown.
	 */
	final void setPageLabel(int cp, boolean rm, boolean re) {
		String label;

		if (!re || cp+1>pageCount) {
			if (cp > 0)
				label = String.format("%d", cp);
			else
				label = " ";
			
		} else if (rm && cp > 0)
			label = String.format("%d - %d", cp, cp+1);
		else if (cp + 1 > 0)
			label = String.format("%d", cp+1);
		else
			label = " ";

		
		// The text is skipped while the user is editing the field, and when it already matches, so
		// no needless change reaches the field.
		if (!pageRangeInput.isFocused() && (!pageRangeInput.getText().toString().equals(label)))
			pageRangeInput.setText(label);
		currentPage = cp;
		rangeMode = rm;
		rangeEnabled = re;
	}

	/**
	 * Assigned in onCreate. Several methods still look the view up again through findViewById.
	 */
	BookView bookView = null;

	/**
	 * Stays null until buildMenu runs, which is why loadNotes checks it before notifying.
	 */
	BaseAdapter menuAdapter = null;

	/**
	 * Root of the notes tree. It is set to null when the note collection fails to load, and left
	 * unchanged when notes are disabled.
	 */
	ChapterNode notesRoot = null;

	/**
	 * Builds the menu in a fixed order, adding optional items according to settings. idxNotes is
	 * the list size right after the notes item is added, so it is 1-based, or 0 when notes are
	 * off. For example, default view, settings, go-to-page and notes give idxNotes 4. The adapter
	 * and the click listener receive the same list and index, so list positions map to item ids.
	 */
	@SuppressWarnings("deprecation")
	private void buildMenu() {
		final Resources r = getResources();
		final ListView l = (ListView) findViewById(R.id.menu_list);
		
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(getString(R.string.menu_item_default_view), R.drawable.ic_menu_view,
				R.id.menuItemDefaultView));		
		items.add(new MenuItem2(getString(R.string.menu_item_settings), R.drawable.ic_menu_preferences,
				R.id.menuItemSettings));
	
		if (SplashActivity.isSettingEnabled("gotopage"))
			items.add(new MenuItem2(getString(R.string.goto_page_menu_option), R.drawable.ic_menu_directions,
					R.id.menuItemGotoPageIndex));
		
		int idxNotes = 0;
		if (SplashActivity.isSettingEnabled("enablenotes")) {
			items.add(new MenuItem2(getString(R.string.menu_item_notes_list), R.drawable.ic_menu_notes,
					R.id.menuItemNotesList));
			idxNotes = items.size();
			// Runs before menuAdapter is replaced. On the first build no adapter is notified;
			// after a configuration change the previous adapter is.
			loadNotes();
		}
		
		if (SplashActivity.isSettingEnabled("saveview"))
			items.add(new MenuItem2(getString(R.string.menu_item_save_page), R.drawable.ic_menu_save,
					R.id.menuItemSavePage));
		
		if (TutorialActivity.hasTutorialAsset(this))
		items.add(new MenuItem2(getString(R.string.menu_item_tutorial_help), R.drawable.ic_menu_help,
				R.id.menuItemTutorial));

		// The contact form item appears only when this setting is present and non-empty.
		String contactFormURL = SplashActivity.getSetting("contactformurl");
		if (contactFormURL!=null && contactFormURL.length()>0)
		items.add(new MenuItem2(getString(R.string.menu_item_contact_form), R.drawable.ic_menu_send,
				R.id.menuItemContactForm));
		
		// The sync item appears when any of the three sources is available. onPrepareOptionsMenu
		// hides its options-menu twin under the negation of this condition.
		if (SplashActivity.isSettingEnabled("boxnetshare")
				|| SplashActivity.isSettingEnabled("dropboxshare")
                || isSyncAvailable())
			items.add(new MenuItem2(getString(R.string.menu_item_synchronize_task_state),
					R.drawable.ic_menu_refresh, R.id.menuItemSynchronizeTaskState));
		
		if (SplashActivity.isSettingEnabled("sendlogmenuoption"))
		items.add(new MenuItem2(getString(R.string.menu_item_send_log), R.drawable.ic_menu_send,
				R.id.menuItemSendLog));
		
		
		
        menuAdapter = new ChapterMenuAdapter(this, items, idxNotes,
                r);		

		l.setAdapter(menuAdapter);
		l.setOnItemClickListener(new MenuItemClickListener(this, idxNotes, items));
				
		// Resources.getDrawable(int) is the deprecated call that the SuppressWarnings on this
		// method covers.
		l.setDivider(r.getDrawable(R.drawable.menu_items_separator));
	}

	/**
	 * Loads this user's notes, drops deleted ones and sorts the rest by book position. It then
	 * groups them into a two-level tree: the root holds chapter nodes, and each chapter node holds
	 * note nodes. Notes with the same parent chapter that arrive in a row share one chapter node.
	 */
	final void loadNotes() {

		if (SplashActivity.isSettingEnabled("enablenotes")) {
			// get notes
			NoteCollection nc = NoteCollection.loadForProduct(this,
					LoginRequest.getUserId(this),
					ProductionBookShelfActivity.getClientLogin(this),
					SplashActivity.defaultColor);
			if (nc!=null) {
				ArrayList<Note> notes = new ArrayList<Note>();
				for (int i =0;i<nc.size();i++)
					if (!((Note) nc.get(i)).isDeleted())
						notes.add((Note) nc.get(i));
				Collections.sort(notes, new BookPositionComparator(this));
				
				final Vector<Chapter> chapters = PageSelectionActivity.getChapterEntries();
				
				notesRoot = new ChapterNode(this);
				notesRoot.children = new ArrayList<ChapterNode>();
				
				// The starting node has the introduction title and no chapter data. Notes whose
				// parent chapter is null therefore match it and are filed under the introduction.
				ChapterNode prevChap = new ChapterNode(this);
				prevChap.title = getString(R.string.introduction);
				for (Note n:notes) {					
					ChapterNode p = new ChapterNode(this);
					
					// If the page id is not a number or the lookup throws, pn stays 0. The note is
					// still listed, titled "s.0 ...".
					int pn = 0;
					try {
						int pId = Integer.parseInt(n.getPageId());
						pn = bookView.getBookModel().findIndexOf(pId);
					}catch (Exception e){}
					
					// For example, a note on page 12 with text "abc" gets the title "s.12 abc".
					p.title = String.format("s.%d %s", pn, n.getText());
					p.note = n;
					
					Chapter parent = null;
					int parentIndex = 0;
                    // There is no break, so the last chapter starting at or before pn wins (c.page
                    // is one before its first page; the help entry is no chapter). Example:
                    // chapters at pages 1, 10 and 25 and a note on page 12 give the second
                    // chapter, titled with 2.
                    for (int i=0;i<chapters.size();i++) {
                        Chapter c = chapters.get(i);
                        if (pn > c.page && c.page != PageSelectionActivity.defaultPageNumber) {
                            parent = c;
                            parentIndex = i+1;    
                        }
                    }
                    
					// A new chapter node is started only when the parent changes. Its title uses
					// the 1-based parentIndex, for example "Chapter 2" where the string reads
					// Chapter.
					if (prevChap.data != parent) {
						prevChap = new ChapterNode(this);
						prevChap.data = parent;
						prevChap.title = String.format("%s %d", this.getString(R.string.chapter), parentIndex);
					}
					
					prevChap.children.add(p);
					
					// A chapter node joins the root when it gets its first note, so nodes without
					// notes, including the introduction node, never appear.
					if (prevChap.children.size() == 1)
						notesRoot.children.add(prevChap);
				}
			} else {
				notesRoot = null;
			}
			
			// notifyDataSetChanged makes the list re-read the rebuilt notesRoot.
			if (menuAdapter!=null)
				menuAdapter.notifyDataSetChanged();
		}
	}

	final void hideBookMenu() {
		findViewById(R.id.book_menu).setVisibility(View.GONE);
	}

	// The menu button shows the book menu, or hides it when it is already shown.
	final void handleSecondaryClick() {
		View bookMenu = findViewById(R.id.book_menu);
		bookMenu.setVisibility(bookMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Reports this screen under the name "Book" on every start.
		AppUtils.sendScreenName("Book");

		if (SplashActivity.isSettingEnabled("enablenotes")) {

			// The sync object and its listeners are set up once per activity instance, but connect
			// is called on every start.
			if (stateSync == null) {
				stateSync = new WebSocketSync();
				stateSync.setNotesListener(new NotesSyncListener(this));
				stateSync.setErrorListener(new SyncErrorToastListener(this));
				((BookView) findViewById(R.id.bookView))
						.setNoteStore(stateSync);
			}

			stateSync.connect(this);

			// Listens for Wi-Fi state and connectivity changes while started. The matching
			// unregisterReceiver is in onStop.
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
		}
	}

	/**
	 * Created with the activity, so the same receiver instance is registered and unregistered each
	 * time.
	 */
	BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	@Override
	public void onStop() {
		super.onStop();
		if (SplashActivity.isSettingEnabled("enablenotes")) {
			if (stateSync != null) {
				unregisterReceiver(connectivityReceiver);
				stateSync.disconnect();
			}
		}
	}

	/**
	 * Replaces the book menu's child views with a fresh inflation, then rebuilds and rebinds the
	 * list found inside them. Any exception is printed and the remaining steps are skipped.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		AppUtils.logDebug("MBookActivity onConfigurationChanged");
		try {

			super.onConfigurationChanged(newConfig);

			ViewGroup bm = (ViewGroup) findViewById(R.id.book_menu);
			bm.removeAllViews();
			this.getLayoutInflater().inflate(R.layout.book_menu, bm, true);
			buildMenu();
			((BookView) findViewById(R.id.bookView))
					.resetToDefaultView(getWindowManager().getDefaultDisplay()
							.getWidth());
			// Only present after a _richText tap started audio.
			if (richTextPlayer != null)
				richTextPlayer.resetPosition();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AppUtils.logDebug("MBookActivity onConfigurationChanged end");

	}

	/**
	 * Page still to open once the window is attached, or -1000 when none.
	 */
	private int pendingPage = -1000;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (pendingPage != -1000) {
			AppUtils.logDebug("MBookActivity: onAttachedToWindow(): "
					+ pendingPage);
			((BookView) findViewById(R.id.bookView)).jumpToPage(pendingPage);
			// Reset after use, so a later reattach does not jump again.
			pendingPage = -1000;
		}
	}

	public void onDestroy() {
		super.onDestroy();

		((BookView) findViewById(R.id.bookView)).finalize();
		System.gc();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Mirrors the settings checks in buildMenu for the options menu. The go-to-page and notes-list
	 * entries are always hidden here. Each findItem result is null-checked because the inflated
	 * menu may lack the item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!SplashActivity.isSettingEnabled("sendlogmenuoption")) {
			MenuItem sln = menu.findItem(R.id.menuItemSendLog);
			if (sln != null)
				sln.setVisible(false);
		}
		if (!SplashActivity.isSettingEnabled("gotopage")) {
			MenuItem sln = menu.findItem(R.id.menuItemGotoPageIndex);
			if (sln != null)
				sln.setVisible(false);
		}
		if (!SplashActivity.isSettingEnabled("saveview")) {
			MenuItem mi = menu.findItem(R.id.menuItemSavePage);
			if (mi != null)
				mi.setVisible(false);
		}
		MenuItem mi = menu.findItem(R.id.menuItemGoToPage);
		if (mi != null)
			mi.setVisible(false);
		
		mi = menu.findItem(R.id.menuItemNotesList);
		if (mi != null)
			mi.setVisible(false);
		
		if (!TutorialActivity.hasTutorialAsset(this)) {
			mi = menu.findItem(R.id.menuItemTutorial);
			if (mi != null)
				mi.setVisible(false);
		}
		
		if (!SplashActivity.isSettingEnabled("boxnetshare")
				&& !SplashActivity.isSettingEnabled("dropboxshare")
                && !isSyncAvailable()) {
			mi = menu.findItem(R.id.menuItemSynchronizeTaskState);
			if (mi != null)
				mi.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * True only when a client login exists and the customstateserver setting is on.
     */
    private boolean isSyncAvailable() {
        return ProductionBookShelfActivity.getClientLogin(this) != null
                && SplashActivity.isSettingEnabled("customstateserver");
    }

	/**
	 * Shared dispatcher for options-menu items and list or dialog item ids. Ids not matched here,
	 * such as menuItemCancel, do nothing.
	 */
	final void handleMenuAction(int itemId) {

		switch (itemId) {
		case R.id.menuItemDropbox:
			// Only begins the Dropbox flow. onResume completes the authentication.
			dropboxHelper = new DropboxManager(this);
			break;
		case R.id.menuItemBoxNet:
			Intent intent = new Intent(this, BoxAuthentication.class);
			intent.putExtra("API_KEY", "YOUR_BOX_API_KEY");
			// Request code 100 is matched in onActivityResult, which reads the AUTH_TOKEN extra on
			// success.
			startActivityForResult(intent, 100);
			break;
        case R.id.send_state_to_custom_server:
            // The boolean chooses direction: true for the send-state item, false for the get-state
            // item below.
            new BookSyncTask(this, ProductionBookShelfActivity.getClientLogin(this), true, handler);
            break;
        case R.id.get_state_from_custom_server:
            new BookSyncTask(this, ProductionBookShelfActivity.getClientLogin(this), false, handler);
            break;
        case R.id.menuItemDefaultView:
			((BookView) findViewById(R.id.bookView)).resetToDefaultView(getWindowManager().getDefaultDisplay().getWidth());
			break;
		case R.id.menuItemSettings:
			// Request code 0 makes onActivityResult rebuild the zoom controls and reset the view
			// after settings may have changed.
			startActivityForResult(new Intent(this, Settings.class), 0);
			break;
		case R.id.menuItemGoToPage:
			openPageSelection();
			break;
		case R.id.menuItemGotoPageIndex:
			focusPageRange();
			break;
		case R.id.menuItemSavePage:
			((BookView) findViewById(R.id.bookView)).savePageImages();
			break;
		case R.id.menuItemTutorial:
			startActivity(new Intent(getApplicationContext(),
					TutorialActivity.class));
			overridePendingTransition(0, 0);
			break;
		case R.id.menuItemContactForm:
			// Without a network the form is not opened, and only the wait indicator is hidden.
			if (WebServiceRequest.isNetworkAvailable(this))
			{
				startActivity(new Intent(getApplicationContext(),
						ContactFormActivity.class));
				overridePendingTransition(0, 0);
			}
			else
			{
				AbstractLoginActivity.hideWaitSafely(this, null, false);
			}
			
			break;
		case R.id.menuItemSynchronizeTaskState:
			long connectionType = NetworkTypes.getNetworkInfoCode(this);
			AppUtils.logDebug("connectionType:"
					+ connectionType);
			// 0 means no network connection
			if (connectionType != 0L) {
                ListDialogBuilder b;
                // The custom state server takes precedence. When it is enabled, the Dropbox and
                // Box choices are not offered. In either dialog, cancel is always the last item.
                if (SplashActivity.isSettingEnabled("customstateserver")) {
                    b = new ListDialogBuilder(this, 1111);
                    b.addItem(getResources(), getString(R.string.send_state_to_custom_server), -1,
                            R.id.send_state_to_custom_server);
                    b.addItem(getResources(), getString(R.string.get_state_from_custom_server), -1,
                            R.id.get_state_from_custom_server);
                    b.addItem(getResources(), getString(R.string.cancel),
                            R.drawable.ic_menu_close_clear_cancel, R.id.menuItemCancel);
                    b.setListener(new ChapterIndexListener(this));
                    b.createDialog(getString(R.string.menu_item_synchronize_task_state)).show();
                } else {
                    b = new ListDialogBuilder(this, 1111);
				if (SplashActivity.isSettingEnabled("dropboxshare"))
					b.addItem(
							getResources(),
							getString(R.string.dropbox),
							R.drawable.dropbox_logo,
							R.id.menuItemDropbox);
				if (SplashActivity.isSettingEnabled("boxnetshare"))
					b.addItem(
							getResources(),
							getString(R.string.box_net),
							R.drawable.box_logo,
							R.id.menuItemBoxNet);
				b.addItem(getResources(), getString(R.string.cancel),
						R.drawable.ic_menu_close_clear_cancel,
						R.id.menuItemCancel);
				// Set the listener
				b.setListener(new MenuIndexListener(this));
				// Build the dialog
				b.createDialog(getString(R.string.share_task_state_dialog_title)).show();
                }
			}
			else
			{
				AbstractLoginActivity.hideWaitSafely(this, null, false);
				
			}
			break;
		case R.id.menuItemSendLog:
			startActivity(new Intent(this, SendLogActivity.class));
			break;
		}
	}

	/**
	 * Runs the shared dispatcher, then still returns the superclass result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		handleMenuAction(item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	protected void onResume() {
		super.onResume();

		// dropboxHelper is set only by the Dropbox action; the resume after its sign-in completes
		// the authentication, once.
		if (dropboxHelper != null)
			dropboxHelper.completeAuthentication(this);
		// Cleared whether or not it was used, so a later resume cannot repeat the completion.
		dropboxHelper = null;
	}

	/**
	 * Opens page selection with the current visual page and finishes this activity. The back key
	 * also uses this path. Exceptions are printed and the book stays open.
	 */
	final void openPageSelection() {
		try {
			BookView bookView = (BookView) findViewById(R.id.bookView);

			Intent intent = new Intent();
			intent.setClass(this, PageSelectionActivity.class);
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page_number",
					bookView.getVisualPageNumber(false));

			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			BookView bookView = (BookView) findViewById(R.id.bookView);
			bookView.setupZoomControls(findViewById(R.id.zoomButtonsContainer));
			bookView.resetToDefaultView(getWindowManager().getDefaultDisplay()
					.getWidth());
		}

		else if (requestCode == 100) {
			// Box authentication: 1 = success, 2 = failure
			if (resultCode == 1) {
				// The token is saved under AUTH_TOKEN in the "prefs" preferences with a
				// synchronous commit before BoxSync is created.
				SharedPreferences settings = getSharedPreferences("prefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AUTH_TOKEN", data.getStringExtra("AUTH_TOKEN"));
				editor.commit();
				new BoxSync(this);
			} else if (resultCode == 2) {
				Toast.makeText(
						this.getApplicationContext(),
						getString(R.string.box_net_unable_to_log_in),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds parallel path and title lists in content order, so IMAGE_START_INDEX selects the same
	 * entry in both.
	 */
	void openImageViewer(List<BookMetadata> content, int startImage) {

		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < content.size(); i++) {
			BookMetadata m = content.get(i);
			paths.add(m.getPath());
			titles.add(m.getTitle());
		}

		Intent intent = new Intent();
		intent.setClass(MBookActivity.this,
				ImageActivity.class);

		intent.putExtra("IMAGE_URL_LIST", paths);
		intent.putExtra("IMAGE_TITLE_LIST", titles);
		intent.putExtra("IMAGE_START_INDEX", startImage);

		this.startActivity(intent);
	}

	/**
	 * Holds the titles of the most recent multi-image tap.
	 */
	private CharSequence[] photoTitles = null;

	/**
	 * Dispatches on the page element type. v is the index of the tapped entry within the content
	 * list: _link and _plink use it to pick an entry, and _zoom uses it as the start image.
	 */
	@Override
	public final void onPageSelected(PageData page, int v) {
		Log.w(this.toString(), "DO ACTION!");
		final String action = page.getType();
		final List<BookMetadata> content = page.getContentList();

		if (action.equals("_image") || action.equals("_tutti")) {
			// Several images open a chooser dialog, one opens the viewer directly, and an empty
			// list does nothing.
			if (content.size() > 1) {
				ArrayList<String> arrayList_photo_titles = new ArrayList<String>();
				for (int i = 0; i < content.size(); i++) {
					arrayList_photo_titles.add(content.get(i).getTitle());
				}
				photoTitles = new CharSequence[arrayList_photo_titles.size()];
				photoTitles = (CharSequence[]) arrayList_photo_titles
						.toArray(photoTitles);
	
				new AlertDialog.Builder(this)
						.setTitle("Photo")
						.setItems(photoTitles,
								new ListDialogClickListener2(this, content))
						.show();
	
			} else if (content.size() == 1) {
				openImageViewer(content, 0);
			}
		} else if (action.equals("_link")) {
			// An index past the end of the list is ignored.
			if (content.size() > v) {
				String url_or_page_id = content.get(v).getPath();
				if (url_or_page_id.startsWith("to_url:")) {
					// OPENING URL
					String url = url_or_page_id.replace("to_url:", "");
					// add protocol if it is missing
					if (!url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;
					// open url in an external web browser
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else if (url_or_page_id.startsWith("to_page_id:")) {
					// OPENING PAGE
					String id_string = url_or_page_id.replace("to_page_id:", "");
					int page_id = Integer.parseInt(id_string);
					// Falls back to page 1 when no entry matches. With no break, the last matching
					// entry wins; for example, two entries numbered 5 at indices 9 and 12 give 12.
					int real_page_index = 1;
					for (PageNumber pn : (Vector<PageNumber>) PageSelectionActivity.getPageEntries()) {
						if (pn.parseNumber() == page_id) {
							real_page_index = pn.index;
						}
					}
					BookView bookView = (BookView) findViewById(R.id.bookView);
					bookView.resetToDefaultView(((WindowManager) getSystemService("window")).getDefaultDisplay().getWidth());
					bookView.jumpToPage(real_page_index);
				}
			}
		} else if (action.equals("_plink")) {
			// Same page-id jump as in _link. Entries that are not page ids are ignored here.
			if (content.size() > v) {
				String url_or_page_id = content.get(v).getPath();
				if (url_or_page_id.startsWith("to_page_id:")) {
					// OPENING PAGE
					String id_string = url_or_page_id.replace("to_page_id:", "");
					int page_id = Integer.parseInt(id_string);
					int real_page_index = 1;
					for (PageNumber pn : (Vector<PageNumber>) PageSelectionActivity.getPageEntries()) {
						if (pn.parseNumber() == page_id) {
							real_page_index = pn.index;
						}
					}
					BookView bookView = (BookView) findViewById(R.id.bookView);
					bookView.resetToDefaultView(((WindowManager) getSystemService("window")).getDefaultDisplay().getWidth());
					bookView.jumpToPage(real_page_index);
				}
			}

		} else if (action.equals("_itask")) {
			// nothing to do for interactive tasks here
		} else if (action.equals("_zoom")) {
			if (content.size() > 1) {
				ArrayList<String> arrayList_photo_titles = new ArrayList<String>();
				for (int i = 0; i < content.size(); i++) {
					arrayList_photo_titles.add(content.get(i).getTitle());
				}
				photoTitles = new CharSequence[arrayList_photo_titles.size()];
				photoTitles = (CharSequence[]) arrayList_photo_titles
						.toArray(photoTitles);

				// With several images the viewer opens at the tapped index v; with one it opens at
				// 0.
				openImageViewer(content, v);

			} else if (content.size() == 1) {
				openImageViewer(content, 0);
			}
		} else if (action.equals("_movie")) {
			if (content.size() > 0) {
				BookMetadata m = content.get(0);

				Intent intent = new Intent();
				intent.setClass(MBookActivity.this, VideoPlayer.class);
				// Slashes in the path become underscores, so "media/clip.mp4" is passed as
				// "media_clip.mp4".
				intent.putExtra("VIDEO_URL", m.getPath().replaceAll("/", "_"));
				intent.putExtra("IS_VIDEO", true);

				// closeOnFinish defaults to true when the attribute is absent. When present, it is
				// true only for the exact text "true".
				intent.putExtra(
						"closeOnFinish",
						m.getAttribute("closeOnFinish") != null ? "true".equals(m
								.getAttribute("closeOnFinish")) : true);
				startActivity(intent);
			} else {
				AppUtils.logDebug("OnPageActivityClicked _movie, no content!");
			}
		} else if (action.equals("_richText")) {
			System.out.println("_richText " + content.size());
			// Tapping the path that is already playing leaves it running. Any other tap stops the
			// previous player before a new controller is made, so at most one plays; onPause also
			// stops it.
			if (content.size() > 0 && content.get(0) instanceof SoundController) {
				try {
					System.out.println("_richText A");
					SoundController m = (SoundController) content.get(0);
					System.out.println("_richText B");
					if (richTextPlayer != null
							&& richTextPlayer.isPathPlaying(m.getPath())) {
						System.out.println("_richText C");
					} else {
						// stop previous player
						if (richTextPlayer != null) {
							System.out.println("_richText D");
							richTextPlayer.stopPlayback();
							richTextPlayer = null;
						}
						System.out.println("_richText E");
						// create new audio player
						richTextPlayer = new AudioPlayerController(this, m.getPath(), handler,
								findViewById(R.id.player), m.autoplay);
						System.out.println("_richText F");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (action.equals("_audio")) {
			// Same launch as _movie but with IS_VIDEO false and no closeOnFinish extra.
			if (content.size() > 0) {
				BookMetadata m = content.get(0);

				Intent intent = new Intent();
				intent.setClass(MBookActivity.this, VideoPlayer.class);
				intent.putExtra("VIDEO_URL", m.getPath().replaceAll("/", "_"));
				intent.putExtra("IS_VIDEO", false);

				startActivity(intent);
			} else {
				AppUtils.logDebug("OnPageActivityClicked _audio, no content!");
			}
		}
else if (action.equals("_flash"))
{
	System.out.println("Activity _flash list size "+content.size());
	// A SchematMap element is passed to SchematMapsActivity as a byte array extra. Failures are
	// printed.
	if (content.size()>0 && content.get(0) instanceof SchematMap) {
						SchematMap data;

						try {
							data = (SchematMap) content.get(0);
														
							Intent intent = new Intent(this, SchematMapsActivity.class);
							intent.putExtra("SCHEMAT_MAPS_DATA", data.toByteArray());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
			
	}
	else
	{
		System.out.println("Activity _flash schematMaps? "+action);
		if (action.equals("schematMaps")) {

	        	SchematMap data;
	
					try {
						data = (SchematMap) content.get(0);
						Intent intent = new Intent(this, SchematMapsActivity.class);
						intent.getExtras().putByteArray("SCHEMAT_MAPS_DATA", data.toByteArray());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
		else
		{
					System.out.println("Activity _flash else task? "+action);
                    for (int i = 0; i < content.size(); i++) {
                        System.out.println("Activity _flash else task? item " + content.get(i).getPath());
                    }

            	// defaultTask is the first entry's path, or the empty string when there is no
            	// content.
            	String defaultTask = "";
            	if (content.size()>0)
            		defaultTask = content.get(0).getPath();
            	
            	Vector<String> tasks = new Vector<String>();
            	// Chapter grouping starts with just defaultTask, then replaces the list with the
            	// chapter path list that contains it. The break leaves only the inner loop, so the
            	// last containing group wins.
            	if (SplashActivity.isChapterGrouping())
            	{       		
            		tasks.add(defaultTask);
            		
                	Vector<Vector<String>> chapterTasks = PageSelectionActivity.getChapterPaths();
                	for (int g=0;g<chapterTasks.size();g++)
                	{
                		for (int i=0;i<chapterTasks.elementAt(g).size();i++)
                		{
                			if (chapterTasks.elementAt(g).elementAt(i).compareTo(defaultTask)==0)
                			{
                				tasks = chapterTasks.elementAt(g);
                				break;
                			}
                		}                		
                	}
            	}
            	else if (SplashActivity.isActivityGrouping())
            	{
                	// Activity grouping collects every content path in order, so list positions
                	// match the dialog item ids below.
                	for (int i=0;i<content.size();i++)
                	{

                        System.out.println("Activity _flash else task? item "+content.get(i).getPath());
                		tasks.add(content.get(i).getPath());
                	}
            	}
            	else
            		throw new RuntimeException("Unknown task grouping type!");
            	
            	final String selectedTask = defaultTask;
            	
            	
    			Intent intent = new Intent();
    			intent.setClass(MBookActivity.this, NativeInteractionActivity.class);      			
    			
            	// With several activity-grouped entries, a dialog lists them by title, using item
            	// ids 0 to n-1 and a final cancel. The prepared but unstarted intent and the task
            	// list go to IntentLaunchListener. With zero activity-grouped entries neither
            	// branch runs and nothing starts.
            	if (SplashActivity.isActivityGrouping() && content.size()>1)
            	{
            		final ListDialogBuilder b = new ListDialogBuilder(
    						this, 11114);
                    for (int i = 0; i < content.size(); i++) {
                		b.addItem(
                				getResources(),
                				content.get(i).getTitle(),
                				-1,
                				i);
                    }
            		
            		b.addItem(getResources(), getString(R.string.cancel),
    						R.drawable.ic_menu_close_clear_cancel,
    						R.id.menuItemCancel);
            	
            
            		b.setListener(new IntentLaunchListener(this, tasks, intent));
        			
                    b.createDialog(getString(R.string.choose_task)).show();
            	}
            	else if (SplashActivity.isChapterGrouping() || content.size()==1)
            	{
                	// For a single activity-grouped entry the index is 0. Under chapter grouping
                	// it is defaultTask's position in its chapter list. Both static fields are set
                	// before startActivity.
                	NativeInteractionActivity.currentTaskIndex = tasks.indexOf(selectedTask);
                	NativeInteractionActivity.tasks = tasks;
                	startActivity(intent);
            	}
		}
	}
}

	}

	/**
	 * When the page field has focus, this clears it, toggles the soft keyboard and restores the
	 * label the typing replaced. Otherwise it shows or hides the panels.
	 */
	@Override
	public final void onCancelled() {
		if (pageRangeInput.isFocused()) {
			pageRangeInput.clearFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.toggleSoftInputFromWindow(pageRangeInput.getApplicationWindowToken(),
						InputMethodManager.SHOW_IMPLICIT, 0);
			refreshPageLabel();
		} else {
			AppUtils.logDebug("Toggle buttons");
			buttonsVisible = !buttonsVisible;
			updateButtonVisibility();
		}
	}

	/**
	 * Both panels follow buttonsVisible. The page arrows also require the enablepagebuttons
	 * setting.
	 */
	private void updateButtonVisibility() {
		buttonsPanel.setVisibility(buttonsVisible ? View.VISIBLE
				: View.GONE);
		pagesPanel.setVisibility(buttonsVisible ? View.VISIBLE
				: View.GONE);

		boolean pbe = SplashActivity.isSettingEnabled("enablepagebuttons");
		prevPageView.setVisibility(buttonsVisible && pbe ? View.VISIBLE
				: View.GONE);
		nextPageView.setVisibility(buttonsVisible && pbe ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == nextPageView)
			((BookView) findViewById(R.id.bookView)).jumpToNextPage();
		else if (v == prevPageView)
			((BookView) findViewById(R.id.bookView)).jumpToPreviousPage();
	}

	/**
	 * The back key closes the book menu if it is open, and otherwise leaves for page selection. It
	 * is always reported as handled. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.book_menu).getVisibility() == View.VISIBLE)
				hideBookMenu();

			else
				openPageSelection();

			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	/**
	 * Focusing the field triggers the SearchFocusChangeListener installed in onCreate.
	 */
	final void focusPageRange() {
		pageRangeInput.requestFocus();
	}

	AudioPlayerController richTextPlayer;

	/**
	 * Stops audio before the superclass pause. Errors while stopping are printed and do not block
	 * the pause.
	 */
	@Override
	protected void onPause() {
		try {
			if (richTextPlayer != null) {
				richTextPlayer.stopPlayback();
				richTextPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * showWait and hideWait only toggle the wait overlay view.
	 */
	@Override
	public final void showWait() {
		findViewById(R.id.wait).setVisibility(View.VISIBLE);

	}
	@Override
	public final void hideWait() {
		findViewById(R.id.wait).setVisibility(View.GONE);
	}

	/**
	 * Clears the sticky notes drawn on the changed page, then rebuilds the notes tree from
	 * storage.
	 */
	@Override
	public final void onNotesChanged(int page) {
		this.bookView.removeStickyNotesForPage(page);
		loadNotes();
	}
}
