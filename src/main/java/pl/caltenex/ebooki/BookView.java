/*
 * Displays a book as a zoomable two-page spread, with panning, swipe page turns, highlighted
 * touchable frames and draggable sticky notes. initialize loads the book content and measures a
 * page bitmap to fill the shared DisplayConfig sizes. onDraw then places every page, frame and
 * note from the same zoom, offsetX/offsetY and swipeOffsetX state that onTouch, onZoom and
 * jumpToPage change. Page bitmaps live in a small synchronized cache that loadBitmap2 and
 * cacheBitmap2 fill and getBitmap2 reads, and a background thread running a PageRenderTask starts
 * at the end of initialize. initialize must run before the view draws or gets touches, because
 * those paths use the book model, detectors and paints it creates.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ZoomButtonsController;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.WebSocketSync;
import pl.caltenex.ebooki.login.ActivityWithHideWait;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.NotesChangedListener;
import pl.caltenex.ebooki.task.StickyNoteDialog;
import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Page numbers here are the book model's own numbers: bookModel.getWidth() serves as the first
 * page and getHeight() as the last, and every wrap-around or clamp below uses that pair.
 */
public class BookView extends View implements View.OnTouchListener, ZoomButtonsController.OnZoomListener {
	
	/**
	 * Static, so the page survives a new BookView being built; -1000 means no page has been chosen
	 * yet, and initialize then replaces it with the first page.
	 */
	public static int currentPage = -1000;
	/**
	 * Touchable elements of the left and right page of the spread, loaded by
	 * BookTools.loadActivities from the page title; onDraw outlines their frames and onTouch
	 * hit-tests the selected one.
	 */
	List leftPageElements = null;
	List rightPageElements = null;
	/**
	 * Sticky notes cached per page index and filled lazily by getStickyNotesForPage; removing an
	 * entry makes the next draw load that page's notes again.
	 */
	private PageMap stickyNotesByPage = new PageMap();
	
	Handler handler = new Handler();
	int viewWidth;
	private int viewHeight;
	/**
	 * Zoom bounds for onZoom and updateZoomControls; initialize resets maxZoom per display mode,
	 * and onDraw raises minZoom to the fit-to-screen zoom once the default view is applied.
	 */
	private double defaultZoom = 0.1f;
	double maxZoom = 1.5f;
	private double minZoom = 0.1f;
	
	/**
	 * zoom scales the DisplayConfig spread size to screen pixels, and offsetX/offsetY are the
	 * screen position of the spread's top-left corner.
	 */
	float zoom = (float)defaultZoom;
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	boolean swipeActive;
	
	/**
	 * Extra horizontal shift while a swipe is in progress; every drawn x adds it, and ACTION_UP
	 * either turns the page or drops it back to 0.
	 */
	float swipeOffsetX = 0.0f;
	float swipeOffsetY = 0.0f;
	boolean scrollPending = false;
	
	private boolean highlightsEnabled = true;
	/**
	 * Read once when the view is built, so a change to the "enablenotes" setting only takes effect
	 * for a new view.
	 */
	boolean notesEnabled = SplashActivity.isSettingEnabled("enablenotes");
	
	/**
	 * Converts frame coordinates of touchable elements into bitmap pixels; initialize sets it to
	 * page bitmap width divided by page count, e.g. 800 / 100 = 8.
	 */
	float interactionFactor = 1.0f;
	
	
	/**
	 * Origin of the current gesture; note drags subtract it from the pointer position to get the
	 * move delta.
	 */
	float touchStartX;
	float touchStartY;
	
	
	
	BookContent bookModel = null;
	
	/**
	 * Bitmap cache keyed by page number, kept in insertion order; a null value marks a page that
	 * getBitmap2 was asked for but has no bitmap for yet.
	 */
	Map loadedBitmaps = Collections.synchronizedMap(new LinkedHashMap());
	/**
	 * Page numbers from least to most recently used; cacheBitmap2 evicts from the front to keep at
	 * most six cached bitmaps.
	 */
	private List bitmapAccessOrder = Collections.synchronizedList(new LinkedList());
	
	ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	
	FlipAnimation pageAnimator = null;
	
	private Paint imagePaint;
	private Paint highlightPaint;
	private Paint dividerPaint;
	/**
	 * Default frame outline colour, overridden by the first token of the "interactionframedef"
	 * setting when that parses.
	 */
	private int highlightColor = 0xffe1e1e1;
	
	/**
	 * Frame index inside selectedElement's frame list; with rightPageSelected it decides which
	 * on-screen rectangle ACTION_UP tests before reporting a click.
	 */
	int selectedElementIndex = 0;
	PageData selectedElement = null;
	boolean rightPageSelected = false;
	
	ActivityWithHideWait hostActivity = null;
	private PageListener elementClickListener = null;
	
	private boolean zoomInitialized = false;
	
	Context context = null;
	ZoomButtonsController zoomControls = null;
	/**
	 * Note under the current gesture; ACTION_UP either deletes it on the recycle bin, moves it, or
	 * opens its dialog, and then clears it.
	 */
	StickyButton selectedNote;
	StickyNoteDialog noteDialog;

	
    /**
     * recycleBinHint and recycleBinActive are decoded only when notes are enabled;
     * currentBinBitmap chooses which one onDraw shows, and null hides the bin.
     */
    private Bitmap recycleBinHint;
    private Bitmap recycleBinActive;
    private Bitmap currentBinBitmap;

	WebSocketSync noteStore;




	/**
	 * Starts as a no-op listener so notifyPageEdges can call it before setInteractionListener
	 * runs.
	 */
	BookViewListener interactionListener = new NoOpBookViewListener(this);
	
	public final void setInteractionListener(final BookViewListener interactionListener) {
		this.interactionListener = interactionListener;
	}


	private Thread workerThread;


	/**
	 * Only stored and reported by the setter and getter shown here.
	 */
	private boolean bitmapCachingEnabled;
	/**
	 * Pixel margins of the recycle bin from the right and top edges, used alike for drawing it and
	 * for hit-testing drops on it.
	 */
	private int binMarginRight = 50;
	private int binMarginTop = 50;
	
	public BookView(final Context context) {
		super(context);
	}

	public BookView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BookView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// Screen position of a sticky note given in page-relative coordinates
	PointF getNoteScreenPosition(final float posX, final float posY, final int pageOffset) {
		// Same placement as the note drawing in onDraw: posX is a fraction of one page width (half
		// the spread), posY a fraction of the height, and pageOffset 1 moves to the right page.
		// With maxWidth 2000, zoom 0.5, posX 0.5, pageOffset 1 and zero offsets, x = 250 + 500 =
		// 750.
		return new PointF(DisplayConfig.maxWidth * posX * zoom / 2.0f + offsetX + swipeOffsetX + DisplayConfig.maxWidth * pageOffset * zoom / 2.0f,
				DisplayConfig.maxHeight * posY * zoom + offsetY);
	}

	void showMessage(final String message) {
		// Posts to the handler created with the view, so the toast task runs on that thread and
		// not on the caller's.
		handler.post(new ToastMessageTask(this, message));
	}
	
	public final void setHostActivity(final ActivityWithHideWait hostActivity) {
		this.hostActivity = hostActivity;
	}


	NotesChangedListener taskListener;
	public final void setTaskListener(NotesChangedListener taskListener){
		this.taskListener = taskListener;
	}
	
	/**
	 * Builds all drawing and touch state; onDraw and onTouch rely on bookModel, the detectors and
	 * the paints set here.
	 */
	public final void initialize(final Context context, final View parentView ) {
		this.context = context;

		setBackgroundColor(SplashActivity.getBackgroundColor());

        if (notesEnabled) {
       	    recycleBinHint = BitmapFactory.decodeResource(context.getResources(), R.drawable.recycle_bin_hint);
       	    recycleBinActive = BitmapFactory.decodeResource(context.getResources(), R.drawable.recycle_bin_active);
        }

		// The maxZoom and minZoom are required to be display specific
		maxZoom = DisplayConfig.enabled ? 1.5D : 3D;
		minZoom = 0.1f;

		// Load the correct book content
		bookModel = BookTools.loadBookContent();

		// Jump to the correct starting page.
		if (currentPage == -1000) {
			currentPage = bookModel.getWidth();
			AppUtils.logDebug("BookView: init: pageNumber:"+"-1000, "+currentPage);
		}
        AppUtils.logDebug("BookView: init: maxZoom:"+ maxZoom +" minZoom:"+minZoom+" pageNumber:"+currentPage);

        // Runs before DisplayConfig sizes are set below, so the listener sees edge flags from
        // whatever sizes are current.
        notifyPageEdges();
		// Load the initial image
		Bitmap bitmap = loadBitmap2(currentPage);
		// Falls back to the following page's bitmap just to measure page size when the current
		// page has none.
		Bitmap bitmap2 = bitmap != null ? bitmap : loadBitmap2(currentPage+1);
		AppUtils.logDebug("BookView: init: bitmap:"+bitmap);

		// Set default image constants for consistent math from now on...
		if(bitmap2 != null)   {
			// The spread is two pages side by side, so its width is twice one page: a 600x800 page
			// gives maxWidth 1200, maxHeight 800 and scale 1.5.
			DisplayConfig.maxWidth = bitmap2.getWidth()*2;
			DisplayConfig.maxHeight = bitmap2.getHeight();
			
			DisplayConfig.scale = ((double)DisplayConfig.maxWidth)/((double)DisplayConfig.maxHeight);
			interactionFactor = ((float)bitmap2.getWidth())/bookModel.getPageCount();
			AppUtils.logDebug("BookView: init: Constants.IMAGE_WIDTH:"+DisplayConfig.maxWidth+" Constants.IMAGE_HEIGHT:"+DisplayConfig.maxHeight+" Constants.IMAGE_FACTOR:"+DisplayConfig.scale+"  interactionsFactor:"+interactionFactor);
		}

		// A 1x1 ARGB bitmap stands in when the current page has no image, so the cache holds a
		// real bitmap for it.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
		}
		// Same monitor as the synchronized getBitmap2 and cacheBitmap2, so the map and access list
		// change together.
		synchronized (this) {
		    loadedBitmaps.put(currentPage, bitmap);
		    bitmapAccessOrder.add(currentPage);
		}

		// Registers the current page and its neighbours in the cache before the first draw.
		preloadBitmaps();

		// Load all pages with touchable elements
		leftPageElements = BookTools.loadActivities(getPageFileName(currentPage));
		rightPageElements = BookTools.loadActivities(getPageFileName(currentPage + 1));

		zoomInitialized = false;


		// Register and setup touch listening
		scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this));
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new BookGestureListener(this));
		setOnTouchListener(this);

		// Prepare drawing brushes
		imagePaint = new Paint();
		imagePaint.setFilterBitmap( true );
		imagePaint.setAntiAlias( true );
		
		// The setting holds a colour token, optionally followed by a space and a stroke width;
		// from "... 2,5px" the width is stripped to "2,5", then "2.5", giving 2.5f.
		String themeColor = SplashActivity.getSetting("interactionframedef");
		float strokeWidth = 3;
		// Any parse failure keeps stroke width 3, while a colour that already parsed stays in
		// highlightColor.
		try  {
			if (themeColor != null && themeColor.length() > 0) {
				String themeStrokeWidth = String.valueOf(strokeWidth);
				if(themeColor.contains(" "))
				{
					String[] colorArray = themeColor.split(" ");
					if(colorArray.length > 0)
						themeColor = colorArray[0];
					if(colorArray.length > 1)
					{
						themeStrokeWidth = colorArray[1].replaceAll("[^0-9\\.\\,]", ""); // Leave only numbers
						themeStrokeWidth = themeStrokeWidth.replaceAll(",", "."); //if user used comma as a decimal point, replace it with dot. 
					}
				}
				highlightColor = AppUtils.parseColor(themeColor);
				strokeWidth = Float.parseFloat(themeStrokeWidth);
			} 
		}
		catch(Exception anyException)
		{
			// keep the default stroke width
		}
		
		// One shared stroke paint; getElementPaint recolours it for every frame before it is
		// drawn.
		highlightPaint = new Paint();
		highlightPaint.setColor(highlightColor);
		highlightPaint.setAntiAlias( true );
		highlightPaint.setStrokeWidth(strokeWidth);
		highlightPaint.setStyle(Paint.Style.STROKE);
		
		dividerPaint = new Paint();
		dividerPaint.setColor(0xffe1e1e1);
		dividerPaint.setAntiAlias( true );
		dividerPaint.setStrokeWidth(3);


		// Setup zoom controls
		setupZoomControls(parentView);

		// The thread starts last, after every field above has been set.
		workerThread = new Thread(new PageRenderTask(this));

		setBitmapCachingEnabled(true);
		workerThread.start();
	}

	/**
	 * Both flags test where the seam between the two pages lies on screen. With maxWidth 2000,
	 * zoom 0.5 and viewWidth 600, offsetX 0 puts the seam at 500, so firstPage and lastPage are
	 * both true; offsetX -600 puts it at -100, so only lastPage is true.
	 */
	private void notifyPageEdges() {
		final boolean firstPage = (offsetX + ((DisplayConfig.maxWidth * zoom) / 2) > 0);
		final boolean lastPage = (offsetX + ((DisplayConfig.maxWidth * zoom) / 2) < viewWidth);

		interactionListener.onPageChanged(currentPage, firstPage, lastPage);
	}

	public final void setNoteStore(WebSocketSync noteStore){
		this.noteStore = noteStore;
	}

	/**
	 * Each id is parsed as a number, mapped to a page index by bookModel.findIndexOf, and that
	 * page's cached notes are dropped so the redraw reloads them; non-numeric ids are printed and
	 * skipped.
	 */
	public final void onNotesChanged(java.util.Set pageIds) {
        System.out.println("notifyNotesChanged ");
        
        
         for (String pageId : (Set<String>)pageIds) {
              try {
                  int numId = Integer.parseInt(pageId);
                  Integer pageIndex = bookModel.findIndexOf(Integer.valueOf(numId));
                  if (pageIndex != null) {
                      stickyNotesByPage.remove(pageIndex);
                      System.out.println("notifyNotesChanged removing page id " + pageId);
                  }
              } catch (NumberFormatException e) {
                 e.printStackTrace();
              }
         }

         invalidate();
    }
	
	/**
	 * Loads and caches notes for a page index on first use; if caching throws, null is returned
	 * and nothing is stored, so the next call tries again. onDraw calls it for both visible pages.
	 */
	final synchronized StickyButtonList getStickyNotesForPage(int pageId) {
        System.out.println("getStickyNotesForPage " + pageId);
		StickyButtonList booksPage = (StickyButtonList) stickyNotesByPage.get(pageId);
		System.out.println("getStickyNotesForPage " + booksPage);
		if (booksPage == null) {
		    try {
		        booksPage = loadStickyNotesForPage(pageId);
		        stickyNotesByPage.put(pageId, booksPage);
		    } catch (Exception e) {
				e.printStackTrace();
		    }
		}
		return booksPage;
	}

    /**
     * Returns an empty list, never null, when the page does not exist or loading fails.
     */
    private StickyButtonList loadStickyNotesForPage(int pageId) {
        StickyButtonList booksPage = new StickyButtonList();
        if (bookModel.getPage(pageId) != null) {
            try {
                // The page's position, as a string, identifies the page to the note store together
                // with the user id and login target.
                booksPage.loadBooks(getContext(), LoginRequest.getUserId(getContext()), "" + bookModel.getPage(pageId).getPosition(), SplashActivity.getLoginTarget(getContext()), SplashActivity.defaultColor);
                System.out.println("loadStickyNotesPageForIndex end " + booksPage);
                for (StickyButton stickyButton : (Iterable<StickyButton>) booksPage) {
                    System.out.println("loadStickyNotesPageForIndex end " + stickyButton.getTitle());
                }
            } catch (Exception e) {
            	// notes for this page stay empty
            }
        }
        return booksPage;
    }

	
	final void showBinHint() {
		currentBinBitmap = recycleBinHint;
	}

	public final void setBitmapCachingEnabled(final boolean bitmapCacheEnabled) {
        AppUtils.logDebug("setBitmapCachingEnabled: "+bitmapCacheEnabled);
		this.bitmapCachingEnabled = bitmapCacheEnabled;
	}

	public final boolean isBitmapCachingEnabled() {
		return bitmapCachingEnabled;
	}

	/**
	 * The "showZoomControlsPref" preference defaults to showing the buttons; zoomInitialized is
	 * cleared so the next onDraw applies the default zoom again.
	 */
	public final void setupZoomControls(final View parentView) {
		final boolean zoomControlsEnabled =
		        PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showZoomControlsPref", true);
		if (zoomControlsEnabled) {
		    zoomControls = new ZoomButtonsController(parentView);
		    zoomControls.setOnZoomListener(this);
		    zoomControls.setZoomSpeed(50L);
		    updateZoomControls();
		} else {
		    zoomControls = null;
		}
		zoomInitialized = false;
		invalidate();
	}

	/**
	 * Restores default zoom and clears all offsets; startPageNumber is only logged, and the next
	 * onDraw refits the zoom.
	 */
	public final void resetToDefaultView(final int startPageNumber) {
		zoom = (float)defaultZoom;
		offsetX = 0.0f;
		offsetY = 0.0f;
		
		swipeOffsetX = 0.0f;
		swipeOffsetY = 0.0f;
		zoomInitialized = false;
		
		AppUtils.logDebug("BookView: resetToDefaultView: width:"+startPageNumber);
		
		invalidate();
	}

	/**
	 * Aligns any page number to the left page of its spread, clamps it to the book, reloads the
	 * touchable elements and scrolls to the half of the spread that holds the requested page.
	 */
	public final void jumpToPage(final int pageNumber) {
		
		AppUtils.logDebug("jumpToPage A "+pageNumber);
		
		// Same default-zoom logic as onDraw, so the zoom is correct before offsetX is computed
		// from it below.
		if ( zoomInitialized == false ) {
			Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			int orientation = getResources().getConfiguration().orientation;
			if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
			    viewWidth = Math.min( display.getWidth(), display.getHeight() );
			    viewHeight = Math.max( display.getWidth(), display.getHeight() );
			} else {
			    viewWidth = Math.max( display.getWidth(), display.getHeight() );
			    viewHeight = Math.min( display.getWidth(), display.getHeight() );
			}
			
			// In landscape the default mode is "3", in portrait "1". Mode "1" makes the spread
			// twice the view width so one page fills the screen, "2" fits the whole spread to the
			// width, and any other value fits the height; each only ever raises the zoom. With
			// viewWidth 600 and maxWidth 1200, mode "1" gives zoom 1.0 and mode "2" gives 0.5.
			if ( viewWidth > viewHeight ) {
				if ( zoomInitialized == false ) {
					String defaultView = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultViewLandscape", "3");
					if ( defaultView.equals("1") ) {
						if (DisplayConfig.maxWidth * zoom < viewWidth*2 ) {
							zoom = viewWidth*2/ (float)DisplayConfig.maxWidth;
							updateZoomControls();
						}
					} else if ( defaultView.equals("2") ) {
						if (DisplayConfig.maxWidth * zoom < viewWidth ) {
							zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
							updateZoomControls();
						}
					} else {
						if (DisplayConfig.maxHeight * zoom < viewHeight ) {
							zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
							updateZoomControls();
						}
					}
					
					zoomInitialized = true;
				} else {
					if ( (viewWidth / (double)viewHeight) >= DisplayConfig.scale ) {
						if (DisplayConfig.maxHeight * zoom < viewHeight ) {
							zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
							minZoom = zoom;
							updateZoomControls();
						}
					} else {
						if (DisplayConfig.maxWidth * zoom < viewWidth ) {
							zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
							minZoom = zoom;
							updateZoomControls();
						}
					}
				}
			} else {
				if ( zoomInitialized == false ) {
					String defaultView = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultViewPortrait", "1");
					if ( defaultView.equals("1") ) {
						if (DisplayConfig.maxWidth * zoom < viewWidth*2 ) {
							zoom = viewWidth*2/ (float)DisplayConfig.maxWidth;
							updateZoomControls();
						}
					} else if ( defaultView.equals("2") ) {
						if (DisplayConfig.maxWidth * zoom < viewWidth ) {
							zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
							updateZoomControls();
						}
					} else {
						if (DisplayConfig.maxHeight * zoom < viewHeight ) {
							zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
							updateZoomControls();
						}
					}
					
					zoomInitialized = true;
				}
			}
		}
		
		// Parity of the spreads comes from bookModel.isLocked() combined with whether the first
		// page is even.
		boolean firstPageOdd = bookModel.isLocked();
		
		boolean pageRangeEvenEnd = bookModel.getWidth()%2 == 0;
		if ( firstPageOdd ) pageRangeEvenEnd = !pageRangeEvenEnd;
		
	    // True for even page numbers.
	    boolean pageNumberIsOdd = pageNumber%2 == 0;
	    
	    int pageNumberLeftOffset = 0;
	    
		// Subtracts 0 or 1 to reach the left page. When isLocked() is false and the first page is
		// 1, pageRangeEvenEnd is false: page 4 gives offset 1 - 0 = 1 and currentPage 3, page 5
		// gives 0, so the spreads are (1,2), (3,4), (5,6).
		if ( firstPageOdd ) {
			if ( pageRangeEvenEnd ) {
				pageNumberLeftOffset = 1 - (pageNumberIsOdd ? 0 : 1);
			} else {
				pageNumberLeftOffset = (pageNumberIsOdd ? 0 : 1);
	    	}

			currentPage = pageNumber - pageNumberLeftOffset;
		} else {
			if ( pageRangeEvenEnd ) {
				pageNumberLeftOffset = (pageNumberIsOdd ? 0 : 1);
				currentPage = pageNumber - pageNumberLeftOffset;
			} else {
				pageNumberLeftOffset = 1 - (pageNumberIsOdd ? 0 : 1);
				currentPage = pageNumber - pageNumberLeftOffset;
			}
		}
	    
	    // Out-of-range results in either direction fall back to the first page.
	    if(currentPage > bookModel.getHeight())
	    	currentPage = bookModel.getWidth();
	    else if(currentPage < bookModel.getWidth())
	    	currentPage = bookModel.getWidth();
		
		AppUtils.logDebug("jumpToPage AA "+bookModel.getHeight() +"   "+bookModel.getWidth() );
		
		AppUtils.logDebug("jumpToPage B "+currentPage);
		// Stops any running view animation before the page content changes.
		clearAnimation();
		
		
	    // Repeats the alignment on the clamped page to get both page numbers whose elements are
	    // loaded; for an already aligned page the offset is 0, so left is currentPage and right is
	    // currentPage + 1.
	    boolean currentPageOdd = currentPage%2 == 0;
	    
	    int currentLeftPage;
	    int currentRightPage;
	    
	    if ( firstPageOdd ) {
			if ( pageRangeEvenEnd ) {
				pageNumberLeftOffset = 1 - (currentPageOdd ? 0 : 1);
				currentLeftPage = currentPage - pageNumberLeftOffset;
				currentRightPage = currentPage - pageNumberLeftOffset + 1;
			} else {
				pageNumberLeftOffset = (currentPageOdd ? 0 : 1);
				currentLeftPage = currentPage - pageNumberLeftOffset;
				currentRightPage = currentPage - pageNumberLeftOffset + 1;
	    	}
		} else {
			if ( pageRangeEvenEnd ) {
				pageNumberLeftOffset = (currentPageOdd ? 0 : 1);
				currentLeftPage = currentPage - pageNumberLeftOffset;
				currentRightPage = currentPage - pageNumberLeftOffset + 1;
			} else {
				pageNumberLeftOffset = 1 - (currentPageOdd ? 0 : 1);
				currentLeftPage = currentPage - pageNumberLeftOffset;
				currentRightPage = currentPage - pageNumberLeftOffset + 1;
			}
		}

		
		AppUtils.logDebug("jumpToPage BB "+currentLeftPage +"   "+currentRightPage );
		// Load all pages with touchable elements
		leftPageElements = BookTools.loadActivities( getPageFileName( currentLeftPage ) );
		rightPageElements = BookTools.loadActivities( getPageFileName( currentRightPage ) );
		
		AppUtils.logDebug("jumpToPage C "+leftPageElements+"   "+rightPageElements);
		AppUtils.logDebug("jumpToPage D "+currentLeftPage +"   "+currentRightPage );
		
		
		// Parity is recomputed the other way round (true for odd). In the example above, page 4
		// gives 1 - 1 = 0, so offsetX shows the right end of spread (3,4), while page 3 gives 1
		// and offsetX 0 shows its left page.
		pageNumberIsOdd = pageNumber%2 != 0;
		if ( firstPageOdd ) {
			if ( pageRangeEvenEnd ) {
				offsetX = 1 - (pageNumberIsOdd ? 0 : 1) == 0 ? -(DisplayConfig.maxWidth*zoom-viewWidth) : 0.0f;
			} else {
				offsetX = (pageNumberIsOdd ? 0 : 1) == 0 ? -(DisplayConfig.maxWidth*zoom-viewWidth) : 0.0f;
			}
		} else {
			if ( pageRangeEvenEnd ) {
				offsetX = (pageNumberIsOdd ? 0 : 1) == 0 ? -(DisplayConfig.maxWidth*zoom-viewWidth) : 0.0f;
			} else {
				offsetX = 1 - (pageNumberIsOdd ? 0 : 1) == 0 ? -(DisplayConfig.maxWidth*zoom-viewWidth) : 0.0f;
			}
		}
		
		AppUtils.logDebug("jumpToPage E "+offsetX);
		
		
		// Posted so it runs after this call returns, once the new page state is fully set.
		this.post(new ViewRefreshTaskOne(this));

        notifyPageEdges();
        AppUtils.logDebug("jumpToPage invalidate");
		this.invalidate();
	}

	/**
	 * Recycles every cached bitmap (the empty vector keeps none), posts sticky-note invalidation
	 * and interrupts the worker thread; any exception is only printed.
	 */
	@Override
	public void finalize() {
		try
		{
			clearBitmapCache(new Vector());
			invalidateStickyNotes();

			workerThread.interrupt();
		}
		catch(Exception anyException)
		{
			anyException.printStackTrace();
		}
	}
	
	/**
	 * Recomputes the screen size, fits the zoom, clamps the offsets and then draws the pages, the
	 * neighbouring spread during an edge swipe, frame highlights, the recycle bin and the notes,
	 * ending with the edge notification.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		if ( this.isInEditMode() ) return;
		
		// Sizes come from the default display and the current orientation, not from the view's own
		// bounds.
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int orientation = getResources().getConfiguration().orientation;
		if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
		    viewWidth = Math.min( display.getWidth(), display.getHeight() );
		    viewHeight = Math.max( display.getWidth(), display.getHeight() );
		} else {
		    viewWidth = Math.max( display.getWidth(), display.getHeight() );
		    viewHeight = Math.min( display.getWidth(), display.getHeight() );
		}
		AppUtils.logDebug("BookView: onDraw: zoomInitialized:"+zoomInitialized+" wi:"+viewWidth+" he:"+viewHeight);

		if ( viewWidth > viewHeight ) {
			if ( zoomInitialized == false ) {
				String defaultView = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultViewLandscape", "3");
				if ( defaultView.equals("1") ) {
					if (DisplayConfig.maxWidth * zoom < viewWidth*2 ) {
						zoom = viewWidth*2/ (float)DisplayConfig.maxWidth;
						updateZoomControls();
					}
				} else if ( defaultView.equals("2") ) {
					if (DisplayConfig.maxWidth * zoom < viewWidth ) {
						zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
						updateZoomControls();
					}
				} else {
					if (DisplayConfig.maxHeight * zoom < viewHeight ) {
						zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
						updateZoomControls();
					}
				}
				
				zoomInitialized = true;
			} else {
				// After the default is applied in landscape, the zoom may not fall below a full
				// fit: a screen relatively wider than the spread fits the height, otherwise the
				// width, and minZoom is raised to match. With 1280x800 and a 1200x800 spread, 1.6
				// >= 1.5, so zoom stays at least 1.0.
				if ( (viewWidth / (double)viewHeight) >= DisplayConfig.scale ) {
					if (DisplayConfig.maxHeight * zoom < viewHeight ) {
						zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
						minZoom = zoom;
						updateZoomControls();
					}
				} else {
					if (DisplayConfig.maxWidth * zoom < viewWidth ) {
						zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
						minZoom = zoom;
						updateZoomControls();
					}
				}
			}
		} else {
			if ( zoomInitialized == false ) {
				String defaultView = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultViewPortrait", "1");
				if ( defaultView.equals("1") ) {
					if (DisplayConfig.maxWidth * zoom < viewWidth*2 ) {
						zoom = viewWidth*2/ (float)DisplayConfig.maxWidth;
						updateZoomControls();
					}
				} else if ( defaultView.equals("2") ) {
					if (DisplayConfig.maxWidth * zoom < viewWidth ) {
						zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
						updateZoomControls();
					}
				} else {
					if (DisplayConfig.maxHeight * zoom < viewHeight ) {
						zoom = (float)viewHeight/(float)DisplayConfig.maxHeight;
						updateZoomControls();
					}
				}
				
				zoomInitialized = true;
			} else {
				// In portrait only the width fit sets the lower zoom limit.
				if (DisplayConfig.maxWidth * zoom < viewWidth ) {
					zoom = (float)viewWidth/(float)DisplayConfig.maxWidth;
					minZoom = zoom;
					updateZoomControls();
				}
			}
		}
		
		// Center horizontally when narrower than the view, otherwise keep the spread inside the edges
		if ( DisplayConfig.maxWidth*zoom < viewWidth ) {
			// For a spread 1000 px wide on a 1200 px view, offsetX becomes 100, leaving equal
			// margins. A wider spread is kept between -(W - viewWidth) and 0, so no gap shows at
			// either side.
			offsetX = -(DisplayConfig.maxWidth*zoom-viewWidth)/2.0f;
		} else {
            if (offsetX > 0.0f) {
                offsetX = 0.0f;
            } else if (offsetX < -(DisplayConfig.maxWidth * zoom - viewWidth)) {
                offsetX = -(DisplayConfig.maxWidth * zoom - viewWidth);
            }
		}
		
		// The same vertically
		if ( DisplayConfig.maxHeight*zoom < viewHeight ) {
			offsetY = -(DisplayConfig.maxHeight*zoom-viewHeight)/2.0f;
		} else {
			if (offsetY > 0.0f) {
            	offsetY = 0.0f;
            } else if (offsetY < -(DisplayConfig.maxHeight*zoom-viewHeight)) {
            	offsetY = -(DisplayConfig.maxHeight*zoom-viewHeight);
            }
         }
		

		// Compute rects and draw it on canvas
		final RectF rect = new RectF();
		
	    
		// A page not yet cached comes back null and is registered as a null entry for later
		// loading.
		Bitmap bitmap = getBitmap2(currentPage);

		if (bitmap != null) {
            AppUtils.logDebug(this.toString() + "PrimaryBitmapL: " + bitmap.getWidth() + ", " + bitmap.getHeight());

			final float width = bitmap.getWidth() * zoom;
            final float height = bitmap.getHeight() * zoom;

			rect.left = offsetX + swipeOffsetX;
			rect.right = rect.left + width;
			rect.top = offsetY;
			rect.bottom = rect.top + height;
			
			canvas.drawBitmap(bitmap, null, rect, imagePaint);
		} else {
            Log.w(this.toString(), "PrimaryBitmapL is NULL!");
		}

		Bitmap rightBitmap = getBitmap2(currentPage+1);

		if (rightBitmap != null) {
            AppUtils.logDebug(this.toString() + "PrimaryBitmapR: " + rightBitmap.getWidth() + ", " + rightBitmap.getHeight());
			
            final float width = rightBitmap.getWidth() * zoom;
            final float height = rightBitmap.getHeight() * zoom;
			
			// The right page starts one page width to the right of the left one, measured from the
			// right bitmap's own width.
			rect.left = offsetX + swipeOffsetX + width;
			rect.right = rect.left + width;
			rect.top = offsetY;
			rect.bottom = rect.top + height;
			
			canvas.drawBitmap(rightBitmap, null, rect, imagePaint);
		} else {
            Log.w(this.toString(), "PrimaryBitmapR is NULL!");
		}


		// Set when a swipe drags past an edge of the spread, so the neighbouring spread must show
		// in the exposed gap.
		boolean isZero = false;


		float secondaryRectX = 0;
		float secondaryOffsetX = 0;
		float dividerX = 0; 
		int secondaryLeftPageId = 0;


		bookModel.getWidth();

		// Dragging right while the left edge is already visible reveals the previous spread one
		// view width to the left, aligned by its right end. Before the first page it wraps to the
		// last spread: first 1 and last 10 give diff 9 and page 9; last 11 gives page 11.
		if ((swipeOffsetX > 0) && (offsetX >= 0)) {
			isZero = true;
			dividerX = swipeOffsetX;			
			secondaryLeftPageId = currentPage -2;
            if (secondaryLeftPageId < bookModel.getWidth()) {
                int diff = bookModel.getHeight() - bookModel.getWidth();
                secondaryLeftPageId = bookModel.getHeight() - diff%2;
            }
			secondaryRectX = -viewWidth;
			secondaryOffsetX = -(DisplayConfig.maxWidth*zoom-viewWidth);
		} else if ((swipeOffsetX < 0) && (offsetX <= -(DisplayConfig.maxWidth*zoom-viewWidth))) {
			isZero = true;
			secondaryRectX = viewWidth;
			dividerX = swipeOffsetX + secondaryRectX;
            secondaryLeftPageId = currentPage +2;
            if (secondaryLeftPageId > bookModel.getHeight()) {
                secondaryLeftPageId = bookModel.getWidth();
            }
		}



		if ( isZero == true )
		{
			Bitmap secondaryLeftBitmap = getBitmap2(secondaryLeftPageId);

			if (secondaryLeftBitmap != null) {
				
				AppUtils.logDebug(this.toString()+"SecondaryBitmapL: "+secondaryLeftBitmap.getWidth()+", "+secondaryLeftBitmap.getHeight());
				final float width = secondaryLeftBitmap.getWidth() * zoom;
				final float height = secondaryLeftBitmap.getHeight() * zoom;

				rect.left = swipeOffsetX + secondaryOffsetX + secondaryRectX;
				rect.right = rect.left + width;
				rect.top = offsetY;
				rect.bottom = rect.top + height;
				
				canvas.drawBitmap(secondaryLeftBitmap, null, rect, imagePaint);
			} else {
				Log.w(this.toString(), "SecondaryBitmapL is NULL!");
			}

			// The divider marks the boundary between the current and neighbouring content at the
			// swipe position.
			canvas.drawLine(dividerX, 0, dividerX, viewHeight, dividerPaint);

			Bitmap secondaryRightBitmap = getBitmap2(secondaryLeftPageId+1);

			if (secondaryRightBitmap != null) {
				
				AppUtils.logDebug(this.toString()+"SecondaryBitmapR: "+secondaryRightBitmap.getWidth()+", "+secondaryRightBitmap.getHeight());
			
				final float width = secondaryRightBitmap.getWidth() * zoom;
				final float height = secondaryRightBitmap.getHeight() * zoom;

				rect.left = swipeOffsetX + secondaryOffsetX + secondaryRectX + width;
				rect.right = rect.left + width;
				rect.top = offsetY;
				rect.bottom = rect.top + height;
				
				canvas.drawBitmap(secondaryRightBitmap, null, rect, imagePaint);
			} else {
				Log.w(this.toString(), "SecondaryBitmapR is NULL!");
			}
			canvas.drawLine(dividerX, 0, dividerX, viewHeight, dividerPaint);
		}


		// Draw the highlights for elements
		if ( highlightsEnabled ) {
			if (bitmap != null) {
			
				Paint paint;
				PageData element;
				FrameEntry frameEntry;
				for (int i = 0; i < leftPageElements.size(); i++)
				{
					element = (PageData) leftPageElements.get(i);
					
					
					final List nffs = element.getFrameList();
					
					if(nffs != null){
					
					for(int j=0; j<nffs.size(); j++){
					 frameEntry = (FrameEntry) nffs.get(j); 
					 
					 if(frameEntry == null)
						 continue;
					
					paint = getElementPaint( element.getType(), frameEntry.getColor() );
					
					// The selected frame is drawn twice as thick on a copy, so the shared
					// highlight paint keeps its width for the other frames.
					if ( selectedElement != null && selectedElementIndex == j && selectedElement.equals( element ) ) {
						paint = new Paint( paint );
						paint.setStrokeWidth(paint.getStrokeWidth()*2);
					}
					
					final float left = frameEntry.getX() * zoom*interactionFactor + offsetX + swipeOffsetX;
					final float top = frameEntry.getY() * zoom*interactionFactor + offsetY;
					final float right = left + frameEntry.getWidth() * zoom*interactionFactor;
					final float bottom = top + frameEntry.getHeight() * zoom*interactionFactor;
					final RectF outOval = new RectF(left, top, right, bottom);
					canvas.drawRoundRect(outOval, 4, 4, paint);
					}
				}
				}
				
				
				for (int i = 0; i < rightPageElements.size(); i++) {
					element = (PageData) rightPageElements.get(i);
					final List nffs = element.getFrameList();
					
					if(nffs != null){
						for(int j=0; j<nffs.size(); j++){
							
							frameEntry = (FrameEntry) nffs.get(j);
							if(frameEntry == null)
								continue;
							
							paint = getElementPaint( element.getType(), frameEntry.getColor() );
							
							if ( selectedElement != null && selectedElementIndex == j && selectedElement.equals( element ) ) {
								paint = new Paint( paint );
								paint.setStrokeWidth(paint.getStrokeWidth()*2);
							}
							// Right-page frames are shifted by half the zoomed spread width, one
							// page across.
							final float left = frameEntry.getX()*zoom*interactionFactor + offsetX + (DisplayConfig.maxWidth*zoom)/2 + swipeOffsetX;
							final float top = frameEntry.getY()*zoom*interactionFactor + offsetY;
							final float right = left + frameEntry.getWidth()*zoom*interactionFactor;
							final float bottom = top + frameEntry.getHeight()*zoom*interactionFactor;
							final RectF outOval = new RectF( left, top, right, bottom );
							
							canvas.drawRoundRect(outOval, 4, 4, paint);
						}
					}
				}
			}
		}
		
		// Draw stickyButtons
		if (notesEnabled) {
            // The bin is drawn with its top-right corner at the right and top margins; onTouch
            // tests the same rectangle using the hint bitmap's size.
            if (currentBinBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(getWidth() - binMarginRight - currentBinBitmap.getWidth(), binMarginTop);
                canvas.drawBitmap(currentBinBitmap, matrix, null);
            }

			// Index 0 holds the left page's notes and 1 the right's; i below shifts right-page
			// notes by half the spread width.
			StickyButtonList[] stickyButtonLists = new StickyButtonList[]{getStickyNotesForPage(currentPage), getStickyNotesForPage(currentPage + 1)};

			for (int i = 0; i < stickyButtonLists.length; i++) {
				StickyButtonList stickyButtonList = stickyButtonLists[i];
				if (stickyButtonList != null) {
					for (StickyButton stickyButton : (Iterable<StickyButton>) stickyButtonList) {

                        Bitmap noteBitmap = stickyButton.getBitmap();

                        float left = (float)stickyButton.getPosX() * DisplayConfig.maxWidth * zoom / 2 + offsetX + swipeOffsetX + i * DisplayConfig.maxWidth * zoom / 2;
                        float top = (float)stickyButton.getPosY()*DisplayConfig.maxHeight * zoom + offsetY;
                        // The note bitmap is centred on the note's position rather than anchored
                        // by its corner.
                        canvas.drawBitmap(noteBitmap, left - noteBitmap.getWidth()/2, top - noteBitmap.getHeight()/2, null);
					}
				}
			}
		}
		
		notifyPageEdges();
	}

	/**
	 * Recolours and returns the one shared highlightPaint: the frame's own colour when it has one,
	 * otherwise highlightColor, so each result must be drawn before the next call.
	 */
	private Paint getElementPaint(String elementType, Integer elementColor) {
		if ( !elementType.equals("_image") && !elementType.equals("_link") && !elementType.equals("_itask")
				&& !elementType.equals("_flash") && !elementType.equals("_zoom") && !elementType.equals("_movie")
				&& !elementType.equals("_audio") ) {
			elementType.equals("_game");
		}
		if(highlightPaint != null && elementColor != null)
			highlightPaint.setColor(elementColor);
		else if(highlightPaint != null)
			highlightPaint.setColor(highlightColor);
		
		return highlightPaint;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pinch detector sees every event first, and the gesture detector only gets events
		// while no pinch is in progress.
		boolean result = scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
		    result = gestureDetector.onTouchEvent(event);
		}

		// On release, a held note is settled first, then a pending swipe is committed or
		// cancelled, then a selected element is tested for a click, and finally a swipe outside
		// any element is reported as cancelled.
		if (event.getAction() == MotionEvent.ACTION_UP) {
            if (selectedNote != null) {
            	swipeActive = false;
                if (selectedNote.isDragging()) {
                    float x = event.getX();
                    float y = event.getY();

                    // Drop target is the bin rectangle in screen pixels, sized by the hint bitmap
                    // and placed by the same margins as when drawn.
                    final float binLeft = getWidth() - binMarginRight - recycleBinHint.getWidth();
                    final float binRight = binLeft + recycleBinHint.getWidth();
                    final float binTop = binMarginTop;
                    final float binBottom = binTop + recycleBinHint.getHeight();

                    if (x >= binLeft && x < binRight && y >= binTop && y < binBottom) {
                    	// dropped on the recycle bin
                    	try{
                    		// The deleted note is removed from the lists for both visible pages,
                    		// including the cached ones onDraw uses, before the note store syncs.
                    		StickyButton sb = selectedNote;
                    		sb.recordOpen(getContext());
                    		StickyButtonList stickyButtonList = loadStickyNotesForPage(currentPage);
                    		if (stickyButtonList != null)
                    			stickyButtonList.remove(sb);
                    		stickyButtonList = loadStickyNotesForPage(currentPage + 1);
                    		if (stickyButtonList != null)
                    			stickyButtonList.remove(sb);
                    		stickyButtonList = (StickyButtonList) stickyNotesByPage.get(currentPage);
                    		if (stickyButtonList != null)
                    			stickyButtonList.remove(sb);
                    		stickyButtonList = (StickyButtonList) stickyNotesByPage.get(currentPage + 1);
                    		if (stickyButtonList != null)
                    			stickyButtonList.remove(sb);

                    		noteStore.syncNotes();
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
                    } else {
                        // Page-relative coordinates: x is divided by half the spread width because
                        // posX is a fraction of one page. A 100 px move at zoom 0.5 and maxWidth
                        // 2000 is 100 * 2 / 1000 = 0.2.
                        float deltaX = x - touchStartX;
                        float deltaY = y - touchStartY;

                        selectedNote.moveClampedBy(deltaX * 2 / (zoom * DisplayConfig.maxWidth), deltaY / (zoom * DisplayConfig.maxHeight));
                        selectedNote.reset();
                        
                        try{
	                        selectedNote.open(getContext());
	                        noteStore.syncNotes();
                        } catch (Exception e) {
                    		e.printStackTrace();
                    	}
                    }
                    currentBinBitmap = null;
                } else {
					selectedNote.reset();
					int page = currentPage;
					// A tap picks the page from the half of the spread it lands in: a normalized x
					// above 1 is past one page width, so the right page is used.
					if (((event.getX() - offsetX - swipeOffsetX) * 2)/(zoom * DisplayConfig.maxWidth) > 1) {
						page ++;
					}

					StickyNoteDialog dlg = new StickyNoteDialog(context, selectedNote, page, noteStore);
					if ( taskListener != null ) {
						dlg.setChangeListener(taskListener);
					}
					dlg.show();
				}
                selectedNote = null;
        		invalidate();
               result = true;
            } else if (swipeOffsetX != 0) {
                // The threshold is a quarter of half the view width, e.g. 100 px on an 800 px
                // view. A positive shift moves back one spread and wraps from the first spread to
                // the last one.
                if (swipeOffsetX > ((getWidth() / 2) * 0.25f)) {
                	swipeActive = false;
                	AppUtils.logDebug(this.toString()+"SWIPE LEFT!");
                    currentPage -= 2;
	                    if (currentPage < bookModel.getWidth()) {
	                        int diff = bookModel.getHeight() - bookModel.getWidth();
	                        currentPage = bookModel.getHeight() - diff%2;
	                    }
                    
                    
                    clearAnimation();
                    
                    leftPageElements = BookTools.loadActivities(getPageFileName(currentPage));
                    rightPageElements = BookTools.loadActivities(getPageFileName(currentPage+1));
                    
                    // After going back the right end of the new spread is shown, so its right
                    // page, the one next to the old spread, is visible first.
                    offsetX = -(DisplayConfig.maxWidth*zoom-viewWidth);
                    
                    this.post(new ViewRefreshTaskTwo(this));
                    
                    
                } else if (swipeOffsetX < (-(getWidth() / 2) * 0.25f)) {
                	swipeActive = false;
                	AppUtils.logDebug(this.toString()+"SWIPE RIGHT!");
                    currentPage += 2;
	                    if (currentPage > bookModel.getHeight()) {
	                        currentPage = bookModel.getWidth();
	                    }
                    
                    clearAnimation();
                    
	                leftPageElements = BookTools.loadActivities(getPageFileName(currentPage));
	                rightPageElements = BookTools.loadActivities(getPageFileName(currentPage+1));
                            
                    // After going forward the left edge of the new spread is shown.
                    offsetX = 0;
                    
                    this.post(new ViewRefreshTaskThree(this));
                    
                    
                }
                swipeOffsetX = 0;
                swipeOffsetY = 0;
                scrollPending = false;
                invalidate();
            }

			// A click is reported only when the finger lifts inside the same frame it selected;
			// the selection is cleared either way.
			if (selectedElement != null) {
				swipeActive = false;
				final List nffs = selectedElement.getFrameList();
				
				if(nffs != null){
					FrameEntry nff = (FrameEntry) nffs.get(selectedElementIndex); 
					if( nff != null ){
					float x = event.getX();
					float y = event.getY();
					float left = nff.getX() * zoom*interactionFactor + offsetX + swipeOffsetX;
					if ( rightPageSelected ) {
						left += ((DisplayConfig.maxWidth*zoom)/2);
					}
					float right = left + nff.getWidth() * zoom*interactionFactor;
					float top = nff.getY() * zoom*interactionFactor + offsetY;
					float bottom = top + nff.getHeight() * zoom*interactionFactor;


					if (x >= left && x < right) {
						if (y >= top && y < bottom) {
							if ( elementClickListener != null ) {
								elementClickListener.onPageSelected(selectedElement, selectedElementIndex);
							}
						}
					}
				}
				}
				selectedElement = null;
				selectedElementIndex = 0;
				invalidate();
			}
			// Still set after the checks above means the gesture ended outside any touchable
			// frame.
			if ( swipeActive ) {
                //we swipe outside of touchable area
            	if ( elementClickListener != null ) {
                	swipeActive = false;
            		elementClickListener.onCancelled();
            		result = true;
            	}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && selectedNote != null) {
			AppUtils.logDebug("onScroll:  ");
            if (selectedNote.isDragging()) {
            	AppUtils.logDebug("onScroll:  floating");
                float x = event.getX();
                float y = event.getY();

                final float binLeft = getWidth() - binMarginRight - recycleBinHint.getWidth();
                final float binRight = binLeft + recycleBinHint.getWidth();
                final float binTop = binMarginTop;
                final float binBottom = binTop + recycleBinHint.getHeight();

                if (x >= binLeft && x < binRight && y >= binTop && y < binBottom) {
                	AppUtils.logDebug("onScroll:  showbin");
                    currentBinBitmap = recycleBinActive;
                } else {
                	AppUtils.logDebug("onScroll:  showbinhint");
                    showBinHint();
                }
                float deltaX = x - touchStartX;
                float deltaY = y - touchStartY;

                // moveBy is used during the drag, while the drop on release uses moveClampedBy.
                selectedNote.moveBy(deltaX*2 / (zoom * DisplayConfig.maxWidth), deltaY / (zoom * DisplayConfig.maxHeight));
                
                invalidate();
                result = true;
            }
		}

		return result;
	}

	/**
	 * The page title is what BookTools.loadActivities is given; a missing page yields null.
	 */
	private String getPageFileName(final int pageNumber) {
		final BookLocator page = bookModel.getPage(pageNumber);
		return page == null ? null : page.getTitle();
	}

	/**
	 * A cache hit moves the page to the most recently used end of the access list; a miss stores a
	 * null entry and returns null. Synchronized on the view, as are the other cache writers.
	 */
	final synchronized Bitmap getBitmap2(final int pageNumber) {
		Bitmap bitmap = null;
		Log.d(this.toString(), "getBitmap("+pageNumber+")");
		if (loadedBitmaps.containsKey(pageNumber)) {
			bitmap = (Bitmap) loadedBitmaps.get(pageNumber);
			// Promote the access order list on successful get
			if (bitmap != null) {
				final Integer pageNumberObject = pageNumber;
				bitmapAccessOrder.remove(pageNumberObject);
				bitmapAccessOrder.add(pageNumberObject);
			}
		} else {
			Log.d(this.toString(), "setting loadedBitmaps("+pageNumber+", null)");
			loadedBitmaps.put(pageNumber, null);
		}
		return bitmap;
	}

	/**
	 * The image name is the page's file name with ".swf" replaced by ".jpg" when
	 * DisplayConfig.enabled is true, or by "s.jpg" otherwise, so "p12.swf" becomes "p12.jpg" or
	 * "p12s.jpg". The bytes come from EbookPackage and any exception yields null.
	 */
	final synchronized Bitmap loadBitmap2(final int pageNumber) {
		Log.d(this.toString(), "loadBitmap(" + pageNumber + ")");
		Bitmap bitmap = null;
		try {
			final BookLocator page = bookModel.getPage(pageNumber);
			String imageFileName;
			if (page == null) {
				imageFileName = null;
			} else {
				String pageFileName = page.getFileName();
				if (pageFileName == null) {
					imageFileName = null;
				} else if (DisplayConfig.enabled) {
					imageFileName = pageFileName.replace(".swf", ".jpg");
				} else {
					imageFileName = pageFileName.replace(".swf", "s.jpg");
				}
			}
			Log.d(this.toString(), "loadBitmap(" + pageNumber + ") done, bitmap file name: " + imageFileName);
			if (imageFileName == null) {
				bitmap = null;
			} else {
				EbookPackage ebookPackage = EbookPackage.getInstance();
				Context context = this.context;
				byte[] data = ebookPackage.readAsset(imageFileName);
				// The log reads the first three and the last byte, so data shorter than three
				// bytes throws here, and the catch below turns that into a null result.
				Log.d(this.toString(),
						"loadBitmap(" + pageNumber + ") done, data length: " + data.length + " first bytes: " + (int) data[0] + " "
						+ (int) data[1] + " " + (int) data[2] + " lastbyte: " + (int) data[data.length - 1]);
				bitmap = BookUtils.decodeBitmapArgb8888(data);
				Log.d(this.toString(), "loadBitmap(" + pageNumber + ") done, bitmap: " + bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Touches the current page and pages one and two away on each side, wrapping at the book's
	 * ends, so uncached pages gain null entries in the cache map.
	 */
	final void preloadBitmaps() {
        AppUtils.logDebug("preloadBitmaps");
		// Preload the neighbouring pages
        int leftPageId = currentPage - 1;
		if (leftPageId < bookModel.getWidth()) {
            leftPageId = bookModel.getHeight();
        }
        int rightPageId = currentPage + 1;
		if (rightPageId > bookModel.getHeight()) {
            rightPageId = bookModel.getWidth();
        }

        getBitmap2(currentPage);
        getBitmap2(rightPageId);
        getBitmap2(leftPageId);

        int left2PageId = currentPage - 2;
        if (left2PageId < bookModel.getWidth()) {
            left2PageId = bookModel.getHeight();
        }
        int right2PageId = currentPage + 2;
        if (right2PageId > bookModel.getHeight()) {
            right2PageId = bookModel.getWidth();
        }
        getBitmap2(right2PageId);
        getBitmap2(left2PageId);
        AppUtils.logDebug("preloadBitmaps end");

	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * First and last page numbers of the book, as used for every clamp and wrap in this view.
	 */
	public final int getFirstPage() {
		return bookModel.getWidth();
	}

	public final int getLastPage() {
		return bookModel.getHeight();
	}

	/**
	 * Zooms by 5% about the view centre. Offsets are rescaled around the centre so the point under
	 * it stays put: offsetX -100 on an 800 px view gives -500, times 1.05 is -525, plus 400 is
	 * -125. At a limit, the ratio is recomputed from the clamped zoom.
	 */
	@Override
	public void onZoom(final boolean zoomIn) {
		
		float zoomedByX = offsetX - getWidth()/2;
		float zoomedByY = offsetY - getHeight()/2;
		float ratio = zoomIn ? 1.05f : 0.95f;
		float prevZoom = zoom;

		zoom *= ratio;

		if (zoom > maxZoom) {
			zoom = (float) maxZoom;
			ratio = (float) (maxZoom / prevZoom);
		}

		if (zoom < minZoom) {
			zoom = (float) minZoom;
			ratio = (float) (minZoom / prevZoom);
		}

		
		offsetX = zoomedByX*ratio + getWidth()/2;
		offsetY = zoomedByY*ratio + getHeight()/2;

		updateZoomControls();
		invalidate();
	}

	/**
	 * Disables each button once its limit is reached, so the controls match the clamps in onZoom.
	 */
	final void updateZoomControls() {
		if ( zoomControls != null ) {
		    zoomControls.setZoomInEnabled( zoom < (float) maxZoom );
		    zoomControls.setZoomOutEnabled( zoom > (float) minZoom );
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Hides the zoom buttons so they do not outlive the view on screen.
		if ( zoomControls != null ) {
			zoomControls.setVisible(false);
		}
		super.onDetachedFromWindow();

        System.gc();
	}

	/**
	 * Visible zoom buttons get first claim on an event, then this view's onTouch, and only
	 * unhandled events reach the default dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		if ( zoomControls != null 
		&& zoomControls.isVisible()
		&& zoomControls.onTouch(this, event)
		&& isEnabled() ) {
			return true;
		} else if ( onTouch(this, event) ) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}
	
	public final void setElementClickListener(final PageListener elementClickListener) {
		this.elementClickListener = elementClickListener;
	}

	/**
	 * Ignores null bitmaps. Otherwise the page becomes most recently used, and the oldest pages
	 * are evicted and recycled until six remain, so a seventh cached bitmap frees the least
	 * recently used one.
	 */
	synchronized void cacheBitmap2(final int pageNumber, final Bitmap pickBitmap) {
		Log.d(this.toString(), "setting loadedBitmaps("+pageNumber+", "+pickBitmap+")");

		if ( pickBitmap == null ) {
			Log.d(this.toString(), "cacheBitmap("+pageNumber+"bitmap is null! aborting!!!!!!!!!!!!!!!!!!");
			return;
		}

		// Maintain a limited-size map of cached pages and their bitmaps
		loadedBitmaps.put(pageNumber, pickBitmap);
		final Integer pageNumberInteger = pageNumber;
        bitmapAccessOrder.remove(pageNumberInteger);
        bitmapAccessOrder.add(pageNumber);
		while (bitmapAccessOrder.size() > 6) {
			final Integer numberToRemove = (Integer) bitmapAccessOrder.remove(0);
			if ( numberToRemove != null ) {
				final Bitmap bitmapToRecycle = (Bitmap) loadedBitmaps.remove(numberToRemove);
				if ( bitmapToRecycle != null ) {
					bitmapToRecycle.recycle();
				}
			}
		}

		invalidate();
	}
	
	/**
	 * Recycles every cached bitmap except those in cachedBitmaps, matched by identity, and then
	 * empties the cache map.
	 */
	public final void clearBitmapCache(final Vector cachedBitmaps) {
		AppUtils.logDebug(this.toString()+"clean: start ");

		loop: for(Bitmap ff : (Collection<Bitmap>) loadedBitmaps.values())
		{
			if(ff == null)
				continue;
			
			for(Bitmap f : (Vector<Bitmap>)cachedBitmaps)
			{
				if(ff == f)
				{
					AppUtils.logDebug(this.toString()+"clean: skipping recyclement of "+f);
					continue loop;
				}
			}
			AppUtils.logDebug(this.toString()+"clean: recycling of "+ff);
			ff.recycle();
		}
		
		loadedBitmaps.clear();

		AppUtils.logDebug(this.toString()+"clean: end ");
	}
	
	/**
	 * Posts a callback to the UI handler and saves the page images on a new thread, so the caller
	 * is not blocked.
	 */
	public final synchronized void savePageImages() {
		AppUtils.logDebug(this.toString()+"savePageImage: start ");
		handler.post(new FlipListenerACallback(this));
		new Thread(new SavePageImageTask(this)).start();
	}

	public final BookContent getBookModel() {
		return bookModel;
	}
	
    /**
     * Returns the page nearest the view centre: when the seam between the pages sits left of the
     * centre the right page counts. With seam 250 and viewWidth 600 (centre 300), currentPage + 1
     * is returned; right90degr allows the seam 2 px more.
     */
    public final int getVisualPageNumber(final boolean right90degr) {
		AppUtils.logDebug("getVisualPageNumber "+currentPage);
    	int pg = currentPage;
        AppUtils.logDebug("getVisualPageNumber imageXPos "+offsetX);
        AppUtils.logDebug("getVisualPageNumber Constants.IMAGE_WIDTH "+DisplayConfig.maxWidth);
        AppUtils.logDebug("getVisualPageNumber zoom "+zoom);
        AppUtils.logDebug("getVisualPageNumber width "+viewWidth);
        System.out.println("getVisualPageNumber imageXPos + Constants.IMAGE_WIDTH*zoom "+(offsetX + DisplayConfig.maxWidth*zoom*0.5));

        if ( right90degr ) {
        	if ( ((offsetX + DisplayConfig.maxWidth*zoom*0.5) < ((viewWidth/2)+2)) ) {
                pg += 1;
            }
        } else {
            if ( (offsetX + (DisplayConfig.maxWidth*zoom*0.5)) < (viewWidth/2) ) {
                pg += 1;
            }
        }
        
        AppUtils.logDebug("getVisualPageNumber result "+pg);
        
        return pg;
	}
	
	/**
	 * Steps one page past the visible page, wrapping to the first page after the last; jumpToPage
	 * then aligns it to its spread.
	 */
	public final void jumpToNextPage() {
		AppUtils.logDebug("jump to next page, cur page "+currentPage);
        int nextPageNum = getVisualPageNumber(true) + 1;
        if ( nextPageNum > bookModel.getHeight() ) {
            nextPageNum = bookModel.getWidth();
        }
     
        jumpToPage(nextPageNum);
	}

	/**
	 * Steps one page before the visible page, wrapping to the last page before the first.
	 */
	public final void jumpToPreviousPage() {
		AppUtils.logDebug("jump to prev page, cur page "+currentPage);
        int nextPageNum = getVisualPageNumber(false) - 1;
        if ( nextPageNum < bookModel.getWidth() ) {
            nextPageNum = bookModel.getHeight();
        }
        jumpToPage(nextPageNum);
	}

	/**
	 * Posted to the handler, so it runs on the view's thread even when called from finalize.
	 */
	final void invalidateStickyNotes() {
        handler.post(new FlipListenerBCallback(this));
	}

	/**
	 * The next draw reloads this page's notes through getStickyNotesForPage.
	 */
	public final void removeStickyNotesForPage(final int selectedPageId) {
	    stickyNotesByPage.remove(Integer.valueOf(selectedPageId));
		invalidate();
	}
}
