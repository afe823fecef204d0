/*
 * Shows a four-page swipeable introduction with a control that skips to the news feed.
 * SectionsPagerAdapter gives page 0 an intro fragment and pages 1 to 3 an InstructionFragment with
 * INSTRUCTION_NUMBER 0, 1 and 2. changeMessageToDone and changeMessageToSkip switch the label on
 * that control and are public for callers outside this class.
 */
package zalnebex.com.cliptunes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import zalnebex.com.fragment.InstructionFragment;
import zalnebex.com.fragment.InstructionIntroFragment;

public class IntroFragHandler extends ActionBarActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	TextView skipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro_frag_handler);

		// hide action bar
		getSupportActionBar().hide();

		// setting up our view pages and fragments with intro
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// setting up the text view with the skip
		skipTv = (TextView) findViewById(R.id.skip_content);
		// Finishing here means Back from the news feed does not return to the introduction.
		skipTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// when we click on skip we head forward to the news feed
				Intent in = new Intent(IntroFragHandler.this,NewsFeedActivity.class);
				startActivity(in);
				finish();
			}
		});

	}

	/**
	 * interact with swipes from view pager via the fragments
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// instantiate different fragments via an item according to position
			// here
			// We pass a bundle variable between the fragments
			// thus we can change instruction text and image in based what
			// position we are
			Bundle args = new Bundle();
			Fragment frag;
			// E.g. position 3 takes the last branch and gets INSTRUCTION_NUMBER 2; any position
			// above 2 would get the same.
			if (position == 0) {
				frag = new InstructionIntroFragment();
			} else if (position == 1) {
				frag = new InstructionFragment();
				args.putInt("INSTRUCTION_NUMBER", 0);
			} else if (position == 2) {
				frag = new InstructionFragment();
				args.putInt("INSTRUCTION_NUMBER", 1);
			} else {
				frag = new InstructionFragment();
				args.putInt("INSTRUCTION_NUMBER", 2);
			}
			// Page 0 receives an empty bundle, since only the instruction pages read a number.
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getCount() {
			// number of pages is set here
			// in this scenario we have 4 pages

			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Always null, so the pager has no page titles.
			return null;
		}
	}

	public void changeMessageToDone() {
		skipTv.setText(R.string.done);
	}

	public void changeMessageToSkip() {
		skipTv.setText(R.string.skip_string);
	}

}
