/*
 * Metadata for a locally stored book, set once in the constructor and read through getters.
 * RemoteBook.parseVersion turns the version string into a number, and the format version is
 * reduced to its digits.
 */
package pl.caltenex.ebooki;

import android.graphics.drawable.BitmapDrawable;

public final class LocalBookInfo 
{
    /**
     * The -1 default is always replaced in the constructor by whatever parseVersion returns.
     */
    private long           version      = -1;
    private String         path         = null;
    private BitmapDrawable thumbnail    = null;
    private String         bookId       = null;
    private String         title        = null;
    private String         description  = null;
    private String         formatVersion = null;

    public LocalBookInfo(String mVersion, String mPath, BitmapDrawable mThumbnail, String Id, String bookTitle, String mDescription, String format)
    {
        this.path        = mPath;
        this.thumbnail   = mThumbnail;
        this.bookId      = Id;
        this.title       = bookTitle;
        this.description = mDescription;
        this.formatVersion = format;
        version = RemoteBook.parseVersion(mVersion);
        // Removes every run of non-digits, so "v1.2" becomes "12"; a null format stays null.
        if(formatVersion != null)
        	formatVersion = formatVersion.replaceAll("\\D+","");
        
    	// Logs the raw format argument, not the digits-only value that is stored.
    	BookUtils.log("LocalBook : version:"+version+" path:"+path+" thumbnail:"+thumbnail+" id:"+Id+" title:"+title+" description:"+description+" formatVersion:"+format);
    }
    
    public final String getPath()
    {
        return path;
    }
    
    public final BitmapDrawable getThumbnail()
    {
        return thumbnail;
    }
    
    public final String getId()
    {
        return bookId;
    }
    
    public final String getTitle()
    {
        return title;
    }
    
    public final long getVersion()
    {
        return version;
    }
    
    public final String getDescription()
    {
        return description;
    }

    public final String getFormatVersion()
    {
        return formatVersion;
    }
}
