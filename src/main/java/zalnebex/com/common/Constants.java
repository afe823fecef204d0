package zalnebex.com.common;

import zalnebex.com.cliptunes.R;

public class Constants {

	/**
	 * Default of the "MIN_DATA_ID" setting: minimum-data mode is off.
	 */
	public static final boolean IS_MIN_DATA_FALSE = false;

	private static final int[] PROGRESS_FRAMES = { R.drawable.loading_1, R.drawable.loading_2,
			R.drawable.loading_3, R.drawable.loading_4 };

	/**
	 * The drawable of progress frame 0 to 3.
	 */
	public static int returnProgressBar(int frame) {
		return PROGRESS_FRAMES[frame];
	}
}
