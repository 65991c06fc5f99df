/*
 * Wraps one book location, either a Storage Access Framework document marked by a "uri:" prefix on
 * the path or a plain file path. Delete, existence, rename, size and reading go to whichever
 * backing object the constructor set, and every method branches on documentFile being non-null.
 * Both kinds are read as a FileInputStream, so callers such as EbookPackage can take its
 * FileChannel either way.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class BookSource {
	
	private Context context;
	private DocumentFile documentFile;
	/**
	 * Tree grant used only by rename; it is set only for "uri:" paths when a tree URI is passed.
	 */
	private DocumentFile treeDocument;
	private File file;
	private String path;
	
	public BookSource(Context context, String path) {
		this(context, path, null);
	}

	public BookSource(Context context, String path, String treeUri) {
		this.context = context;
		this.path = path;
		if(path.startsWith("uri:")) {
			// Drops the four characters of "uri:" and parses the rest as a single-document URI.
			Uri uri = Uri.parse(path.substring(4));
			documentFile = DocumentFile.fromSingleUri(context, uri);
			if(treeUri != null) {
				treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
			}
		}
		else {
			file = new File(path);
		}
	}

	public boolean delete() {
		return documentFile != null ? documentFile.delete() : file.delete();
	}
	
	public boolean exists() {
		return documentFile != null ? documentFile.exists() : file.exists();
	}
	
	/**
	 * newPath is used only for plain files and newName only for documents. With a tree, the
	 * document is looked up among the tree's children by its current display name and renamed
	 * there; if no child has that name the result is false. The fields are left as they are, so
	 * later calls on this object still use the original path or URI.
	 */
	public boolean rename(String newPath, String newName) throws FileNotFoundException {		
		boolean success = false;
		if(documentFile != null) {
			if(treeDocument != null) {
				DocumentFile df = treeDocument.findFile(documentFile.getName());
				if(df != null) {
					success = df.renameTo(newName);
				}
			}
			else {
				success = documentFile.renameTo(newName);
			}
		}
		else {
			success = file.renameTo(new File(newPath));
		}
		return success;
	}
	
	public long length() {	
		return documentFile != null ? documentFile.length() : file.length();
	}
	
	public long getFreeSpace() {
		// Documents report 0 because there is no file system path to query.
		return documentFile != null ? 0 : file.getUsableSpace();
	}
	
	public boolean isDocument() {
		return documentFile != null;
	}
	
	public File getFile() {
		return file;
	}

	public FileInputStream openInputStream() throws FileNotFoundException {
		if(documentFile != null) {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
			// The returned stream owns the descriptor and closes it when the stream is closed.
			return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
		}
		else {
			return new FileInputStream(file);
		}
	}
	
	public String getPath() {
		return path;
	}
}
