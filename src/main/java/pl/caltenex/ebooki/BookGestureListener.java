/*
 * Turns the view's gesture-detector callbacks into changes of shared BookView state: pan offsets,
 * swipe offsets, zoom controls, sticky notes and the selected frame. onDown runs first for each
 * gesture. It hit-tests sticky notes and then page frames, setting selectedNote or
 * selectedElement. onScroll, onFling and onLongPress then clear or act on that selection.
 * Scrolling pans the content until a page edge, where drag distance accumulates into a swipe. A
 * fling hands the offsets to a FlipAnimation, and a long press either starts dragging the pressed
 * note or creates a new note and opens its dialog. All state lives in fields of the BookView,
 * which each handler invalidates to redraw.
 */
package pl.caltenex.ebooki;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.util.Iterator;
import java.util.List;

import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.notes.Note;
import pl.caltenex.ebooki.notes.NoteCollection;
import pl.caltenex.ebooki.task.StickyNoteDialog;
import pl.caltenex.ebooki.task.view.AppUtils;

final class BookGestureListener implements GestureDetector.OnGestureListener {
    final BookView view;

    BookGestureListener(BookView view) {
        this.view = view;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        AppUtils.logDebug("GestureDetector onSingleTapUp");
        // A tap only forwards a generic book event to the view's interaction listener; returning
        // false reports the tap as not consumed.
        this.view.interactionListener.onBookEvent();
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Any scroll drops a pending frame selection and swipe and releases a pressed note, so
        // selection made in onDown does not survive a drag.
        this.view.selectedElement = null;
        this.view.swipeActive = false;
        this.view.selectedElementIndex = 0;
        if(this.view.selectedNote != null) {
            this.view.selectedNote.reset();
            this.view.selectedNote = null;
        }

        // Pans freely unless a swipe is already pending or the content sits at an edge and the
        // drag pushes further past it. At the left edge offsetX is at least 0 and distanceX is
        // negative; at the right edge offsetX is at most -(maxWidth*zoom - viewWidth) and
        // distanceX is positive. Example: maxWidth 1000, zoom 1 and viewWidth 800 put the right
        // edge at offsetX -200.
        if(!this.view.scrollPending && (!(this.view.offsetX >= 0.0F) || !(distanceX < 0.0F)) && (!(this.view.offsetX <= -(DisplayConfig.maxWidth * this.view.zoom - this.view.viewWidth)) || !(distanceX > 0.0F))) {
            this.view.offsetX -= distanceX;
            this.view.offsetY -= distanceY;
        } else if(!this.view.scrollPending) {
            // At the page edge: accumulate distance until it is long enough to start a page swipe
            this.view.swipeOffsetY -= distanceX;
            // Past 40 px of accumulated distance the swipe is committed: scrollPending is set and
            // the accumulated amount seeds swipeOffsetX. Below that the content still pans as
            // usual, so short drags at an edge do not start a swipe.
            if(Math.abs(this.view.swipeOffsetY) > 40.0F) {
                this.view.scrollPending = true;
                this.view.swipeOffsetX = this.view.swipeOffsetY;
            } else {
                this.view.offsetX -= distanceX;
                this.view.offsetY -= distanceY;
            }
        } else {
            // Once a swipe is pending, each scroll moves only swipeOffsetX; offsetX and offsetY
            // stay where they are.
            this.view.swipeOffsetX -= distanceX;
        }

        this.view.invalidate();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // Long presses are ignored during a pinch and while notes are disabled. selectedNote is
        // set only by onDown when the press landed on a note, so that case drags the existing note
        // instead of creating a new one.
        if(!this.view.scaleDetector.isInProgress() && this.view.notesEnabled) {
            if(this.view.selectedNote != null) {
                this.view.selectedNote.beginDrag();
                this.view.showBinHint();
                this.view.invalidate();
            } else {
                float x = event.getX();
                float y = event.getY();
                // left is normalised over the whole spread, 0..1 for the left page and 1..2 for
                // the right. Example: maxWidth 1000, zoom 1, no offsets and x 750 give left
                // 1.5. top is normalised to the page height.
                float left = 2.0F * (x - this.view.offsetX - this.view.swipeOffsetX) / (this.view.zoom * DisplayConfig.maxWidth);
                float top = (y - this.view.offsetY) / (this.view.zoom * DisplayConfig.maxHeight);
                AppUtils.logDebug("Sticky, left=" + left + " top=" + top + " x=" + x + " y=" + y);
                AppUtils.logDebug("Sticky, DisplayConfig.maxWidth=" + DisplayConfig.maxWidth + " zoom=" + this.view.zoom + " DisplayConfig.maxWidth=" + DisplayConfig.maxWidth);
                System.out.println("Sticky, Constants.IMAGE_Height=" + DisplayConfig.maxHeight + " zoom=" + this.view.zoom + " Constants.IMAGE_Height=" + DisplayConfig.maxHeight);
                int page = BookView.currentPage;
                // The right half of the spread belongs to the next page
                if(left > 1.0F) {
                    ++page;
                    --left;
                }

                // A note is created only when the page resolves to a locator whose position the
                // model can index; otherwise the long press does nothing.
                BookLocator locator = this.view.bookModel.getPage(page);
                if(locator != null && this.view.bookModel.findIndexOf(Integer.valueOf(locator.getPosition())) != null) {
                    this.view.selectedElement = null;
                    this.view.swipeActive = false;
                    String userId = SplashActivity.getLoginTarget(this.view.getContext());
                    // The note stores the locator position as its page key and the press point
                    // clamped to 0..1, so a press below the page at top 1.3 is stored as 1.0. The
                    // last-update stamp comes from the note collection for the same login target.
                    Note note = new Note(LoginRequest.getUserId(this.view.getContext()), "" + locator.getPosition(), Math.max(0.0D, Math.min((double)left, 1.0D)), Math.max(0.0D, Math.min((double)top, 1.0D)), "", NoteCollection.getLastUpdate(this.view.getContext(), userId), "", "", SplashActivity.defaultColor, userId);
                    StickyButton sticky = new StickyButton(this.view.getContext(), note);
                    // The sticky is added to the page list before the dialog opens, so it is drawn
                    // at once; if the dialog is cancelled, StickyNoteCancelListener removes it
                    // again.
                    this.view.getStickyNotesForPage(page).add(sticky);
                    this.view.invalidate();
                    // The dialog receives the sticky, its page and the view's note store. The
                    // change listener is attached only when the view has one.
                    this.view.noteDialog = new StickyNoteDialog(this.view.context, sticky, page, this.view.noteStore);
                    if(this.view.taskListener != null) {
                        this.view.noteDialog.setChangeListener(this.view.taskListener);
                    }

                    this.view.noteDialog.setCancelListener(new StickyNoteCancelListener(this));
                    this.view.noteDialog.show();
                    // Zoom controls are hidden while the note dialog is open.
                    if(this.view.zoomControls != null) {
                        this.view.zoomControls.setVisible(false);
                    }
                }
            }
        }

    }

    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        AppUtils.logDebug("GestureDetector onFling(" + Float.toString(velocityX) + "," + Float.toString(velocityY) + ")");
        this.view.selectedElement = null;
        this.view.swipeActive = false;
        this.view.selectedElementIndex = 0;
        // One FlipAnimation is reused across flings; reset lets it start again with new end
        // points.
        if(this.view.pageAnimator == null) {
            this.view.pageAnimator = new FlipAnimation(this.view);
        } else {
            this.view.pageAnimator.reset();
        }

        this.view.pageAnimator.startX = this.view.offsetX;
        this.view.pageAnimator.startY = this.view.offsetY;
        // The glide target is the current offset plus half the fling velocity. For example,
        // velocityX -2000 px/s from offsetX -100 ends at -1100 after 500 ms, decelerating towards
        // the end. No clamp to the page edges is applied here.
        this.view.pageAnimator.endX = this.view.offsetX + velocityX / 2.0F;
        this.view.pageAnimator.endY = this.view.offsetY + velocityY / 2.0F;
        this.view.pageAnimator.setDuration(500L);
        this.view.pageAnimator.setInterpolator(new DecelerateInterpolator());
        this.view.startAnimation(this.view.pageAnimator);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Detaches any running fling animation, so a new touch stops the glide where it is.
        this.view.setAnimation(null);
        if(this.view.notesEnabled) {
            // Index 0 is the current (left) page and 1 the next (right) page, matching the
            // pageIndex passed to getNoteScreenPosition.
            StickyButtonList[] stickyLists = new StickyButtonList[]{this.view.getStickyNotesForPage(BookView.currentPage), this.view.getStickyNotesForPage(BookView.currentPage + 1)};

            for(int pageIndex = 0; pageIndex < stickyLists.length; ++pageIndex) {
                if(stickyLists[pageIndex] != null) {
                    Iterator iterator = stickyLists[pageIndex].iterator();

                    while(iterator.hasNext()) {
                        StickyButton sticky = (StickyButton)iterator.next();
                        float x = event.getX();
                        float y = event.getY();
                        // The view turns the note's stored position into a screen centre for its
                        // page index. The hit box is the note size scaled by zoom, so a 60 px wide
                        // note at zoom 2 covers 60 px on each side of that centre.
                        PointF center = this.view.getNoteScreenPosition((float)sticky.getPosX(), (float)sticky.getPosY(), pageIndex);
                        float halfWidth = 0.5F * sticky.getWidth() * this.view.zoom;
                        float halfHeight = 0.5F * sticky.getHeight() * this.view.zoom;
                        float left = center.x - halfWidth;
                        float right = halfWidth + center.x;
                        float top = center.y - halfHeight;
                        float bottom = center.y + halfHeight;
                        // A note hit records where the touch started, marks the note pressed and
                        // returns at once, leaving selectedElement and the zoom controls
                        // untouched.
                        if(x >= left && x < right && y >= top && y < bottom) {
                            this.view.touchStartX = x;
                            this.view.touchStartY = y;
                            this.view.selectedNote = sticky;
                            this.view.selectedNote.setPressed();
                            return true;
                        }
                    }
                }
            }
        }

        // In the frame hit-test, break leaves only the inner loop, so later elements and then the
        // right page are still tested, and the last hit found wins.
        int frameIndex = 0;
        PageData selected = null;

        for(PageData element : (List<PageData>) this.view.leftPageElements) {
            List frames = element.getFrameList();
            if(frames != null) {
                for(int index = 0; index < frames.size(); ++index) {
                    FrameEntry frame = (FrameEntry)frames.get(index);
                    if(frame != null) {
                        float x = event.getX();
                        float y = event.getY();
                        // Frame coordinates are scaled by zoom and interactionFactor, then shifted by the
                        // pan and swipe offsets.
                        float left = frame.getX() * this.view.zoom * this.view.interactionFactor + this.view.offsetX + this.view.swipeOffsetX;
                        float right = frame.getWidth() * this.view.zoom * this.view.interactionFactor + left;
                        float top = frame.getY() * this.view.zoom * this.view.interactionFactor + this.view.offsetY;
                        float bottom = frame.getHeight() * this.view.zoom * this.view.interactionFactor + top;
                        if(x >= left && x < right && y >= top && y < bottom) {
                            this.view.rightPageSelected = false;
                            frameIndex = index;
                            selected = element;
                            break;
                        }
                    }
                }
            }
        }

        for(PageData element : (List<PageData>) this.view.rightPageElements) {
            List frames = element.getFrameList();
            if(frames != null) {
                for(int index = 0; index < frames.size(); ++index) {
                    FrameEntry frame = (FrameEntry)frames.get(index);
                    if(frame != null) {
                        float x = event.getX();
                        float y = event.getY();
                        // Right page frames are shifted by half of the spread width
                        float left = frame.getX() * this.view.zoom * this.view.interactionFactor + this.view.offsetX + this.view.swipeOffsetX + DisplayConfig.maxWidth * this.view.zoom / 2.0F;
                        // With maxWidth 1000 and zoom 1 that shift is 500 px, the width of one
                        // page.
                        float right = frame.getWidth() * this.view.zoom * this.view.interactionFactor + left;
                        float top = frame.getY() * this.view.zoom * this.view.interactionFactor + this.view.offsetY;
                        float bottom = frame.getHeight() * this.view.zoom * this.view.interactionFactor + top;
                        if(x >= left && x < right && y >= top && y < bottom) {
                            this.view.rightPageSelected = true;
                            frameIndex = index;
                            selected = element;
                            break;
                        }
                    }
                }
            }
        }

        // With no hit, selectedElement is null and selectedElementIndex stays 0.
        this.view.selectedElement = selected;
        this.view.selectedElementIndex = frameIndex;
        // A touch on empty page area with the view enabled shows and refreshes the zoom controls
        // and arms swipeActive; a frame hit leaves both unchanged.
        if(this.view.selectedElement == null && this.view.isEnabled()) {
            if(this.view.zoomControls != null) {
                this.view.zoomControls.setVisible(true);
                this.view.updateZoomControls();
            }

            this.view.swipeActive = true;
        }

        this.view.invalidate();
        return true;
    }
}
