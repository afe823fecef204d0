/*
 * Checks that the application caches one analytics tracker per name. It also checks that the
 * friend chooser reports its screen view and then its send event on the app tracker, read back
 * from log lines tagged Analytics.
 */
package zalnebex.com.cliptunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zalnebex.com.application.ClipTunes;
import zalnebex.com.application.ClipTunes.TrackerName;

@RunWith(HostRunner.class)
public class AnalyticsTest {

	@Test
	public void screenViewsAndEventsGoThroughTheAppTracker() throws Exception {
		ClipTunes app = (ClipTunes) RuntimeEnvironment.getApplication();
		// The same name returns the cached instance; a different name gets its own tracker.
		assertSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.APP_TRACKER));
		assertNotSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.GLOBAL_TRACKER));

		ContactsChooserActivity chooser = ContactsChooserTest.open(ContactsChooserTest.clip("2026-12-18 12:00:00"));
		// The send action is pressed with nobody ticked, yet the screen view and the send event
		// are both expected, in that order.
		shadowOf(chooser).clickMenuItem(R.id.action_icon);
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			hits.add(item.msg);
		}
		assertEquals("[APP_TRACKER screen=Friend Chooser Screen {type=screenview}, "
				+ "APP_TRACKER screen=Friend Chooser Screen {type=event, category=Clip Sent to Friends, action=Sent, label=sentoff, value=1}]",
				hits.toString());
	}
}
