/*
 * Plain mutable holder that pairs a text with first and last values.
 */
package pl.caltenex.ebooki;

public final class TextRange {
	public String text;
	public int first;
	public int last;
}
