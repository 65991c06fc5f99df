/*
 * Shows a page picker: a horizontal gallery of page thumbnails next to a list of chapters, built
 * from the book's chapters.xml and its loaded page data. onCreate parses chapters.xml into static
 * vectors (chapterPaths, chapterEntries, pageEntries) and a HelpLoader only while chapterPaths is
 * null, so later instances reuse that cache until returnToShelf clears chapterPaths. The static
 * accessors and hasPage let other classes read the cache. Picking a thumbnail goes through
 * galleryItemClicked, which turns a gallery position into a page number for MBookActivity;
 * onCreate does the reverse mapping to preselect the current page.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.PageAdapter;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.ChapterClickAction;

public class PageSelectionActivity extends Activity
{
  
    /**
     * Per chapter, a Vector of the iGame path strings found in its pages. It also acts as the
     * parsed flag, since onCreate only parses while it is null.
     */
    private static Vector chapterPaths = null;
    /**
     * One PageNumber for every page element in document order, scanned by hasPage.
     */
    private static Vector pageEntries = null;
    /**
     * Rows for the chapter list: one per named chapter, plus a trailing index entry when the
     * HelpLoader loaded.
     */
    static Vector chapterEntries = null;
    static HelpLoader bookIndex = null;
    /**
     * Fractions of getLongSide() given to the gallery and to the chapter list; with a value of
     * 1280 they come to 320 and 960 pixels.
     */
    private static double galleryHeightRatio = 0.25;
    static double listHeightRatio = 0.75;
    static int thumbnailColumns = 11;
    /**
     * Page number stored in the index entry appended to chapterEntries, kept apart from the
     * pageIndex - 1 values that chapter entries carry.
     */
    static int defaultPageNumber = -12345;
    private boolean showIndex = false;

    /**
     * Opens MBookActivity at the page shown by the gallery item and closes this screen. The page
     * number adds the book's getWidth() and, with firstPageHack, one more: width 2, position 4 and
     * the hack give 7.
     */
    static void galleryItemClicked(PageSelectionActivity activity, int position, BookContent book, boolean firstPageHack)
    {
        AppUtils.logDebug("galleryItemClicked:" + position + "  firstPageHack " + firstPageHack);
        Intent intent = new Intent();
        intent.setClass(activity, MBookActivity.class);
        // If MBookActivity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page_number", (firstPageHack ? 1 : 0) + (position + book.getWidth()));
        intent.putExtra("first_page_hack", firstPageHack);
        // With width 3 and no hack the spread does not start even; the hack flips that to true.
        boolean firstPageEven = book.getWidth() % 2 == 0;
        // the extra first page shifts the parity of the spread
        boolean startsWithEven = firstPageHack ? !firstPageEven : firstPageEven;
        intent.putExtra("starts_with_even", startsWithEven);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Requires bookIndex, which onCreate sets after parsing chapters. Every entry of pagePaths is
     * cast to String for the log before the whole list goes to HelpActivity.
     */
    static void showHelp(PageSelectionActivity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, HelpActivity.class);
        Iterator paths = bookIndex.pagePaths.iterator();
        while (paths.hasNext())
        {
            AppUtils.logDebug("PATH:" + (String) paths.next());
        }
        intent.putExtra("IMAGE_URL_LIST", bookIndex.pagePaths);
        activity.startActivity(intent);
    }

    static boolean isChapterClickOpeningPage()
    {
        // A missing onChapterClick setting gives false; a value that names no ChapterClickAction
        // constant makes valueOf throw IllegalArgumentException.
        String action = SplashActivity.getConfig("onChapterClick");
        return action != null && ChapterClickAction.valueOf(action) == ChapterClickAction.page;
    }

    public static Vector getPageEntries() {
		return pageEntries;
	}


	/**
	 * Compares "page_" plus the given number with each cached page's text, so "12" matches
	 * "page_12". Returns false for a null argument or before onCreate has filled pageEntries; the
	 * scan is linear in the page count.
	 */
	public static boolean hasPage(String pageNumberStr)
    {
    	if(pageNumberStr==null || pageEntries==null)
    		return false;
    	String pageNumberToValidate = "page_"+pageNumberStr;
    	Iterator pages = pageEntries.iterator();
    	while(pages.hasNext())
    	{
    		PageNumber page = (PageNumber) pages.next();
    		String cachedPageNumber = (String) page.text;
    		if(pageNumberToValidate.equals(cachedPageNumber))
    		{
    			return true;
    		}		
    	}
    	return false;
    }

    public static Vector getChapterPaths() {
        return chapterPaths;
    }

    public static Vector getChapterEntries() {
        return chapterEntries;
    }

	/**
	 * @return (id,title) pairs of all games in the book
	 */
	public static Vector loadGames()
	{
		// Parses chapters.xml afresh on every call, independent of the static cache that onCreate
		// builds.
		Vector games = new Vector();
        try
		{
            // open the document
            InputStream content = (EbookPackage.getInstance()).openAsset("chapters.xml");
            Element document = BookUtils.parseDocumentRoot(content, "flipbook");

            // go through all the chapters
          	NodeList chapters = document.getElementsByTagName("chapter");
            for(int chapterCount = 0; chapterCount < chapters.getLength(); chapterCount++)
            {
            	// go through all the pages
            	Element chapter = (Element)chapters.item(chapterCount);
            	// getElementsByTagName matches descendants at any depth, so nested page or iGame
            	// elements are collected as well.
            	NodeList pages = chapter.getElementsByTagName("page");
            	for(int pagesCount = 0; pagesCount < pages.getLength(); pagesCount++)
            	{
            		// get the page
            		Element page = (Element)pages.item(pagesCount);

            		// game
            		NodeList gameNodes = page.getElementsByTagName("iGame");
                    for(int selectedGame = 0; selectedGame < gameNodes.getLength(); selectedGame++)
                    {

                    	Element game = (Element)gameNodes.item(selectedGame);
                    	String path = BookUtils.parseMandatoryString(game, "iGame", "id");
                    	// Underscores are stripped from the id, so "g_1" becomes "g1".
                    	path = path.replace("_", "");
                    	String title = BookUtils.parseOptionalString(game, "iGame", "title");

                    	StringPair gamePath = new StringPair();
                    	gamePath.first = path ;
                    	gamePath.second = title ;
                    	games.add(gamePath);
                    }
            	}
            }
		}
        catch (Exception ex)
        {
            // Any exception is printed, and the games collected before it are still returned.
            ex.printStackTrace();
        }
        return games;
	}

    /**
     * Returns the larger display dimension in portrait and the smaller in landscape: an 800 by
     * 1280 screen gives 1280 upright and 800 turned. Both layout heights in onCreate are fractions
     * of this value.
     */
    final int getLongSide()
	{
		int longSide = -1;
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation = getResources().getConfiguration().orientation;
		if(orientation ==Configuration.ORIENTATION_PORTRAIT)
		{
			longSide = Math.max(display.getWidth(), display.getHeight());
		}
		else
		{
	        longSide = Math.min(display.getWidth(), display.getHeight());
		}
		return longSide;
	}

    
    @Override
    protected void onCreate(Bundle icicle)
    {   

        super.onCreate(icicle);
        // Only the presence of showPageThumbnailIndex matters; any value turns the thumbnail index
        // on.
        String temp = SplashActivity.getConfig("showPageThumbnailIndex");
        showIndex = temp != null;
    	double labelMargin = 0d;
        // An unparsable chaptersLabelMargin is ignored and the margin stays 0.
        try
        {
        	temp = SplashActivity.getConfig("chaptersLabelMargin");
        	if(temp != null)
        		labelMargin = Double.parseDouble(temp);
        	            
        }
        catch(Exception e)
        {}

        setContentView(R.layout.select_page_layout);

        findViewById(R.id.back).setOnClickListener(new PageSelectionClickListener(this));

        // Runs on first creation or after returnToShelf reset chapterPaths; all three vectors are
        // replaced together so they describe the same parse.
        if (chapterPaths == null)
        {
            chapterPaths = new Vector();
            chapterEntries = new Vector();
            pageEntries = new Vector();
	        try
	        {
	            // open the document
	            InputStream content = (EbookPackage.getInstance()).openAsset("chapters.xml");
	            Element document = BookUtils.parseDocumentRoot(content, "flipbook");

	            // go through all the chapters
	          	NodeList chapters = document.getElementsByTagName("chapter");
	            for(int chapterCount = 0; chapterCount < chapters.getLength(); chapterCount++)
	            {
	            	// get the attributes
	            	Element chapter = (Element)chapters.item(chapterCount);
	            	String name = BookUtils.parseOptionalString(chapter, "chapter", "name");

	            	// store the games
	            	Vector games = new Vector();

	            	// go through all the pages
	            	NodeList pages = chapter.getElementsByTagName("page");
	            	for(int pagesCount = 0; pagesCount < pages.getLength(); pagesCount++)
	            	{
	            		// get the page
	            		Element page = (Element)pages.item(pagesCount);

	            		// get the index
	            		int pageIndex = BookUtils.parseMandatoryInteger(page, "page", "index");
	            		
	                    AppUtils.logDebug("j:"+pagesCount + " index:"+pageIndex);
	                    // get the id
	            		String pageId = BookUtils.parseMandatoryString(page, "page", "id");

	                    AppUtils.logDebug("j:"+pagesCount+ " pageId:"+pageId);
	                    // store the index
	                    pageEntries.add(new PageNumber(pageId, pageIndex));
	                    // Only the first page of a chapter gives its list entry, at pageIndex - 1.
	                    // Chapters without a name get no row but still add a games vector, so
	                    // positions in chapterPaths and chapterEntries need not line up.
	                    if (pagesCount == 0)
	                    {
	                        if (name != null)
	                            chapterEntries.add(new Chapter(name, pageIndex-1));
	                    }

	            		// game
	            		NodeList gameNodes = page.getElementsByTagName("iGame");
                        for(int selectedGame = 0; selectedGame < gameNodes.getLength(); selectedGame++)
                        {

                        	Element game = (Element)gameNodes.item(selectedGame);
                    	    // Here the path attribute is stored unchanged, while loadGames reads
                    	    // id.
                    	    String path = BookUtils.parseMandatoryString(game, "iGame", "path");

                    	    games.add(path);
                        }

	            	}

	            	// create a chapter
                    chapterPaths.add(games);
	            }
	        
	            // The index entry is appended after all chapters, so when present it is the last
	            // row.
	            bookIndex = new HelpLoader();
                if (bookIndex.isLoaded())
                chapterEntries.add(new Chapter(bookIndex.getTitle(), defaultPageNumber));

            }
	        catch (Exception ex)
	        {
	            // A failure leaves whatever was already added in the vectors; since chapterPaths
	            // is no longer null, parsing is not retried until returnToShelf clears it.
	            ex.printStackTrace();
	        }
        }
    	
        BookContent book = BookTools.loadBookContent();

        // isLocked() decides whether a front cover counts as one extra page before the first
        // thumbnail.
        boolean hasCover = book.isLocked();
    	
        int firstPageNo =  0;
        // check for front cover
        if (hasCover)
        {
        	firstPageNo = 1;
        }
        // get the length
        int pagesLength = book.getWidth() + firstPageNo;

        // Thumbnails cover page indexes pagesLength through getHeight(): with width 2, a cover and
        // height 20, pagesLength is 3 and there are 18 entries for pages 3 to 20.
        int pagesCount = book.getHeight() - pagesLength + 1;

        // get the pages
        String[] pages = new String[pagesCount];
        for (int i = 0; i < pages.length; ++i)
        {
            String pageFile = null;
            AppUtils.logDebug("Trying pagePath for index:"+(i+pagesLength));
            BookLocator page = book.getPage(i + pagesLength);
            // A page that getPage cannot find leaves a null slot in the array handed to the
            // adapter.
            if(page!=null)
            {
            	AppUtils.logDebug("Trying pagePath for index found:"+page.getFileName());
            	pageFile =page.getFileName();
            	// Thumbnail names come from the page file name, so "p3.swf" becomes "p3ss.jpg".
            	pageFile = pageFile.replace(".swf", "ss.jpg");
            	AppUtils.logDebug("Trying pagePath for index replaced:"+pageFile);
            }
            AppUtils.logDebug("Trying pagePath for index setting:" +i+":  "+pageFile);
            pages[i] = pageFile;
        }

        // get the position
        int firstPage = getIntent().getIntExtra("page_number", -1000);
        if (firstPage == -1000)
        {
            firstPage = book.getWidth();
        }
        // Inverse of galleryItemClicked: with width 2 and a cover, page 7 gives position 4. The
        // result is then kept between 0 and pages.length - 1.
        firstPage -= book.getWidth();
        if (hasCover)
            firstPage -= 1;
        int position = Math.min(firstPage, pages.length - 1);
        position = Math.max(0, position);

        
		int longSide = getLongSide();
        RelativeLayout.LayoutParams params = null;
    	Gallery images = new Gallery(this);
		// The gallery is created in code and sized to the gallery fraction of getLongSide().
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) ((galleryHeightRatio)*longSide));
        AppUtils.logDebug("PageSelectionActivity: GALLERY HEIGHT: "+params.height);

        images.setLayoutParams(params);
        RelativeLayout galleryContainer = null;
        // The moveindexpagethumbnailstothebottom setting picks which of the two layout containers
        // receives the gallery.
        if(SplashActivity.isSettingEnabled("moveindexpagethumbnailstothebottom"))
        {
        	galleryContainer= (RelativeLayout) findViewById(R.id.galleryBottomContainer);
        }
        else
        {
        	galleryContainer= (RelativeLayout) findViewById(R.id.galleryTopContainer);
        }
        galleryContainer.addView(images);

        RelativeLayout listContainer= (RelativeLayout) findViewById(R.id.listContainer);
            // The list container keeps the rest of its layout params from the XML; only its height
            // is replaced.
            params = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
		params.height = (int) (listHeightRatio*longSide);
        AppUtils.logDebug("PageSelectionActivity: INDEX HEIGHT: "+params.height);


		listContainer.setLayoutParams(params);
    	
        // The adapter is given the gallery's own height, and the first thumbnail's page number.
        images.setAdapter(new PageAdapter(this, pages, (int)(galleryHeightRatio*longSide),showIndex, pagesLength));
    	
        final float scale = getResources().getDisplayMetrics().density;
        // 5 dp in pixels, rounded: density 1.5 gives 7.5 + 0.5 = 8.
        int padding = (int) ((5.0f * scale) + 0.5);
         
        images.setSpacing(padding);
        images.setUnselectedAlpha(0.5f);
        // Preselects the thumbnail computed from page_number above.
        images.setSelection(position);
        // Thumbnail and chapter clicks both get the book and the cover flag; the chapter listener
        // also gets the gallery.
        images.setOnItemClickListener(new PageItemClickListener(this, book, hasCover));

        final LayoutInflater mInflater = LayoutInflater.from(this);
        
        ListView listView = (ListView)findViewById(R.id.listView);
        Drawable divider = SplashActivity.getChaptersListDivider(this);
        if(divider!=null)
        	listView.setDivider(divider);
        listView.setAdapter(new PageListAdapter(this, this, chapterEntries, mInflater,labelMargin));

        listView.setOnItemClickListener(new GalleryItemClickListener(this, book, hasCover, images));

        BookTools.addVersionLabel(this);
    }

  
    @Override
	protected void onStart()
	{
		super.onStart();
        AppUtils.sendScreenName("Page Selection");
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and always leads to the shelf through returnToShelf.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            returnToShelf();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Goes to ProductionBookShelfActivity and resets chapterPaths so the next onCreate reads
     * chapters.xml again; the other vectors keep their contents until that parse replaces them.
     */
    final void returnToShelf()
    {
        Intent intent = new Intent();

        intent.setClass(PageSelectionActivity.this, ProductionBookShelfActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        chapterPaths = null;
        finish();
    }
}
