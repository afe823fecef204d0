package zalnebex.com.common;

import java.util.ArrayList;
import java.util.List;

import zalnebex.com.actor.GraphUser;

public class ArrayFunctions {

	/**
	 * Takes friends sorted case-insensitively by full name and returns them with a header entry
	 * (the upper-case first letter) before each run of names that begin with that letter.
	 */
	public static List<GraphUser> addHeadersToArray(List<GraphUser> friends) {
		List<GraphUser> withHeaders = new ArrayList<GraphUser>();
		String letter = "";
		for (GraphUser friend : friends) {
			String first = friend.getFullName().substring(0, 1).toUpperCase();
			if (!first.equals(letter)) {
				letter = first;
				withHeaders.add(GraphUser.createHeader(letter));
			}
			withHeaders.add(friend);
		}
		return withHeaders;
	}
}
