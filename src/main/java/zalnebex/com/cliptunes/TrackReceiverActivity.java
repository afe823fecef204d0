/*
 * Plays a clip that was shared with the user. It reads a Clip from the intent, streams the track
 * and puts a ReceiverView on the waveform that marks the clip's start and end times. A progress
 * animation runs on the handler until the player is prepared. The same handler then switches to a
 * 100 ms loop that redraws the seek bar and the time while playing. shouldSongBePlayed pauses at
 * the clip's right boundary and rewinds to the left one. The menu offers video and purchase links
 * only once the parent's DownloadTrackInfo fills those URLs and calls invalidateOptionsMenu.
 */
package zalnebex.com.cliptunes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import zalnebex.com.common.Constants;
import zalnebex.com.view.ReceiverView;

public class TrackReceiverActivity extends TrackParentActivity {

	/**
	 * Created during construction on the main thread, so both runnables repost themselves there
	 * and can touch views.
	 */
	Handler handler = new Handler();

	private TextView userMessage;
	ImageView clearAddRectsBtn, playBtn;
	private DisplayMetrics dm;
	private int screenWidth;
	ReceiverView dragView;

	/**
	 * These ids belong to the menu entries added in onCreateOptionsMenu and are matched in
	 * onOptionsItemSelected.
	 */
	private	static final int SOUNDCLOUDID = 3;
	private	static final int PURCHASEID = 4;	
	private	static final int VIDEOID = 5;
	Boolean rectsDisplayed;

	Activity currentActivity;

	Runnable runnable = new Runnable() {
		@Override
		public void run() 
		{
			moveSeekBar();
		}
	};

	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() 
		{
			runProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		/**
		 * keeps phone screen on.
		 */
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_track_clip_receive);

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// The intent must carry a "SONG_CLIP" parcelable. Otherwise clip stays null and the
			// next line throws.
			clip = extras.getParcelable("SONG_CLIP");
		}

		trackId = clip.getSoundcloudId();

		c = getApplicationContext();

		currentActivity = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_song_layout, null) , new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBarTitle=(TextView)findViewById(R.id.actionbar_tv);
		trackBackgroundIm = (RelativeLayout)findViewById(R.id.track_image_background);
		playBtn = (ImageView)findViewById(R.id.play_button);
		clearAddRectsBtn = (ImageView)findViewById(R.id.clear_add_rects);
		userMessageLayout = (RelativeLayout)findViewById(R.id.usermessage_layout);
		userMessage = (TextView)findViewById(R.id.usermessage_tv);
		timeCurrentTxt = (TextView)findViewById(R.id.time_current);
		timeEndTxt = (TextView)findViewById(R.id.time_duration);

		waveFormLayout = (RelativeLayout)findViewById(R.id.music_waveform);
		iconStar = (ImageView)findViewById(R.id.im_fave);
		progressIm = (ImageView)findViewById(R.id.progressIm);

		montBlack = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Black.otf");
		montLight = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

		userInfoPref = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		// A user with no stored id is sent to the server as 0.
		userId = userInfoPref.getInt("USER_ID",0);

		// Set before the favorite check runs, so toggleFavorite never unboxes null.
		isFavorited = false;
		rectsDisplayed = true;

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		progressNum = 0;
		// The spinner is a square one seventh of the screen width; for example, 1080 px gives 154
		// px.
		progressIm.getLayoutParams().width = screenWidth/7;
		progressIm.getLayoutParams().height = screenWidth/7;
		handler.post(progressRunnable);

		// An empty message leaves the message layout as the XML defines it.
		if (!clip.getTrackMessageFromUser().equalsIgnoreCase(""))
		{
			userMessageLayout.setVisibility(View.VISIBLE);
			userMessage.setText(clip.getTrackMessageFromUser());
		}

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			mMediaPlayer.setDataSource("http://api.soundcloud.com/tracks/"+trackId+"/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// prepareAsync returns at once, and the prepared listener below runs later on the main
		// thread.
		mMediaPlayer.prepareAsync();

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer arg0) {
				// For example, a duration of 215,000 ms gives 215 s, so min is 3, sec is 35, and
				// the text is "3:35".
				int sec = (mMediaPlayer.getDuration()/1000)%60;		
				int min = (mMediaPlayer.getDuration()/1000)/60;

				// playerReady gates the play button, the rect toggle and the seek loop, all of
				// which use dragView, which exists only from here on.
				playerReady = true;

				timeCurrentTxt.setText("0:00");
				timeCurrentTxt.setVisibility(View.VISIBLE);

				timeEndTxt.setText(formatTime(sec, min));
				timeEndTxt.setVisibility(View.VISIBLE);

				/**
				 * set up draw view for seek bar
				 */

				dragView = new ReceiverView(c , waveFormLayout, TrackReceiverActivity.this, clip.getStartTime(), clip.getEndTime());
				waveFormLayout.addView(dragView);

				progressIm.setVisibility(View.INVISIBLE);
				// The spinner loop stops and the seek loop takes over on the same handler.
				handler.removeCallbacks(progressRunnable);
				handler.post(runnable);
			}
		});


		// The favorite check and the metadata download run alongside preparation, and each updates
		// the UI in its onPostExecute.
		TrackParentActivity.CheckFavoriteTask task = new TrackParentActivity.CheckFavoriteTask();
		task.execute("https://secure-clips-api.example/cliptunes/favorite_check_exists.php?user_id="+userId+"&soundcloud_id="+trackId+"");

		/**
		 * download track info from SoundCloud
		 */
		TrackParentActivity.DownloadTrackInfo dlTrack = new TrackParentActivity.DownloadTrackInfo();
		dlTrack.execute("http://api.soundcloud.com/tracks/"+trackId+".json?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
		createListeners();
	}

	public void createListeners()
	{
		/**
		 * user clicks the play button to toggle playback
		 */
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// Taps are ignored until the player is prepared.
				if (playerReady)
				{
					if (mMediaPlayer.isPlaying())
					{
						playBtn.setImageResource(R.drawable.icon_play_inv);
						mMediaPlayer.pause();
					} 
					else
					{
						// When playback is at or past the right boundary, this pauses and rewinds
						// to the left clip, and returns false so play does not start. The next tap
						// then plays from the clip's start.
						if (shouldSongBePlayed())
						{
							playBtn.setImageResource(R.drawable.icon_pause_inv);
							mMediaPlayer.start();
						}

					}
				}

			}
		});
		/**
		 * user clicks the button to toggle rects from showing on timeline
		 */
		clearAddRectsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// the timeline is only there once the track is ready
				if (!playerReady)
				{
					return;
				}
				if (rectsDisplayed)
				{
					dragView.clearRectsFromTimeLine(); 
					clearAddRectsBtn.setImageResource(R.drawable.icon_close_in);
					rectsDisplayed = false;
				}
				else
				{
					dragView.addRectstoTimeLine(); 
					clearAddRectsBtn.setImageResource(R.drawable.icon_close_out);
					rectsDisplayed = true;
				}
			}
		});
	}

	/**
	 * move the seek bar forward if music is playing
	 */
	public void moveSeekBar()
	{
		// The loop reposts itself every 100 ms whether or not audio is playing, until onDestroy
		// removes it.
		if ( playerReady&&mMediaPlayer.isPlaying() )
		{
			if (shouldSongBePlayed())
			{
				dragView.reDraw();
				updateCurrentTime();
			}				
		}
		handler.postDelayed(runnable, 100L);
	}	

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// If the button or the timeline is not usable yet, any exception here closes the screen
		// with onBackPressed.
		try {
			playBtn.setImageResource(R.drawable.icon_play);
			dragView.reDraw();
			invalidateOptionsMenu();
		} catch (Exception e) {
			onBackPressed();
		}
	}

	@Override
	public void onDestroy() 
	{
		//Remove any pending posts of callbacks runnable and progressRunnable
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(progressRunnable);

		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}		
		super.onDestroy();
	}

	/**
	 * check whether the song should keep playing, i.e. the current position is
	 * still left of the clip's right boundary; otherwise pause and rewind to the left clip
	 * @return
	 */
	public Boolean shouldSongBePlayed()
	{
		Boolean b = true;
		// Both times are mapped to bar positions. The song plays on only while the current one is
		// strictly left of the right rect, so reaching the boundary exactly also stops it.
		if (dragView.getPositionOnBarBasedOnValue(getCurrentTrackTime()) < dragView.getPositionOnBarBasedOnValue(dragView.getRightRectTime()) )
		{
			b = true;
		}
		else 
		{
			playBtn.setImageResource(R.drawable.icon_play_inv);
			mMediaPlayer.pause();
			dragView.moveSeekBarToLeftClip();
			updateCurrentTime();
			b = false;
		}

		return b;
	}

	public Boolean areRectsDisplayed()
	{
		return rectsDisplayed;
	}

	/*
	 * Menu related methods
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Respond to the action bar's Up/Home button
	    if (item.getItemId() == android.R.id.home) {
	        onBackPressed();
	    }
	    else if (item.getItemId() == SOUNDCLOUDID)
	    {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(soundcloudPageURL));
	    	startActivity(intent);
	    }
	    else if (item.getItemId() == VIDEOID)
	    {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
	    	startActivity(intent);
	    }
	    else if (item.getItemId() == PURCHASEID)
	    {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseURL));
	    	startActivity(intent);
	    }
	    
	    // Every selection also falls through to the superclass.
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_receiver_activity, menu);
		// The first item from the inflated menu is always disabled.
		menu.getItem(0).setEnabled(false);
		// The SoundCloud entry is always added, but its link is valid only after the track info
		// arrives.
		menu.addSubMenu(0, SOUNDCLOUDID, 0, getResources().getString(R.string.view_on_text)+" Soundcloud");
		// The video and purchase URLs start as "" and are set only from the JSON, so these entries
		// appear only after the menu is rebuilt with those values.
		if (!videoURL.equals("") && videoURL!=null )
		{
			menu.addSubMenu(0, VIDEOID, 0, getResources().getString(R.string.view_on_text)+" Vimeo");
		}
		if (!purchaseURL.equals("") && purchaseURL!=null )
		{
			menu.addSubMenu(0, PURCHASEID, 0, getResources().getString(R.string.purchase_song_text));
		}
		return true;
	}

	public void runProgress()
	{
		// The frame index cycles 0, 1, 2, 3, so four frames repeat, one every 250 ms, until
		// onPrepared or onDestroy removes the runnable.
		progressIm.setImageResource(Constants.returnProgressBar(progressNum%4));
		progressNum++;
		// Show the next progress frame in 250 ms.
		handler.postDelayed(progressRunnable, 250L);
	}

}
