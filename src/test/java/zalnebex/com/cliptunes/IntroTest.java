/*
 * Walks the intro pager across its four pages, checking the slogan, each step's instruction text
 * and the skip label, then presses skip.
 */
package zalnebex.com.cliptunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class IntroTest {

	@Test
	public void swipesThroughFourPagesAndSkipsToTheNewsFeed() {
		IntroFragHandler intro = Robolectric.setupActivity(IntroFragHandler.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		TextView skip = (TextView) intro.findViewById(R.id.skip_content);
		assertEquals(4, pager.getAdapter().getCount());
		// Lets the pager's fragments attach before their views are read.
		ShadowLooper.idleMainLooper();
		assertEquals(intro.getString(R.string.slogan), text(intro, R.id.slogan_tv));
		assertEquals("Skip", skip.getText().toString());

		// Pages 1 to 3 hold steps 1 to 3, hence steps[page - 1]; page 0 is the slogan.
		int[] steps = { R.string.step_1, R.string.step_2, R.string.step_3 };
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			// Pager fragments are found by the tag FragmentPagerAdapter gives them, built from the
			// pager id and the page index.
			TextView instruction = (TextView) intro.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
					.findViewById(R.id.instruction_text);
			assertEquals(intro.getString(steps[page - 1]), instruction.getText().toString());
			// The label reads Done only on the last page.
			assertEquals(page == 3 ? "Done" : "Skip", skip.getText().toString());
		}

		skip.performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(NewsFeedActivity.class.getName(), next.getComponent().getClassName());
		// Skip opens the news feed and closes the intro.
		assertTrue(intro.isFinishing());
	}

	static String text(IntroFragHandler activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
