/*
 * Holds a chapter title and its page number, logging each chapter as it is created.
 */
package pl.caltenex.ebooki;

public final class Chapter {
    public String title;
    public int page;

    public Chapter(String title, int page) {
        this.title = title;
        this.page = page;
        BookUtils.log("Chapter " + title + "  " + page);
    }
}
