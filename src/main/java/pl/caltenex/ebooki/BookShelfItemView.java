/*
 * One shelf row, bound to a local book, a remote book or both, that chooses its title, thumbnail
 * and visible buttons from what exists and turns clicks into ShelfAction calls on its listener. It
 * must be inflated from a layout containing the image, text and three button ids, and bind must
 * run before any click, because onClick compares against the buttons stored by bind.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;

public class BookShelfItemView extends RelativeLayout implements View.OnClickListener {
	private LocalBookInfo localBook;
	private RemoteBook remoteBook;
	private View downloadButton;
	private View updateButton;
	private View deleteButton;
	private ShelfActionListener listener;
	
	public BookShelfItemView(Context context) {
		super(context);
	}

	public BookShelfItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookShelfItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clicks on the row itself are also routed to onClick, so the whole row acts as a button.
	 */
	public final void bind(LocalBookInfo localBook, RemoteBook remoteBook, ShelfActionListener listener) {
		this.listener = listener;
		this.remoteBook = remoteBook;
		this.localBook = localBook;
		BookUtils.log("BookShelfItemView init " + remoteBook + "   " + localBook);
		ImageView shelfImage = (ImageView) findViewById(R.id.imageView);
		TextView shelfTitle = (TextView) findViewById(R.id.titleTextView);
		TextView shelfDescription = (TextView) findViewById(R.id.descriptionTextView);
		downloadButton = (View) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(this);
		updateButton = (View) findViewById(R.id.updateButton);
		updateButton.setOnClickListener(this);
		deleteButton = (View) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);

		// When a remote book exists, its thumbnail, title and description take priority over the
		// local copy's.
		if (remoteBook != null) {
			try {
				shelfImage.setBackgroundDrawable(BookUtils.loadBitmapDrawable(remoteBook.getThumbnailUrl(), getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			shelfTitle.setText(remoteBook.getTitle());
			shelfDescription.setText(remoteBook.getDescription());
			// A book that is only remote offers download, and the row is dimmed to 60% opacity by
			// a zero-length alpha animation kept with fillAfter.
			if (localBook == null) {
				downloadButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.6f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				this.startAnimation(alpha);
			} else if (localBook != null) {
				long remoteVersion = remoteBook.getVersion();
				// Update and delete appear when the local version is lower; for example, local 3
				// against remote 4 shows update.
				boolean requireUpdate = localBook.getVersion() < remoteVersion;
				if (requireUpdate) {
					downloadButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					downloadButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				downloadButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
			}
		} else if (localBook != null) {
			try {
				shelfImage.setBackgroundDrawable(localBook.getThumbnail());
			} catch (Exception e) {
				e.printStackTrace();
			}
			shelfTitle.setText(localBook.getTitle());
			shelfDescription.setText(localBook.getDescription());
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		this.setOnClickListener(this);
	}
	
	public final LocalBookInfo getLocalBook() {
		return localBook;
	}
	
	public final RemoteBook getRemoteBook() {
		return remoteBook;
	}
	
	@Override
	public void onClick(View v) {
		// The update button and a tap on a row with no local copy both request a download; a tap
		// on a row with a local copy opens it.
		if (v == downloadButton || v == updateButton || (v == this && localBook == null)) {
			listener.onShelfAction(ShelfAction.download, this);
		} else if (v == deleteButton) {
			listener.onShelfAction(ShelfAction.remove, this);
		} else if (v == this) {
			listener.onShelfAction(ShelfAction.show, this);
		}
	}
}
