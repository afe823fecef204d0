package zalnebex.com.common;

public class StringMethods {

	/**
	 * The text as it is up to max characters, else its first max characters and an ellipsis.
	 */
	public static String appendString(String text, int max) {
		if (text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + "...";
	}
}
