package pl.caltenex.ebooki;

/**
 * Pair of strings.
 */
public final class StringPair {

	/** First string. */
	public String first;
	/** Second string. */
	public String second;
		
}
