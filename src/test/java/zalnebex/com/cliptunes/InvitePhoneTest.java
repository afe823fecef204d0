/*
 * Exercises the phone invite screen over the stub contacts provider. It checks which contacts
 * become rows and in what order, and how ticking shows the send bar. It also checks the confirm
 * dialog that leads to texting ticked numbers, the delayed pull-to-refresh reload, and the notice
 * shown without telephony.
 */
package zalnebex.com.cliptunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsProvider;
import zalnebex.com.fragment.InvitePhoneFragment;

@RunWith(HostRunner.class)
public class InvitePhoneTest {

	static void tick(RecyclerView list, int position) {
		list.getChildAt(position).findViewById(R.id.check_box_selected).performClick();
	}

	/**
	 * Presses the send bar, checks the confirm prompt and answers with the given button. It then
	 * idles the main looper so work posted by the answer runs.
	 */
	static void answer(InviteFragmentHandler screen, int button) {
		screen.findViewById(R.id.send_text_view).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.send_text_prompt), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void textsAnInviteToEachTickedMobileNumber() throws Exception {
		// Only mobile numbers become rows: Amy's home number and Carl, who has none, are left out,
		// while bea's two mobiles give two rows. Rows sort ignoring case, so Amy and bea come
		// before zed.
		ContactsProvider.add("zed", "+1 (555) 000-1111", Phone.TYPE_MOBILE);
		ContactsProvider.add("Amy", "555-2222", Phone.TYPE_HOME);
		ContactsProvider.add("Amy", "+44 7700-900123", Phone.TYPE_MOBILE);
		ContactsProvider.add("bea", "0711 222", Phone.TYPE_MOBILE);
		ContactsProvider.add("bea", "0711 333", Phone.TYPE_MOBILE);
		ContactsProvider.add("Carl", null, 0);
		InviteFragmentHandler screen = Robolectric.setupActivity(InviteFragmentHandler.class);
		RecyclerView list = HostRunner.layOut((RecyclerView) screen.findViewById(R.id.my_recycler_view));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.person_name)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.person_phone)).getText());
		}
		assertEquals("[Amy +44 7700-900123, bea 0711 222, bea 0711 333, zed +1 (555) 000-1111]", rows.toString());

		View sendBar = screen.findViewById(R.id.send_text_view);
		// The send bar shows only while at least one row is ticked; unticking the only ticked row
		// hides it again.
		assertEquals(View.GONE, sendBar.getVisibility());
		tick(list, 0);
		assertEquals(View.VISIBLE, sendBar.getVisibility());
		tick(list, 0);
		assertEquals(View.GONE, sendBar.getVisibility());

		// Ticks bea's 0711 222 and zed.
		tick(list, 1);
		tick(list, 3);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		answer(screen, DialogInterface.BUTTON_NEGATIVE);
		// Cancel sends nothing.
		assertNull(sms.getLastSentTextMessageParams());

		answer(screen, DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		// The last text goes to zed, with the number reduced to digits: +1 (555) 000-1111 becomes
		// 15550001111.
		assertEquals("15550001111", sent.getDestinationAddress());
		// The invite text joins the greeting, the contact's name, the message and the app link.
		assertEquals(screen.getString(R.string.hello_string) + "zed" + screen.getString(R.string.phone_message)
				+ screen.getString(R.string.app_link), sent.getText());
		assertEquals("Texts Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefreshReloadsTheContacts() throws Exception {
		ContactsProvider.add("zed", "555", Phone.TYPE_MOBILE);
		ActivityController<InviteFragmentHandler> controller = Robolectric.buildActivity(InviteFragmentHandler.class).setup();
		InviteFragmentHandler screen = controller.get();
		InvitePhoneFragment fragment = (InvitePhoneFragment) screen.getSupportFragmentManager().getFragments().get(0);
		RecyclerView list = HostRunner.layOut((RecyclerView) screen.findViewById(R.id.my_recycler_view));
		assertEquals(1, list.getAdapter().getItemCount());
		ContactsProvider.add("Amy", "556", Phone.TYPE_MOBILE);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Captures each AsyncTask's work instead of running it, so the test decides when the
		// reload happens.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		fragment.onRefresh();
		// The refresh waits before starting its reload, so three seconds of looper time let it
		// queue the task.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// while the reload runs, the shown list keeps what its adapter counts
		assertEquals(1, list.getAdapter().getItemCount());
		loads.get(0).run();
		// Running the captured load picks up Amy, making two rows.
		HostRunner.await(() -> list.getAdapter().getItemCount() == 2);

		// leaving within the three seconds drops the reload
		fragment.onRefresh();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Still one captured load: the second refresh never queued its task.
		assertEquals(1, loads.size());
	}

	@Test
	public void withoutTelephonyItShowsTheNoticeAndLoadsNoList() throws Exception {
		// Turns telephony off for this test only; HostRunner turns it on again before each test.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		ContactsProvider.add("zed", "555", Phone.TYPE_MOBILE);
		InviteFragmentHandler screen = Robolectric.setupActivity(InviteFragmentHandler.class);
		// Allows any background load to finish before the checks.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_contacts_text).getVisibility());
		assertNull(((RecyclerView) screen.findViewById(R.id.my_recycler_view)).getAdapter());
	}
}
