package pl.caltenex.ebooki;

/**
 * Page number entry.
 */
public final class PageNumber {

	/** Text of the entry. */
	String text;
	/** Page index. */
	int index;
	
	/**
	 * Constructor.
	 * 
	 * @param text Text for the entry
	 * @param index Page index.
	 */
	public PageNumber(String text, int index) {
		this.text = text;
		this.index = index;
	}
	
	/**
	 * Parse page number.
	 * 
	 * @return Page number
	 */
	public final int parseNumber() {
		int number;

		try {
			// Keeps only the digits, so "p. 12a" gives 12 and "-5" gives 5; null text, no digits
			// or an int overflow yield 0.
			number = Integer.parseInt(text.replaceAll("\\D+", ""));
		} catch (Exception e) {
			e.printStackTrace();
			number = 0;
		}

		return number; 		
	}

}
