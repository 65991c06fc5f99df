/*
 * Reads a packed book file whose index at the start maps asset names to byte ranges, then serves
 * assets from those ranges as byte arrays or bounded streams. loadIndex must run before readAsset,
 * openAsset, computeHash or getSplashAndVideoPaths, since they use the entries, source and
 * headerLength it sets. One shared instance is reached through getInstance. openAsset takes a
 * permit from a one-permit semaphore and keeps it when it returns a stream, and manifest values
 * are parsed once and cached until the next index load.
 */
package pl.caltenex.ebooki;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Semaphore;

import org.w3c.dom.Element;

import pl.caltenex.ebooki.task.view.AppUtils;

public final class EbookPackage {
	
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static EbookPackage instance = null;
	
	private BookSource source;
	/**
	 * Start offset of the first index entry; computeHash hashes this many leading bytes.
	 */
	private int headerLength = 0;
	
	/**
	 * Maps asset name to its TextRange, where first is the start offset and last the byte length.
	 */
	private Hashtable entries = new Hashtable();
	/**
	 * Cached result of getSplashAndVideoPaths; each index load clears it.
	 */
	private Hashtable splashPaths = null;
	
	/**
	 * One permit, so a second openAsset call waits until the permit held by an earlier stream is
	 * released.
	 */
	public static Semaphore loadSemaphore = new Semaphore(1);
	/**
	 * Number of callers waiting on the semaphore, used only in debug logging.
	 */
	static volatile int activeLoads = 0; 
	
	public static EbookPackage getInstance() {
		if(instance == null) {
			instance = new EbookPackage();
		}
		return instance;
	}
	
	public final void load(BookSource source) throws IOException {
		loadIndex(source, false);
	}

	public final void loadIndex(BookSource source, boolean forceReload) throws IOException {
		// A reload of the same path is skipped unless forced; paths are compared as strings, so
		// two spellings of one file both load.
		if(forceReload == false && this.source != null && this.source.getPath().equals(source.getPath())) return;
		
		this.splashPaths = null;
		this.source = source;
		this.entries.clear();

		InputStream is = null;
		try {
		is = source.openInputStream();
		DataInputStream dis = new DataInputStream(is);
		// Index layout: an int entry count, then per entry a modified UTF-8 name with a two-byte
		// length, an int start offset and an int length. A repeated name keeps the later record.
		int count = dis.readInt();		
		for(int i = 0; i < count; ++i) {
			TextRange r = new TextRange();
			r.text = dis.readUTF();
			r.first = dis.readInt();
			r.last = dis.readInt();
			if(i == 0) {
				this.headerLength = r.first;
			}
			entries.put(r.text, r);
        }
		} catch(IOException e) {
			// Clearing the source makes the next load of the same path run again instead of being
			// skipped; entries read before the failure stay in the table.
			this.source = null;
			throw e;
		} finally {
			if(is != null) is.close();
		}
	}

	/**
	 * MD5 over the first headerLength bytes of the file, the manifest.xml asset and the file size
	 * as an 8-byte big-endian long. It uses the headerLength of the last loaded index, not one
	 * read from source. The 16-byte digest is printed as 32 uppercase hex digits, and a digest
	 * failure returns null.
	 */
	public final String computeHash(BookSource source) throws IOException {

		InputStream is = source.openInputStream();
		int l = headerLength;
		long sourceSize = source.length();
		// A reported size of 0 disables the upper check, so only negative lengths are rejected
		// then.
		if(l < 0 || (sourceSize > 0 && l > sourceSize)) {
			is.close();
			throw new IOException("Invalid header length: " + l);
		}
		byte[] b = new byte[l];
		is.read(b);
		is.close();
		byte manifest[] = readAsset("manifest.xml");
		long fileSize = source.length();
		byte[] longBytes = ByteBuffer.allocate(8).putLong(fileSize).array();
		final ByteBuffer buf = ByteBuffer.allocate(b.length + manifest.length + longBytes.length);
		buf.put(b);
		buf.put(manifest);
		buf.put(longBytes);

		String md5 = null;
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			byte[] rawData = buf.array();
			byte[] digestResult = instance.digest(rawData);
			final BigInteger bi = new BigInteger(1, digestResult);
			// 16 shifted left by one gives the width 32, so a digest with leading zero bytes keeps
			// all its digits.
			md5 = String.format("%0" + (digestResult.length << 1) + "X", bi);
		} catch(Exception e) {
			md5 = null;
		}

		return md5;
	}

	/**
	 * Returns null for a name not in the index, otherwise an array of exactly the entry's length
	 * read from its start offset. Synchronized with openAsset on this instance, but it never takes
	 * the semaphore.
	 */
	public final synchronized byte[] readAsset(String assetName) throws IOException {

		AppUtils.logDebug("getAssetAsByteArray opened");

		final TextRange resource = (TextRange) entries.get(assetName);
		if(resource == null) {
			AppUtils.logDebug("getAssetAsByteArray null");
			return null;
		}
		checkRange(resource);
		byte[] b = new byte[resource.last];

		// Documents are read through the FileChannel of their descriptor stream and files through
		// a RandomAccessFile; in both cases the range stream is closed before its channel or file.
		if(source.isDocument()) {
			FileChannel fc = source.openInputStream().getChannel();
			try {
			fc.position(resource.first);
			AssetCloseListener acl = new AssetCloseListener(this);
			RangeChannelInputStream rcis = new RangeChannelInputStream(fc, resource.last, resource.first, acl); 
			rcis.read(b);
			rcis.close();
			} finally {
				fc.close();
			}
		}
		else {
			File f = source.getFile();
			RandomAccessFile bookFile = new RandomAccessFile(f, "r");
			try {
			AppUtils.logDebug("xxxx_ getAsset:" + assetName + " size:"+resource.last + " start:" + resource.first);
			bookFile.seek(resource.first);
			AssetCloseCallback acc = new AssetCloseCallback(this);
			RangeFileInputStream rfis = new RangeFileInputStream(bookFile, resource.last, resource.first, acc);
			rfis.read(b);
			rfis.close();
			} finally {
				bookFile.close();
			}
		}
		
		return b;
	}
			
	/**
	 * The returned stream is the caller's to close; the semaphore permit taken here is released in
	 * this method only when opening fails with an IOException.
	 */
	public final synchronized InputStream openAsset(String assetName) throws IOException {
		
		final TextRange resource = (TextRange) entries.get(assetName);
		if (resource == null) {
			AppUtils.logDebug("getAsset " + assetName + " not found! Returning null inputstream!");
			return null;
		}
		checkRange(resource);
		try {
			// activeLoads goes up before waiting and down after, so the logged values show how
			// many callers are queued.
			AppUtils.logDebug("BEFORE SEMAPHORE LOCK " + (++activeLoads));
			loadSemaphore.acquire();
			AppUtils.logDebug("AFTER SEMAPHORE LOCK " + (--activeLoads));
		}
		catch(InterruptedException ex) {
			--activeLoads;
			// The interrupt flag is restored before converting to InterruptedIOException so
			// callers further up still see it.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for asset");
		}
		
		InputStream is = null;
		try {
		if(source.isDocument()) {
			FileChannel fc = source.openInputStream().getChannel();
			AppUtils.logDebug("xxxx_ getAsset:" + assetName + " size:"+resource.last + " start:" + resource.first);
			fc.position(resource.first);
			SemaphoreReleaseCallback src = new SemaphoreReleaseCallback(this);
			is = new RangeChannelInputStream(fc, resource.last, resource.first, src);
		}
		else {
			File f = source.getFile();
			RandomAccessFile bookFile = new RandomAccessFile(f, "r");
			AppUtils.logDebug("xxxx_ getAsset:" + assetName + " size:"+resource.last + " start:" + resource.first);
			bookFile.seek(resource.first);
			SemaphoreReleaseOnClose src = new SemaphoreReleaseOnClose(this);
			is = new RangeFileInputStream(bookFile, resource.last, resource.first, src);
		}
		} catch(IOException e) {
			// Without this release the permit would stay taken and later openAsset calls would
			// wait on it.
			loadSemaphore.release();
			throw e;
		}
		
		return is;
	}

	/**
	 * Rejects negative values and ranges that run past the end, e.g. with a 1000-byte source,
	 * start 900 and length 200 fail because 200 exceeds 1000 minus 900. A source length of 0
	 * disables the end check.
	 */
	private void checkRange(TextRange range) throws IOException {
		long first = range.first;
		long size = range.last;
		long sourceSize = source.length();
		if(first < 0 || size < 0 || (sourceSize > 0 && (first > sourceSize || size > sourceSize - first))) {
			throw new IOException("Invalid asset range: " + range.text);
		}
	}

	/**
	 * Parses the manifest.xml asset once and copies selected optional attributes into a table
	 * keyed by attribute name, leaving absent ones out. Any exception is printed and the table
	 * built so far is still cached and returned, so a failed parse is not retried until loadIndex
	 * clears the cache.
	 */
	public final Hashtable getSplashAndVideoPaths() {

		if (splashPaths != null) {
			return splashPaths;
		}
		Hashtable images = new Hashtable();
		try {
			AppUtils.logDebug("getSplashAndVideoPaths start");
			InputStream in = openAsset("manifest.xml");
			if (in != null) {
				Element manifest = BookUtils.parseDocumentRoot(in, "manifest");
				String loadingIMG = BookUtils.parseOptionalString(manifest, "manifest", "loadingImg");
				AppUtils.logDebug("loadingIMG:" + loadingIMG);
				if(loadingIMG != null) {
					images.put("loadingImg", loadingIMG);
				}
				String introVid = BookUtils.parseOptionalString(manifest, "manifest", "introVid");
				AppUtils.logDebug("introVid:" + introVid);
				if(introVid != null) {
					images.put("introVid", introVid);
				}
				String packageID = BookUtils.parseOptionalString(manifest, "manifest", "packageId");
				AppUtils.logDebug("packageId:" + packageID);
				if(packageID != null) {
					images.put("packageId", packageID);
				}
				
				String packageVersion = BookUtils.parseOptionalString(manifest, "manifest", "packageVersion");
				AppUtils.logDebug("packageVersion:" + packageVersion);
				if(packageVersion != null) {
					images.put("packageVersion", packageVersion);
				}
				String formatVersion = BookUtils.parseOptionalString(manifest, "manifest", "formatVersion");
				AppUtils.logDebug("formatVersion:" + formatVersion);
				if(formatVersion != null) {
					images.put("formatVersion", formatVersion);
				}
				String onChapterClick = BookUtils.parseOptionalString(manifest, "manifest", "onChapterClick");
				AppUtils.logDebug("onChapterClick:" + onChapterClick);
				if(onChapterClick != null) {
					images.put("onChapterClick", onChapterClick);
				}
				String taskSwitchArrowSize = BookUtils.parseOptionalString(manifest, "manifest", "taskSwitchArrowSize");
				AppUtils.logDebug("taskSwitchArrowSize:" + taskSwitchArrowSize);
				if(taskSwitchArrowSize != null) {
					images.put("taskSwitchArrowSize", taskSwitchArrowSize);
				}
				String backgroundColor = BookUtils.parseOptionalString(manifest, "manifest", "backgroundColor");
				AppUtils.logDebug("backgroundColor:" + backgroundColor);
				if(backgroundColor != null) {
					images.put("backgroundColor", backgroundColor);
				}
				String helpFile = BookUtils.parseOptionalString(manifest, "manifest", "helpFile");
				AppUtils.logDebug("helpFile:" + helpFile);
				if(helpFile != null) {
					images.put("helpFile", helpFile);
				}
				
				String productCode = BookUtils.parseOptionalString(manifest, "manifest", "productCode");
				AppUtils.logDebug("productCode:" + productCode);
				if(productCode != null) {
					images.put("productCode", productCode);
				}
				
				String owlFrame = BookUtils.parseOptionalString(manifest, "manifest", "owlFrame");
				AppUtils.logDebug("owlFrame:" + owlFrame);
				if(owlFrame != null) {
					images.put("owlFrame", owlFrame);
				}
				
				// Only a true value adds this key, so its presence alone is the flag.
				if(BookUtils.parseOptionalBoolean(manifest, "manifest", "showPageThumbnailIndex") == true) {
					images.put("showPageThumbnailIndex", "");
				}
				
				String chaptersLabelAlignment = BookUtils.parseOptionalString(manifest, "manifest", "chaptersLabelAlignment");
				AppUtils.logDebug("chaptersLabelAlignment:" + chaptersLabelAlignment);
				if(chaptersLabelAlignment != null) {
					images.put("chaptersLabelAlignment", chaptersLabelAlignment);
				}
				
				String chaptersLabelColor = BookUtils.parseOptionalString(manifest, "manifest", "chaptersLabelColor");
				AppUtils.logDebug("chaptersLabelColor:" + chaptersLabelColor);
				if(chaptersLabelColor != null) {
					images.put("chaptersLabelColor", chaptersLabelColor);
				}
				
				String chaptersListDivider = BookUtils.parseOptionalString(manifest, "manifest", "chaptersListDivider");
				AppUtils.logDebug("chaptersListDivider:" + chaptersListDivider);
				if(chaptersListDivider != null) {
					images.put("chaptersListDivider", chaptersListDivider);
				}
				
				String chaptersLabelMargin = BookUtils.parseOptionalString(manifest, "manifest", "chaptersLabelMargin");
				AppUtils.logDebug("chaptersLabelMargin:" + chaptersLabelMargin);
				if(chaptersLabelMargin != null) {
					images.put("chaptersLabelMargin", chaptersLabelMargin);
				}
				
				String taskGrouping = BookUtils.parseOptionalString(manifest, "manifest", "taskGrouping");
				AppUtils.logDebug("taskGrouping:" + taskGrouping);
				if(taskGrouping != null) {
					images.put("taskGrouping", taskGrouping);
				}
				
				String epub = BookUtils.parseOptionalString(manifest, "manifest", "epub");
				AppUtils.logDebug("epub:" + epub);
				if(epub != null) {
					images.put("epub", epub);
				}
			}
			else {
				AppUtils.logDebug("Manifest not found! Will not load splash and video urls!");
			}
			
			for(Enumeration en = images.keys(); en.hasMoreElements();) {
				String key = (String)en.nextElement();
				AppUtils.logDebug("getSplashAndVideoPaths :" + key + " :" + (String)images.get(key));
			}
			AppUtils.logDebug("getSplashAndVideoPaths end ||||||");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		splashPaths = images;
		return images;
	}
}
