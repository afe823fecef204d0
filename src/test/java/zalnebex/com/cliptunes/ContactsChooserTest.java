/*
 * Drives the friend chooser against the stub servers with the signed-in token from HostRunner. It
 * covers the letter-grouped friend list, ticking friends and sending the clip, and the toasts and
 * follow-up screen for success, refusal and network failure. It also covers pull-to-refresh in
 * minimum-data mode, the invite action, and a token lacking the friends permission.
 */
package zalnebex.com.cliptunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnebex.com.cliptunes.HostRunner.await;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;
import zalnebex.com.actor.Clip;

@RunWith(HostRunner.class)
public class ContactsChooserTest {

	/**
	 * Starts the chooser as the app would, with the clip under extra CLIP, and runs it through
	 * create, start and resume.
	 */
	static ContactsChooserActivity open(Clip clip) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ContactsChooserActivity.class).putExtra("CLIP", clip);
		return Robolectric.buildActivity(ContactsChooserActivity.class, in).setup().get();
	}

	static Clip clip(String sentAt) {
		// Fields in constructor order, as the parcel test reads them back: song id 7, track 5001,
		// sender Zoe with id 3001, the message, the clip from 10,000 to 20,000 ms, then the
		// sent-at time under test.
		return new Clip(7, "5001", "Zoe", "3001", "listen to this", 10000, 20000, sentAt);
	}

	/** The rows as shown: a header's letter, or a friend's name. */
	static List<String> rows(ContactsChooserActivity chooser) throws Exception {
		RecyclerView list = HostRunner.layOut((RecyclerView) chooser.findViewById(R.id.my_recycler_view));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView header = (TextView) row.findViewById(R.id.header_text);
			TextView name = (TextView) row.findViewById(R.id.user_name_tv);
			// Header rows show only the header text, so its visibility tells a header from a
			// friend.
			rows.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : name.getText().toString());
		}
		return rows;
	}

	static View row(ContactsChooserActivity chooser, int position) {
		// Needs rows() first, since children exist only after the list is laid out.
		return ((RecyclerView) chooser.findViewById(R.id.my_recycler_view)).getChildAt(position);
	}

	@Test
	public void listsFriendsUnderLettersAndSendsTheClipToTheTickedOnes() throws Exception {
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		// Sorting ignores case, so bob and carla follow Anna, and each header is the upper-case
		// first letter. Positions 2 and 6 below are Anna Berg and carla Diaz.
		assertEquals("[A, Aaron Cole, Anna Berg, B, bob Evans, C, carla Diaz]", rows(chooser).toString());

		row(chooser, 2).findViewById(R.id.check_box_selected).performClick();
		row(chooser, 6).findViewById(R.id.check_box_selected).performClick();
		shadowOf(chooser).clickMenuItem(R.id.action_icon);
		// The chooser finishes once sending completes, so waiting on that lets the posts and the
		// toast land.
		await(() -> chooser.isFinishing());

		// One post per ticked friend, in list order, each carrying the total count and the clip's
		// fields.
		assertEquals(2, Servers.clips().size());
		JSONObject first = Servers.clips().get(0);
		assertEquals("1001", first.getString("person_id"));
		assertEquals("anna@example.com", first.getString("email"));
		assertEquals("1003", Servers.clips().get(1).getString("person_id"));
		assertEquals(2, first.getInt("num_people"));
		assertEquals("5001", first.getString("soundcloud_id"));
		assertEquals("listen to this", first.getString("track_message"));
		assertEquals(10000, first.getInt("start_time"));
		assertEquals("Song sent!", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(NewsFeedActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("DID_RETURN", false));
		// Only the news feed is started.
		assertNull(shadowOf(chooser).getNextStartedActivity());
	}

	@Test
	public void sendingToNobodyAsksToSelectPeopleAndPostsNothing() throws Exception {
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		rows(chooser);
		shadowOf(chooser).clickMenuItem(R.id.action_icon);
		assertEquals(chooser.getString(R.string.select_people), ShadowToast.getTextOfLatestToast());
		// Gives any background post time to reach the stub before checking that none arrived.
		Thread.sleep(300);
		assertEquals(0, Servers.clips().size());
		assertNull(shadowOf(chooser).getNextStartedActivity());
	}

	@Test
	public void aClipTheServerRefusesShowsSomethingWentWrong() throws Exception {
		// a clip rebuilt from a parcel has no sent_at, and the server refuses it
		ContactsChooserActivity chooser = open(clip(null));
		rows(chooser);
		row(chooser, 1).findViewById(R.id.check_box_selected).performClick();
		shadowOf(chooser).clickMenuItem(R.id.action_icon);
		await(() -> chooser.isFinishing());
		assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Servers.clips().size());
	}

	@Test
	public void aSendThatNeverReachesTheServerShowsTheSendingError() throws Exception {
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		rows(chooser);
		row(chooser, 1).findViewById(R.id.check_box_selected).performClick();
		// With the stub servers marked down, the request fails in transport rather than being
		// refused, which the chooser reports with the sending-error string.
		Servers.down = true;
		shadowOf(chooser).clickMenuItem(R.id.action_icon);
		await(() -> chooser.isFinishing());
		assertEquals(chooser.getString(R.string.error_with_sending), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefreshShowsTheChangedListWithBundledIconsOnMinimumData() throws Exception {
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		rows(chooser);
		Servers.setFriends(HostRunner.TOKEN, new JSONArray("[{\"id\":\"1009\",\"first_name\":\"Dora\",\"last_name\":\"Fox\"}]"));
		// Turns on minimum-data mode, under the same preferences key that defaults to off, before
		// refreshing so the rebuilt rows use it.
		chooser.getSharedPreferences("AppSettings", 0).edit().putBoolean("MIN_DATA_ID", true).commit();
		chooser.onRefresh();
		// Two entries: the D header plus Dora, as headers are added to the fetched list.
		await(() -> chooser.friends.size() == 2);
		assertEquals("[D, Dora Fox]", rows(chooser).toString());
		ImageView picture = (ImageView) row(chooser, 1).findViewById(R.id.profile_im);
		// In minimum-data mode the row shows the bundled person icon instead of a fetched picture.
		assertEquals(R.drawable.icon_person, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void inviteOpensTheInviteScreen() throws Exception {
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		shadowOf(chooser).clickMenuItem(R.id.action_invite);
		assertEquals(InviteFragmentHandler.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutTheFriendsPermissionItAsksTheLoginForItAndLoadsNoList() throws Exception {
		// Replaces the default token, which carries user_friends, with one holding no permissions.
		HostRunner.signIn(HostRunner.TOKEN);
		ContactsChooserActivity chooser = open(clip("2026-12-18 12:00:00"));
		Intent login = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
		Thread.sleep(300);
		// No adapter means the friend list was never loaded.
		assertNull(((RecyclerView) chooser.findViewById(R.id.my_recycler_view)).getAdapter());
	}
}
