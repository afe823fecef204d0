/*
 * Opens the track player on clips served by the stub servers and checks what it shows and does.
 * This covers the message, title and duration, and playing from the clip's start until its end. It
 * also covers the favourite star kept on the server, the details dialog and menu built from the
 * track info, and the timeline marks and their toggle. Finally it checks the loading loop's
 * lifetime and the Clip parcel round trip, on Robolectric's shadow media player with stream
 * durations registered by HostRunner.
 */
package zalnebex.com.cliptunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnebex.com.cliptunes.HostRunner.await;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.Servers;
import zalnebex.com.actor.Clip;

@RunWith(HostRunner.class)
public class TrackReceiverTest {

	/** Opens the clip as the app does: a Clip parcel in extra SONG_CLIP; waits for the track info. */
	static TrackReceiverActivity open(String trackId, String message) throws Exception {
		Clip clip = new Clip(7, trackId, "Zoe", "3001", message, 10000, 20000, "2026-12-18 12:00:00");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TrackReceiverActivity.class).putExtra("SONG_CLIP", clip);
		TrackReceiverActivity player = Robolectric.buildActivity(TrackReceiverActivity.class, in).setup().get();
		// Waits until the star is visible and the timeline view exists, which the test takes as
		// the track info having arrived.
		await(() -> player.iconStar.getVisibility() == View.VISIBLE && player.dragView != null);
		return player;
	}

	static String text(TrackReceiverActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	static int image(View view) {
		// The resource id the view's drawable was created from, used to tell icons apart.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheClipFromItsStartAndStopsAtItsEnd() throws Exception {
		TrackReceiverActivity player = open("5001", "listen to this");
		assertEquals(View.VISIBLE, player.findViewById(R.id.usermessage_layout).getVisibility());
		assertEquals("listen to this", text(player, R.id.usermessage_tv));
		String title = Servers.tracks().get("5001").getString("title");
		// Track 5001's title is longer than 70 characters, so the bar shows its first 70 and an
		// ellipsis.
		assertEquals(title.substring(0, 70) + "...", text(player, R.id.actionbar_tv));
		// The duration is shown as minutes and two-digit seconds.
		assertEquals("1:00", text(player, R.id.time_duration));
		assertEquals(player.waveFormLayout, player.dragView.getParent());

		player.findViewById(R.id.play_button).performClick();
		assertTrue(player.mMediaPlayer.isPlaying());
		// Playback starts at the clip start, 10,000 ms.
		assertEquals(10000, player.getCurrentTrackTime());
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertTrue(player.mMediaPlayer.isPlaying());
		// 10,000 plus 5,500 ms is 15,500, shown as 0:15 because the seconds are truncated.
		assertEquals("0:15", text(player, R.id.time_current));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Five more seconds reach 20,500 ms, past the clip end at 20,000. So playback has stopped,
		// the position is back at the clip start and the button shows play.
		assertFalse(player.mMediaPlayer.isPlaying());
		assertEquals(10000, player.getCurrentTrackTime());
		assertEquals(R.drawable.icon_play_inv, image(player.findViewById(R.id.play_button)));
	}

	@Test
	public void anEmptyMessageStaysHidden() throws Exception {
		TrackReceiverActivity player = open("5002", "");
		assertEquals(View.GONE, player.findViewById(R.id.usermessage_layout).getVisibility());
		// A title of 70 characters or fewer is shown whole.
		assertEquals("Short Song", text(player, R.id.actionbar_tv));
	}

	@Test
	public void theStarTogglesTheFavouriteOnTheServer() throws Exception {
		TrackReceiverActivity player = open("5001", "");
		// The unfilled star means the track starts as not favourited.
		assertEquals(R.drawable.icon_star_nf, image(player.iconStar));
		player.iconStar.performClick();
		assertEquals(player.getString(R.string.song_favorited), ShadowToast.getTextOfLatestToast());
		// The toast comes at once; the server entry for 5001 arrives later, hence the wait.
		await(() -> Servers.favorites().contains("0:5001"));

		TrackReceiverActivity again = open("5001", "");
		// A new player reads the favourite back from the server, so the star fills after loading.
		await(() -> image(again.iconStar) == R.drawable.icon_star_f);
		again.iconStar.performClick();
		assertEquals(again.getString(R.string.song_unfavorited), ShadowToast.getTextOfLatestToast());
		// Unfavouriting switches the icon back immediately, while the server removal is awaited.
		assertEquals(R.drawable.icon_star_nf, image(again.iconStar));
		await(() -> Servers.favorites().isEmpty());
	}

	static List<String> menu(TrackReceiverActivity player) {
		ShadowLooper.idleMainLooper();
		Menu menu = ((Toolbar) player.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			// Disabled items are marked (off) so their enabled state shows in the compared text.
			titles.add(menu.getItem(i).getTitle() + (menu.getItem(i).isEnabled() ? "" : " (off)"));
		}
		return titles;
	}

	@Test
	public void detailsDialogAndMenuFollowTheTrackInfo() throws Exception {
		TrackReceiverActivity player = open("5001", "");
		player.findViewById(R.id.track_image_background).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Servers.tracks().get("5001").getString("title"), ((TextView) dialog.findViewById(R.id.track_title_dialog)).getText());
		assertEquals("Some Uploader", ((TextView) dialog.findViewById(R.id.uploader_username)).getText());
		// Track 5001 gets all four items, with details disabled; clicking menu item id 5 opens the
		// Vimeo link for the track id.
		assertEquals("[Track details (off), View on Soundcloud, View on Vimeo, Purchase song]", menu(player).toString());
		shadowOf(player).clickMenuItem(5);
		Intent vimeo = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vimeo.getAction());
		assertEquals("https://vimeo.com/5001", vimeo.getDataString());
		shadowOf(player).clickMenuItem(android.R.id.home);
		// The up button finishes the player.
		assertTrue(player.isFinishing());

		// Track 5002's info yields only the first two items.
		assertEquals("[Track details (off), View on Soundcloud]", menu(open("5002", "")).toString());
	}

	static ShadowCanvas drawnMarks(TrackReceiverActivity player) {
		Canvas canvas = new Canvas();
		// Draws the timeline onto a fresh shadow canvas so its rect history holds just this draw.
		player.dragView.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void theToggleHidesAndShowsTheClipMarks() throws Exception {
		TrackReceiverActivity player = open("5002", "");
		View toggle = player.findViewById(R.id.clear_add_rects);
		int width = player.waveFormLayout.getWidth();
		assertTrue(width > 0);
		ShadowCanvas.RectPaintHistoryEvent marks = drawnMarks(player).getLastDrawnRect();
		// Track 5002 lasts 30,000 ms, so the clip from 10,000 to 20,000 spans the middle third:
		// 300 to 600 on a 900 px layout.
		assertEquals(width * 10000 / 30000, (int) marks.left);
		assertEquals(width * 20000 / 30000, (int) marks.right);
		toggle.performClick();
		assertFalse(player.areRectsDisplayed());
		// Hidden marks draw no rect at all, and the toggle icon changes to match.
		assertEquals(0, drawnMarks(player).getRectPaintHistoryCount());
		assertEquals(R.drawable.icon_close_in, image(toggle));
		toggle.performClick();
		assertEquals(1, drawnMarks(player).getRectPaintHistoryCount());
		assertEquals(R.drawable.icon_close_out, image(toggle));
	}

	@Test
	public void theLoadingLoopStopsOnceTheTrackIsReadyOrThePlayerIsLeft() throws Exception {
		TrackReceiverActivity ready = open("5002", "");
		// Once the track is ready, no progress callback stays queued.
		assertFalse(ready.handler.hasCallbacks(ready.progressRunnable));

		// Re-registers 5002's stream with a 5,000 ms preparation delay, so the next player stays
		// loading.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.soundcloud.com/tracks/5002/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID"),
				new ShadowMediaPlayer.MediaInfo(30000, 5000));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TrackReceiverActivity.class)
				.putExtra("SONG_CLIP", new Clip(7, "5002", "Zoe", "3001", "", 10000, 20000, "2026-12-18 12:00:00"));
		ActivityController<TrackReceiverActivity> loading = Robolectric.buildActivity(TrackReceiverActivity.class, in).setup();
		loading.get().findViewById(R.id.clear_add_rects).performClick();
		// While loading, the toggle leaves the marks shown.
		assertTrue(loading.get().areRectsDisplayed());
		assertTrue(loading.get().handler.hasCallbacks(loading.get().progressRunnable));
		loading.pause().stop().destroy();
		// Destroying the player removes the pending progress callback.
		assertFalse(loading.get().handler.hasCallbacks(loading.get().progressRunnable));
	}

	@Test
	public void theClipParcelKeepsWhatItWrites() {
		Clip clip = new Clip(7, "5001", "Zoe", "3001", "hi", 10000, 20000, "2026-12-18 12:00:00");
		Parcel parcel = Parcel.obtain();
		clip.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts where writing began.
		parcel.setDataPosition(0);
		Clip back = Clip.CREATOR.createFromParcel(parcel);
		assertEquals(7, back.getSongId());
		assertEquals("5001", back.getSoundcloudId());
		assertEquals(10000, back.getStartTime());
		assertEquals(20000, back.getEndTime());
		assertEquals("3001", back.getFromFBId());
		assertEquals("hi", back.getTrackMessageFromUser());
		assertEquals("Zoe", back.getFromName());
	}
}
