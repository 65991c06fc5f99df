/*
 * Handles taps in the book menu list. While the notes tree is expanded, its visible rows sit at
 * firstIndex among the regular menu items. Tapping a chapter row toggles it. Tapping a note row
 * jumps to the note's page and opens its sticky-note dialog. Tapping a regular item either toggles
 * the notes tree or closes the menu and runs that item's action.
 */
package pl.caltenex.ebooki;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.StickyNoteDialog;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MBookActivity activity;
    final int firstIndex;
    final List items;

    MenuItemClickListener(MBookActivity activity, int firstIndex, List items) {
        this.activity = activity;
        this.firstIndex = firstIndex;
        this.items = items;
    }

	@Override
	public final void onItemClick(AdapterView parent, View view, int index, long id) {
		MenuItem2 item;
        // Tree rows exist only while the notes root is expanded. Positions below firstIndex are
        // plain items at their own index. For example, with firstIndex 2 and 3 visible nodes,
        // tapped index 6 maps to items.get(3).
        if (activity.notesRoot != null && activity.notesRoot.expanded && index >= firstIndex)
        {
        	if (index < firstIndex + activity.notesRoot.countVisible()) {
	        	ChapterNode node = (ChapterNode) activity.notesRoot.getNodeAt(index - firstIndex);
		        // A row without a note is a chapter node: it is toggled and the list redrawn, and
		        // the menu stays open.
		        if (node.note == null) {
		        	node.expanded = !node.expanded;
		        	activity.menuAdapter.notifyDataSetChanged();
		        	return;
		        } else {
		        	// If findIndexOf returns null, the target stays at the model's width value; a
		        	// page id that fails to parse is looked up as 0.
		        	int target = activity.bookView.getBookModel().getWidth();
		        	int pageId = 0;
		        	try {
	        			pageId = Integer.parseInt((node.note.getPageId())); 
		        	}
		        	catch (Exception e) {}

		        	Integer d = activity.bookView.getBookModel().findIndexOf(pageId);
		        	if (d != null)
		        		target = d;
		        	
		        	// Closes the menu, jumps to the target page, and opens the note's dialog
		        	// there, with the activity registered to receive its changes.
		        	activity.hideBookMenu();
		        	activity.bookView.jumpToPage(target);
			        StickyNoteDialog dialog = new StickyNoteDialog(activity, new StickyButton(activity, node.note), target, activity.stateSync);
					dialog.setChangeListener(activity);				
					dialog.show();
					return;
				}
        	}
        	// skip the expanded note rows that precede this menu item
        	item = (MenuItem2) items.get(index - activity.notesRoot.countVisible());
		} else {
			item = (MenuItem2) items.get(index);
		}
		// The notes-list item toggles the tree in place. Every other item first closes the menu,
		// and then the activity handles its id.
		if(item.itemId == R.id.menuItemNotesList)
		{
			activity.notesRoot.expanded = !activity.notesRoot.expanded;
			activity.menuAdapter.notifyDataSetChanged();
		}
		else
		{
			activity.hideBookMenu();
			activity.handleMenuAction(item.itemId);        			
		}
	}
}
