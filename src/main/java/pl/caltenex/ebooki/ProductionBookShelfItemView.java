/*
 * Shelf row that turns clicks on itself or on its download, label and remove children into
 * BookAction calls for one BookEntry on the registered BookActionListener.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import pl.caltenex.ebooki.api.BookEntry;

public class ProductionBookShelfItemView extends RelativeLayout implements View.OnClickListener {
    
	private BookActionListener actionHandler;

	public ProductionBookShelfItemView(Context context) {
		super(context);
	}
	
	public ProductionBookShelfItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public ProductionBookShelfItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
	
	private View downloadButton;
	private View removeButton;
	private View downloadLabel;

	private BookEntry book;

	@Override
	public void onClick(View view)
	{
		// && binds tighter than ||, so download fires for the download button or label, or for the
		// row itself while the book is not downloaded; a row click on a downloaded book falls
		// through to show.
		if(view==downloadButton || view == downloadLabel || view==this && (!book.isDownloaded(getContext())))
		{
			actionHandler.onAction(BookAction.download,book);
		}
		else if(view==removeButton)
		{
			actionHandler.onAction(BookAction.remove, book);
		}
		else if(view==this)
		{
			actionHandler.onAction(BookAction.show, book);
		}
	}

}
