package zalnebex.com.cliptunes;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import zalnebex.com.fragment.InvitePhoneFragment;

/**
 * Invite screen opened from the friend chooser: shows the phone contacts to invite by text.
 */
public class InviteFragmentHandler extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new InvitePhoneFragment()).commit();
		}
	}
}
