/*
 * Holds a book's position, kind, file name and title; each slash in the name and title becomes an
 * underscore, so "a/b.bin" is stored as "a_b.bin", and null values stay null.
 */
package pl.caltenex.ebooki;

public final class BookLocator {
  public BookLocator(int position, int kind, String fileName, String title) {
    this.position = position;
    this.kind = kind;
    if (fileName != null) {
      this.fileName = fileName.replaceAll("/","_");
    }
    if (title != null) {
      this.title = title.replaceAll("/","_");
    }
  }

  public final int getPosition() {
    return this.position;
  }

  public final String getFileName() { return this.fileName; }
  public final String getTitle() { return this.title; }
  
  private int position;
  private int kind;
  private String fileName;
  private String title;

}
