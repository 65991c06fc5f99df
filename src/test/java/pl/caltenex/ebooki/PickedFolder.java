/*
 * Serves the files of one local folder through the DocumentsProvider API, so code that uses a
 * document tree picked by the user can run in tests. install() points the static dir at a folder,
 * creates its Books subfolder and registers the provider under AUTHORITY. Each callback turns a
 * document id into a file relative to dir, and child ids are built as parent + "/" + name. The
 * nested shadow routes Robolectric's five-argument query to the Bundle form, which the platform
 * class dispatches by Uri to the query methods here.
 */
package pl.caltenex.ebooki;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test support: the device's documents provider, serving the folder the user picks in the system's
 * folder picker (ACTION_OPEN_DOCUMENT_TREE). Document ids are paths under one local folder, as the
 * device's storage provider names them.
 */
public class PickedFolder extends DocumentsProvider {
	static final String AUTHORITY = "standin.documents";
	/**
	 * Static, so the instance Robolectric creates reads the folder set by install(); each later
	 * install() switches every instance to the new folder.
	 */
	static File dir;

	/** Registers the provider over a new folder and returns the tree Uri the picker hands back. */
	static Uri install(File folder) {
		dir = folder;
		new File(dir, "Books").mkdirs();
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		// DocumentsProvider refuses to attach unless the provider is exported, grants Uri
		// permissions and requires MANAGE_DOCUMENTS for both reading and writing.
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(PickedFolder.class).create(info);
		// The tree's root document id is "Books", a path relative to dir.
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "Books");
	}

	static File file(String id) {
		return new File(dir, id);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Robolectric's resolver asks a provider in the older form; the device asks with a Bundle. */
	@Implements(DocumentsProvider.class)
	public static class ShadowDocumentsProvider {
		@RealObject
		DocumentsProvider real;

		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Selection, arguments and sort order are dropped; only the Uri and projection reach
			// the provider.
			return real.query(uri, projection, (Bundle) null, null);
		}
	}

	@Override
	public Cursor queryRoots(String[] projection) {
		// Roots have only the id column and no rows, since access goes through the tree Uri.
		return new MatrixCursor(new String[] {DocumentsContract.Root.COLUMN_ROOT_ID});
	}

	@Override
	public Cursor queryDocument(String id, String[] projection) throws FileNotFoundException {
		MatrixCursor c = new MatrixCursor(columns(projection));
		// A missing file fails with FileNotFoundException, which is how a document provider
		// reports an unknown id.
		if (!file(id).exists()) throw new FileNotFoundException(id);
		row(c, id);
		return c;
	}

	@Override
	public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
		MatrixCursor c = new MatrixCursor(columns(projection));
		// list() gives null for a missing parent or a regular file, so the loop then adds nothing
		// and the cursor stays empty.
		String[] names = file(parent).list();
		for (int i = 0; names != null && i < names.length; i++) row(c, parent + "/" + names[i]);
		return c;
	}

	private static String[] columns(String[] projection) {
		// A null projection asks for the full default column set.
		return projection != null ? projection : new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
				Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};
	}

	private static void row(MatrixCursor c, String id) {
		File f = file(id);
		MatrixCursor.RowBuilder row = c.newRow();
		row.add(Document.COLUMN_DOCUMENT_ID, id);
		row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
		row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
		row.add(Document.COLUMN_SIZE, f.length());
		// Folders advertise child creation, and files advertise write, delete and rename, which
		// the methods below carry out.
		row.add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
				: Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME);
		row.add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
	}

	@Override
	public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
		// parseMode turns a mode string such as "r", "rw" or "wt" into open flags.
		return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
		try {
			// createNewFile returns false if the file already exists, and that is reported as
			// FileNotFoundException. I/O errors are converted the same way, because the method may
			// only throw that type.
			if (!file(parent + "/" + name).createNewFile()) throw new FileNotFoundException(name + " exists");
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return parent + "/" + name;
	}

	@Override
	public void deleteDocument(String id) throws FileNotFoundException {
		if (!file(id).delete()) throw new FileNotFoundException(id);
	}

	@Override
	public String renameDocument(String id, String name) throws FileNotFoundException {
		// Keeps the id up to and including its last slash, then appends the new name.
		// "Books/a.bin" renamed to "b.bin" gives "Books/b.bin"; an id with no slash becomes just
		// the name.
		String renamed = id.substring(0, id.lastIndexOf('/') + 1) + name;
		if (!file(id).renameTo(file(renamed))) throw new FileNotFoundException(id);
		return renamed;
	}

	@Override
	public boolean isChildDocument(String parent, String id) {
		// The trailing slash keeps "Books2/x" from counting as a child of "Books". A match at any
		// depth below the parent counts.
		return id.startsWith(parent + "/");
	}
}
