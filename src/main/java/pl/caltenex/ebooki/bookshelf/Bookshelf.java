/*
 * Keeps a user's bookshelf as a tree of folders and book entries, stored as JSON in
 * SharedPreferences under a key built from the login. load parses the saved tree, links or adds
 * the library books, drops entries that have no book and writes the result back. prefs, prefsKey
 * and bookIndex are set only on the root that load returns, and only that root's nextId is used,
 * so moveItem and renameFolder must be called on that root. removeBook uses those fields to find
 * the folder that saves. parse, prune and save each walk the folders with an explicit stack.
 */
package pl.caltenex.ebooki.bookshelf;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Bookshelf extends BookshelfNode {
	/**
	 * Returns null if the stored text cannot be parsed. Otherwise the tree is saved once after
	 * merge and prune, so entries without a book also disappear from storage.
	 */
	public static Bookshelf load(SharedPreferences prefs, String login,
			Collection<pl.caltenex.ebooki.api.BookEntry> books) {
		Bookshelf bs = null;
		try {
			String key = String.format(keyFormat, login);
			JSONObject json = new JSONObject(prefs.getString(key, defaultBookshelfJson));
			bs = parse(json);
			bs.prefs = prefs;
			bs.prefsKey = key;
			bs.merge(books);
			bs.prune();
			bs.save();
		} catch (JSONException e) {
			// TODO Log.
		}
		return bs;
	}

	public final List getItems() {
		return items;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getId() {
		return id;
	}
	
	/**
	 * When onto is a book, it must be in this folder's own items; otherwise indexOf gives -1 and
	 * set throws. item is removed only from this folder's items. save needs prefs, which only the
	 * loaded root has.
	 */
	public final void moveItem(BookshelfNode item, BookshelfNode onto) {
		Bookshelf folder = null;
		if (onto instanceof Bookshelf) {
			// Simple case: move item onto a folder.
			folder = (Bookshelf) onto;
		} else {
			// Complicated case: move item into a newly created folder
			// that takes the place of book entry 'onto'.
			int index = items.indexOf(onto);
			// Example: with nextId 5, dropping entry A onto entry B puts a new folder with id 5
			// where B was. That folder holds B, then A, and nextId becomes 6.
			folder = new Bookshelf(nextId++);
			BookshelfNode moved = items.set(index, folder);
			folder.items.add(moved);
		}
		items.remove(item);
		folder.items.add(item);
		save();
	}
	
	/**
	 * Searches depth first for an entry that has a linked book and this code, and returns the
	 * folder it was taken from, or null if none matches. The entry moves up one level into parent,
	 * and a folder left empty is dropped from parent. With parent null, the entry is only removed
	 * here and nothing is saved.
	 */
	public final Bookshelf removeBook(String productCode, Bookshelf parent) {
		BookEntry entryFound = null;
		for (final BookshelfNode item : items) {
			if (item instanceof BookEntry) {
				BookEntry e = (BookEntry) item;
				if (e.hasBook() && e.getCode().equals(productCode)) {
					entryFound = e;
					break;
				}
			} else {
				// The method returns right after the child call because the child may have changed
				// this.items, and going on with the loop would fail the iterator.
				Bookshelf b = ((Bookshelf) item).removeBook(productCode, this);
				if (b != null) {
					// The root saves here only when the entry sat deeper than its direct child
					// folder. When b is that child, the child has already saved this root as its
					// parent.
					if (prefs != null && b != item) {
						save();
					}
					return b;
				}
			}
		}
		Bookshelf result = null;
		if (entryFound != null) {
			items.remove(entryFound);
			if (parent != null) {
				parent.items.add(entryFound);
				if (items.size() == 0) {
					parent.items.remove(this);
				}
				if (parent.prefs != null) {
					parent.save();
				}
			}
			result = this;
		}
		return result;
	}
	
	public final void renameFolder(Bookshelf folder, String name) {
		folder.name = name;
		save();
	}
	
	private Bookshelf(int id) {
		this.id = id;
	}
	
	private static Bookshelf parse(JSONObject json) throws JSONException {
		int rootId = json.getInt("id");
		Bookshelf root = new Bookshelf(rootId);
		// nextId ends one above the largest folder id seen anywhere in the tree, and never below
		// the root id plus one.
		root.nextId = rootId + 1;
		
		Stack<Pair<Bookshelf, JSONObject>> subdirectories = new Stack<Pair<Bookshelf,JSONObject>>();
		// The null at the bottom of the stack ends the loop once the last pushed folder has been
		// handled.
		subdirectories.push(null);
		for (Pair<Bookshelf, JSONObject> nextJson = new Pair<Bookshelf, JSONObject>(root, json);
				nextJson != null;
				nextJson = subdirectories.pop())
		{
			JSONArray items = nextJson.second.getJSONArray("items");
			for (int i = 0; i < items.length(); ++i) {
				JSONObject item = items.getJSONObject(i);
				if (item.getString("type").equals("folder")) {
					final int id = item.getInt("id");
					root.nextId = Math.max(root.nextId, id + 1);
					Bookshelf b = new Bookshelf(id);
					b.name = item.optString("name", "Nowy folder");
					subdirectories.push(new Pair<Bookshelf, JSONObject>(b, item));
					nextJson.first.items.add(b);
				} else {
					String productCode = item.getString("code");
					BookEntry e = new BookEntry(productCode);
					// Only the root's index is filled here. If a code repeats, the index keeps the
					// last entry read.
					root.bookIndex.put(productCode, e); 
					nextJson.first.items.add(e);
				}
			}
		}
		
		return root;
	}
	
	/**
	 * A book whose code is already indexed is linked to that entry. Any other book is appended to
	 * the root as a new entry, which is not put into the index.
	 */
	private void merge(Collection<pl.caltenex.ebooki.api.BookEntry> books) {
		for (final pl.caltenex.ebooki.api.BookEntry b : books) {
			BookEntry e = bookIndex.get(b.getProductCode());
			if (e == null) {
				e = new BookEntry(b);
				items.add(e);
			} else {
				e.setBook(b);
			}
		}
	}
	
	/**
	 * Removes, in every folder, each entry that merge did not link to a book, and drops its code
	 * from the index. Folders stay, even if they end up empty.
	 */
	private void prune() {
		Stack<Bookshelf> subdirectories = new Stack<Bookshelf>();
		subdirectories.push(null);
		for (Bookshelf nextShelf = this; nextShelf != null; nextShelf = subdirectories.pop()) {
			Iterator<BookshelfNode> i = nextShelf.items.iterator();
			while (i.hasNext()) {
				BookshelfNode item = i.next();
				if (item instanceof Bookshelf) {
					subdirectories.push((Bookshelf) item);
				} else {
					BookEntry e = (BookEntry) item;
					if (!e.hasBook()) {
						i.remove();
						bookIndex.remove(e.getCode());
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the whole tree as JSON and commits it under prefsKey. A JSONException leaves
	 * storage unchanged.
	 */
	private void save() {
		try {
			SharedPreferences.Editor e = prefs.edit();
			String key = prefsKey;
			// Locale.US keeps %d in ASCII digits. The root object gets no name.
			JSONObject json = new JSONObject(String.format(Locale.US, "{'type':'folder','id':%d}", id));
			Stack<Pair<Bookshelf, JSONObject>> subdirectories = new Stack<Pair<Bookshelf,JSONObject>>();
			subdirectories.push(null);
			for (Pair<Bookshelf, JSONObject> nextJson = new Pair<Bookshelf, JSONObject>(this, json);
					nextJson != null;
					nextJson = subdirectories.pop())
			{
				JSONArray items = new JSONArray();
				for (final BookshelfNode item : nextJson.first.items) {
					if (item instanceof Bookshelf) {
						Bookshelf b = (Bookshelf) item;
						JSONObject folderJson = new JSONObject(String.format(Locale.US,
								"{'type':'folder','id':%d}", b.id));
						// The folder name is user input, so it is not formatted into the JSON text.
						folderJson.put("name", b.name);
						subdirectories.push(new Pair<Bookshelf, JSONObject>(b, folderJson));
						// The folder object enters its parent's array before it has items. Its
						// items array is put in when its pair is popped, and the output sees it
						// because the array holds the same object.
						items.put(folderJson);
					} else {
						BookEntry be = (BookEntry) item;
						items.put(new JSONObject(String.format(Locale.US, "{'type':'book','code':'%s'}", be.getCode())));
					}
				}
				nextJson.second.put("items", items);
			}
			String value = json.toString();
			e.putString(key, value).commit();
		} catch (JSONException e) { }
	}
	
	private List<BookshelfNode> items = new ArrayList<BookshelfNode>();
	
	/**
	 * The next free folder id; only the root's value is read, by moveItem.
	 */
	private int nextId;
	
	private int id;
	
	private String name = "Nowy folder";
	
	private Map<String, BookEntry> bookIndex = new HashMap<String, BookEntry>();
	
	/**
	 * Null in nested folders; removeBook checks it to decide which folder saves.
	 */
	private SharedPreferences prefs;
	
	private String prefsKey;
	
	private static String keyFormat = "BOOKSHELF_ITEMS_KEY_%s";
	
	/**
	 * The org.json parser accepts these single-quoted keys.
	 */
	private static final String defaultBookshelfJson = "" +
			"{'type':'folder','id':1,'items':[" +
			"]}";
}
