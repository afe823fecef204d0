/*
 * Checks two common helpers: that addHeadersToArray puts a letter header before each run of sorted
 * users and gives an empty list for empty input, and that appendString cuts longer text to the
 * maximum plus "...".
 */
package zalnebex.com.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zalnebex.com.actor.GraphUser;

public class CommonRulesTest {

	/**
	 * Turns headers into their bracketed letter and other users into full names, so one string
	 * compares a whole list.
	 */
	static String shown(List<GraphUser> list) {
		List<String> rows = new ArrayList<String>();
		for (GraphUser user : list) {
			rows.add(user.getIsHeader() ? "[" + user.getLetterForHeader() + "]" : user.getFullName());
		}
		return rows.toString();
	}

	@Test
	public void headersGoBeforeEachRunOfNamesStartingWithOneLetterWhateverItsCase() {
		List<GraphUser> sorted = Arrays.asList(new GraphUser("1", "aaron", "Cole", null),
				new GraphUser("2", "Anna", "Berg", null), new GraphUser("3", "bob", "Evans", null),
				new GraphUser("4", "Zoe", "Hart", null));
		assertEquals("[[A], aaron Cole, Anna Berg, [B], bob Evans, [Z], Zoe Hart]", shown(ArrayFunctions.addHeadersToArray(sorted)));
		assertEquals("[]", shown(ArrayFunctions.addHeadersToArray(new ArrayList<GraphUser>())));
	}

	@Test
	public void appendStringCutsOnlyTextLongerThanTheMaximum() {
		assertEquals("abcde", StringMethods.appendString("abcde", 5));
		assertEquals("abc...", StringMethods.appendString("abcde", 3));
	}
}
