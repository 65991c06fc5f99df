/*
 * Feeds a grid or list view with the contents of one bookshelf model: folders and book entries.
 * setModel captures the model's item list, rebuildVisible filters that list by category and sorts
 * it into visibleItems, and getView draws each visible node, wiring per-row listeners that call
 * back into this adapter and its activity. Filter changes, moves, addBook and getCategoryAt each
 * rebuild visibleItems and then call notifyDataSetChanged, so view positions index the current
 * visibleItems. Subclasses only choose the row layout.
 */
package pl.caltenex.ebooki;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.caltenex.ebooki.bookshelf.BookEntry;
import pl.caltenex.ebooki.bookshelf.Bookshelf;
import pl.caltenex.ebooki.bookshelf.BookshelfNode;
import pl.caltenex.ebooki.customviews.DragAwareAdapter;
import pl.caltenex.ebooki.customviews.ProgressCircle;
import pl.caltenex.ebooki.splash.R;

/**
 * Base class for bookshelf adapter. Wraps the visible shelf contents as a list
 * model and serves it to the grid or list view that sits on the shelf.
 * 
 */
abstract class BookShelfBaseAdapter extends BaseAdapter implements DragAwareAdapter {

    /**
     * The model's full item list as last given to setModel; getCategoryAt searches it for folders.
     */
    private List allItems = new ArrayList();
    /**
     * The filtered, sorted nodes actually shown; getCount, getItemAt and every position argument
     * refer to this list.
     */
    private List visibleItems = new ArrayList();
    final ProductionBookShelfActivity activity;
    /**
     * Null shows every book; otherwise only books whose category equals it, ignoring case, are
     * shown.
     */
    private String categoryFilter = null;

    BookShelfBaseAdapter(ProductionBookShelfActivity activity) {
        this.activity = activity;
    }

	/**
	 * Row layout used for both books and folders; it is also stored as the view tag to tell
	 * whether a recycled view has the right layout.
	 */
	protected abstract int getLayoutResId();
	
	@Override
	public final boolean isDraggable(int itemPos){
		// Only book entries in the grid layout can be dragged; folders and all list rows cannot.
		return getLayoutResId() == R.layout.book_grid_item && getItemAt(itemPos) instanceof BookEntry;
	}

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

	/**
	 * The list that rebuildVisible reads on filter changes, moves and renames; setModel sets it to
	 * the same list as allItems.
	 */
	List items = new ArrayList();
    Bookshelf model;
	
	/**
	 * Folders always pass the filter; books pass when no filter is set or their category matches.
	 * Example: filter "math" and items [folder B, book x (Math), book y (Art)] give [B, x]. The
	 * comparator then puts folders first by name, then downloaded books, then the rest, each group
	 * by title.
	 */
	void rebuildVisible(List items) {
		visibleItems.clear();
		for (BookshelfNode node : (List<BookshelfNode>) items) {
			if ((categoryFilter == null || (node instanceof BookEntry && ((BookEntry) node).getBook().getCategory().equalsIgnoreCase(categoryFilter))) || node instanceof Bookshelf) {
				visibleItems.add(node);
			}
		}
		Collections.sort(visibleItems, new BookShelfItemComparator(this));
	}
    
    /**
     * Must be called before moveItem, addBook or updateBook, which use model or items.
     */
    public final void setModel(Bookshelf model){
    	this.model = model;
        this.allItems = model.getItems();
        items = this.allItems;
        rebuildVisible(this.items);
        notifyDataSetChanged();
    }
    
    public final void setCategoryFilter(String categoryFilter) {
        this.categoryFilter = categoryFilter;
        rebuildVisible(items);
        notifyDataSetChanged();
    }

    /**
     * Takes a folder id, not a position. Besides returning the folder's name, it shows that
     * folder's own items in place of the current list without changing items, so the next rebuild
     * from items goes back to the top-level list. Returns an empty string when no top-level folder
     * has the id.
     */
    public final String getCategoryAt(int i) {
        for(BookshelfNode n : (List<BookshelfNode>) allItems){
            if(n instanceof Bookshelf && ((Bookshelf)n).getId() == i){
                rebuildVisible(((Bookshelf)n).getItems());
                notifyDataSetChanged();
                return ((Bookshelf)n).getName();
            }
        }
        return "";
    }

    /**
     * Matches the product code ignoring case and returns its visible position; when no visible
     * book matches it returns 0, the same as the first position.
     */
    public final int indexOfBook(String bookCode){
        for(int i = 0; i < visibleItems.size(); ++i){
            BookshelfNode n = (BookshelfNode)visibleItems.get(i);
            if(n instanceof BookEntry && ((BookEntry)n).getBook().getProductCode().compareToIgnoreCase(bookCode) == 0){
                return i;
            }
        }
        return 0;
    }
    
    /**
     * a and b are visible positions, so they are turned into nodes before the model moves them,
     * because model order differs from the filtered, sorted view.
     */
    public final void moveItem(int a, int b){
        // Any book showing its tool buttons is cleared first.
        if (activity.contextBookCode != null) {
            activity.clearContextBook();
        }
        BookshelfNode item1 = (BookshelfNode) visibleItems.get(a);
        BookshelfNode item2 = (BookshelfNode) visibleItems.get(b);
        model.moveItem(item1, item2);
        rebuildVisible(items);
        notifyDataSetChanged();
    }

    /**
     * Hands the product code to model.removeBook and returns the Bookshelf it gives back, after
     * clearing any context book and refreshing the view.
     */
    public final Bookshelf addBook(String productCode) {
        if (activity.contextBookCode != null) {
            activity.clearContextBook();
        }
        Bookshelf item = model.removeBook(
                productCode, null);
        
        rebuildVisible(items);
        notifyDataSetChanged();
        return item;
    }
    
    @Override
    public int getCount() {
        return visibleItems.size();
    }

    public final BookshelfNode getItemAt(int i) {
        return (BookshelfNode) visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the visible list is rebuilt.
        return i;
    }

    /**
     * Swaps the new book data into every visible entry whose product code matches exactly, case
     * included; it does not call notifyDataSetChanged itself.
     */
    public final void updateBook(pl.caltenex.ebooki.api.BookEntry book) {
        rebuildVisible(items);
        for (BookshelfNode node : (List<BookshelfNode>) visibleItems) {
            if (node instanceof pl.caltenex.ebooki.bookshelf.BookEntry && ((pl.caltenex.ebooki.bookshelf.BookEntry) node)
                    .getBook().getProductCode().compareTo(book.getProductCode()) == 0) {
                ((pl.caltenex.ebooki.bookshelf.BookEntry) node).setBook(book);
            }
        }
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        final BookshelfNode node = getItemAt(i);
        final Integer layout = getLayoutResId();
        if (node instanceof BookEntry) {
            // Book row.
            final pl.caltenex.ebooki.api.BookEntry book = ((BookEntry) node).getBook();
            // A fresh view is inflated when none is recycled, when the book is downloading, or
            // when the recycled view's tag differs from the layout, so a downloading row never
            // reuses another row's views.
            if (view == null || activity.downloadingBooks
                    .containsKey(book.getProductCode()) || view.getTag() != layout) {
                view = activity.getLayoutInflater().inflate(layout, null);
                view.setTag(layout);
            }
            // Book and folder parts share one layout, and a recycled view may come from a folder
            // row, so each part's visibility is set explicitly.
            view.findViewById(R.id.book_layout)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.folder_layout)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.title_edit)
                    .setVisibility(View.GONE);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(book.getTitle());
            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            // Layouts without a description view skip this step.
            if (descriptionView != null) {
                descriptionView.setText(book.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
            }
            
			// The cover is decoded from the raw image bytes on every bind.
			final byte[] coverBytes = book.getImageData();
			((ImageView) view.findViewById(R.id.book)).setImageBitmap(BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length));
			view.findViewById(R.id.tool_buttons).setVisibility(View.GONE);
			
			view.findViewById(R.id.disabled_mask).setVisibility(book.isDownloaded(activity) ? View.GONE : View.VISIBLE);
			final View downloadIcon = view.findViewById(R.id.book_download_icon);
			downloadIcon.setVisibility(book.isDownloaded(activity) ? View.GONE : View.VISIBLE);
			final View deleteButton = view.findViewById(R.id.delete);
			// Delete is INVISIBLE, keeping its space, only for a book that is not downloaded, not
			// downloading and shown at the top level (visibleFolderId 0). Example: an undownloaded
			// book in folder 3 still shows delete.
			deleteButton
					.setVisibility(!book.isDownloaded(activity)
							&& activity.visibleFolderId == 0
							&& !activity.downloadingBooks.containsKey(book.getProductCode()) ? View.INVISIBLE
							: View.VISIBLE);
			deleteButton.setOnClickListener(new BookDeleteClickListener(this, book));
			view.findViewById(R.id.info).setOnClickListener(new BookInfoClickListener(this, book));
			// Tool buttons show only on the row whose product code equals the activity's
			// contextBookCode, which a long press sets.
			view.findViewById(R.id.tool_buttons).setVisibility(book.getProductCode().equals(activity.contextBookCode) ? View.VISIBLE : View.GONE);

			view.findViewById(R.id.new_badge).setVisibility(book.isUpdateAvailable(activity) ? View.VISIBLE : View.GONE);
			// Touch tracking blocks shelf refreshes for the length of a touch on this row.
			view.setOnTouchListener(new BookTouchListener(this));
			view.setOnLongClickListener(new BookLongClickListener(this, book));
			view.setOnClickListener(new BookOpenClickListener(this, book));
            ProgressCircle progress = (ProgressCircle) view.findViewById(R.id.book_download_progress);
            progress.setVisibility(View.GONE);
            // While downloading, the circle shows the stored fraction, is recorded in pendingBooks
            // under the product code, and replaces the download icon; rows that are not
            // downloading remove their entry.
            if (activity.downloadingBooks.containsKey(book.getProductCode())) {
                progress.setVisibility(View.VISIBLE);
                progress.setValue((Float) activity.downloadingBooks.get(book.getProductCode()));
                activity.pendingBooks.put(book.getProductCode(), progress);
                downloadIcon.setVisibility(View.GONE);
            } else {
                activity.pendingBooks.remove(book.getProductCode());
            }
        } else {
            // Folder row.
            Bookshelf folder = (Bookshelf) node;
            // Folder rows reuse any recycled view with the same layout tag; unlike book rows,
            // downloads play no part here.
            if (view == null || view.getTag() != layout) {
                view = activity.getLayoutInflater().inflate(getLayoutResId(), null);
                view.setTag(layout);
            }

            view.findViewById(R.id.book_layout).setVisibility(View.GONE);
            view.findViewById(R.id.folder_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tool_buttons).setVisibility(View.GONE);
            view.findViewById(R.id.disabled_mask).setVisibility(View.GONE);
            // Clears text left over from a book row when the view is recycled.
            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            if (descriptionView != null) {
                descriptionView.setText("");
            }

            EditTextBackEvent input = (EditTextBackEvent) view.findViewById(R.id.title_edit);
            final TextView titleView = (TextView) view.findViewById(R.id.title);
            // The edit field commits on done through TitleEditActionListener and closes the code
            // entry on back; a long press on the row starts editing and a click opens the folder.
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setOnEditorActionListener(new TitleEditActionListener(this, titleView, input, folder));
            input.setBackListener(new TitleEditCancelListener(this));
            titleView.setText(folder.getName());
            titleView.setTextColor(activity.getResources().getColor(R.color.dark_blue));
            view.setOnLongClickListener(new TitleEditLongClickListener(this, titleView, input));
            view.setOnClickListener(new BookClickListener(this, folder));
        }
        return view;
    }
}
