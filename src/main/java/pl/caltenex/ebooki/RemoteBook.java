/*
 * Immutable description of a downloadable book, read from one XML element through BookUtils
 * mandatory-string parsing. The dotted version string is packed into one long by parseVersion, and
 * toVersionString turns it back into text. formatVersion keeps only its digits.
 */
package pl.caltenex.ebooki;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public final class RemoteBook
{

    public RemoteBook(Element element)
    {
        url = BookUtils.parseMandatoryString(element, "remote_book", "url");
        bookId = BookUtils.parseMandatoryString(element, "remote_book", "id");
        thumbnailUrl = BookUtils.parseMandatoryString(element, "remote_book", "thumbnailUrl");
        title = BookUtils.parseMandatoryString(element, "remote_book", "title");
        String s = BookUtils.parseMandatoryString(element, "remote_book", "version");
        checksum = BookUtils.parseMandatoryString(element, "remote_book", "checksum");
        formatVersion = BookUtils.parseMandatoryString(element, "remote_book", "formatVersion");
        description = BookUtils.parseMandatoryString(element, "remote_book", "description");
        // A version without exactly three integer parts throws IllegalArgumentException and aborts
        // construction.
        version = parseVersion(s);
        if(formatVersion != null)
            formatVersion = formatVersion.replaceAll("\\D+", "");
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public final String getBookId()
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

    public final String getChecksum()
    {
        return checksum;
    }

    public final String getDescription()
    {
        return description;
    }

    /**
     * Prints the lowest part first. toVersionString(2003001) gives "1.3.2", because 2003001 % 1000
     * = 1, 2003001 / 1000 % 1000 = 3, and 2003001 / 1000000 = 2. This matches parseVersion, which
     * puts the last dotted part in the millions.
     */
    public static String toVersionString(long l)
    {
        String as[] = new String[3];
        as[0] = (new StringBuilder()).append(l % (long)1000).append(".").toString();
        as[1] = (new StringBuilder()).append(as[0]).append(l / (long)1000 % (long)1000).append(".").toString();
        as[2] = (new StringBuilder()).append(as[1]).append(l / (long)1000000).toString();
        return as[2];
    }

    public static long parseVersion(String s)
    {
        long l;
        try
        {
            StringTokenizer stringtokenizer = new StringTokenizer(s, ".");
            // StringTokenizer skips empty tokens, so "1..2" yields two tokens and is rejected,
            // like any other count but three.
            if(stringtokenizer.countTokens() != 3)
                throw new IllegalArgumentException("Z\ufffda liczba kropek");
            int ai[] = new int[3];
            for(int i = 0; i < ai.length; i++)
                try
                {
                    ai[i] = Integer.parseInt(stringtokenizer.nextToken());
                }
                catch(Exception exception)
                {
                    // A NumberFormatException from a non-numeric part is turned into an
                    // IllegalArgumentException that keeps only its message.
                    throw new IllegalArgumentException(exception.getMessage());
                }

            // Parts are weighted 1, 1000 and 1000000 from left to right, so "1.3.2" becomes
            // 2003001. Only parts from 0 to 999 round-trip: "1.1000.0" gives 1000001, the same as
            // "1.0.1".
            l = ai[2] * 1000000 + ai[1] * 1000 + ai[0];
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            // Every failure inside the try ends here and is rethrown as one
            // IllegalArgumentException with a format prefix added to its message.
            throw new IllegalArgumentException((new StringBuilder()).append("Niepoprawny format wersji: ").append(illegalargumentexception.getMessage()).toString());
        }
        return l;
    }

    private String url;
    private String bookId;
    private String thumbnailUrl;
    private String title;
    private String formatVersion;
    private long version;
    private String checksum;
    private String description;
}
