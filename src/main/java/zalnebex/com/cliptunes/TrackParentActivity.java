/*
 * Base activity for a track clip screen. It holds the MediaPlayer, the track metadata and the
 * views that a subclass binds, plus helpers that seek, read the position and format times.
 * DownloadTrackInfo fetches the track JSON with an HTTP GET off the main thread. On the UI thread
 * it then fills in the title, artwork, waveform and link URLs, rebuilds the options menu and wires
 * a details dialog to the background view. CheckFavoriteTask fills the star when the server
 * answers "exists", and toggleFavorite flips the star locally before it sends a create or delete
 * request. The subclass must assign mMediaPlayer, the views, userId, trackId and isFavorited
 * before any of these run.
 */
package zalnebex.com.cliptunes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import zalnebex.com.actor.Clip;
import zalnebex.com.application.ClipTunes;
import zalnebex.com.common.GeneralAsync;
import zalnebex.com.common.StringMethods;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackParentActivity extends ActionBarActivity implements MediaPlayer.OnCompletionListener {

	/**
	 * One shared loader instance fetches both the artwork and the waveform images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    TextView actionBarTitle;
    public int userId;
    public String trackId;
    String trackTitle, artworkURL, waveFormURL, soundcloudPageURL, uploadedByString;

    ImageView soundCloudIm, progressIm;
    TextView trackName, artistName, timeCurrentTxt, timeEndTxt, trackUploadedBy, trackNameDialog, trackDetailsTitleDialog;
    RelativeLayout trackBackgroundIm, userMessageLayout, waveFormLayout;
    ArrayList<ImageView> scrubbers;
    ImageView iconStar;
    /**
     * These are boxed Booleans, so isFavorited must be set before toggleFavorite unboxes it, or it
     * throws NullPointerException.
     */
    Boolean playerReady = false, isFavorited;

    /**
     * Used as the context for the details dialog built in DownloadTrackInfo.onPostExecute.
     */
    Activity currentActivity = this;
    Typeface montBlack, montLight;
    Context c;
    Clip clip;

    View diLayout;
    TextView okayButton;
    LayoutInflater inflate;
    AlertDialog.Builder builder;

    public SharedPreferences userInfoPref;
    
    MediaPlayer mMediaPlayer;
    int progressNum;
    
    /**
     * Both start empty and stay empty until the track info arrives. The receiver menu checks them
     * for emptiness to decide which entries to add.
     */
    String purchaseURL = "";
    String videoURL = "";
    
	/**
	 * Positions and durations here are in milliseconds, as MediaPlayer uses them, and need a
	 * prepared player.
	 */
	public void seekTo(int t)
	{
		mMediaPlayer.seekTo(t);
	}
	
	public int getCurrentTrackTime()
	{
		return mMediaPlayer.getCurrentPosition();
	}
	
	public int getTrackDuration()
	{
		return mMediaPlayer.getDuration();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	/**
	 * Only seconds get a leading zero; minutes are never padded. For example, sec 5 and min 3 give
	 * "3:05", and sec 42 and min 12 give "12:42".
	 */
	public String formatTime(int sec, int min)
	{
		String secText = "";
		if ( Integer.toString(sec).length() == 1 )
		{
			secText = "0"+Integer.toString(sec);
		}
		else
		{
			secText = Integer.toString(sec);
		}
		String minText = Integer.toString(min);
		return minText+":"+secText;
	}
	
	public void updateCurrentTime()
	{
		// Milliseconds divided by 1000 give whole seconds, split into minutes and a remainder. For
		// example, 125,400 ms gives 125 s, so sec is 5, min is 2, and the text is "2:05".
		int sec = (mMediaPlayer.getCurrentPosition()/1000)%60;		
		int minCurrent = (mMediaPlayer.getCurrentPosition()/1000)/60;
		
		timeCurrentTxt.setText(formatTime(sec, minCurrent));

	}
	
	/**
	 * Fetches the track JSON in the background and applies it to the UI on completion.
	 */
	public class DownloadTrackInfo extends AsyncTask<String, Void, String>
	{
		
		String json = "";
		
		@Override
		protected String doInBackground(String... urls) {

			// If the request fails, the error is only logged and json stays "". The JSON parse in
			// onPostExecute then fails and leaves the UI unfilled.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urls[0]);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				// A response with no entity also leaves json as "".
				if(entity != null){
					json = EntityUtils.toString(entity);
					
				}
				System.out.println(json);
				
				
				
			} catch (ClientProtocolException e) 
			{
				Log.e("Error",e.toString());
			}
			catch (IOException e)
			{
				Log.e("Error",e.toString());
			}
			
			return json;
		}
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result)
		{
			try {
				
    		       // getString throws on any missing key. The catch below then skips every later
    		       // step, including the menu refresh, the image loads and the dialog setup.
    		       JSONObject jObject = new JSONObject(result); 	
    			
    		       trackTitle = jObject.getString("title"); 
    		       actionBarTitle.setText(StringMethods.appendString(trackTitle, 70));
    		       artworkURL = jObject.getString("artwork_url"); 
    		       // Every occurrence of "large" in the artwork URL becomes "t500x500", so a
    		       // 500x500 image is requested instead.
    		       artworkURL = artworkURL.replace("large", "t500x500");
    		       waveFormURL = jObject.getString("waveform_url");
    		       
    		       JSONObject userObject = jObject.getJSONObject("user");
    		       
    		       uploadedByString = userObject.getString("username");
    		       soundcloudPageURL = jObject.getString("permalink_url");
    		       purchaseURL = jObject.getString("purchase_url");
    		       videoURL = jObject.getString("video_url");
    		       // the menu was made before these URLs arrived
    		       invalidateOptionsMenu();
    		       
    		       // Both images load asynchronously. Each callback replaces the background only
    		       // when its load succeeds.
    		       imageLoader.loadImage(artworkURL, new SimpleImageLoadingListener() {
	                   @Override
	                   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                   	BitmapDrawable trackBackground = new BitmapDrawable(loadedImage);
	                   	trackBackgroundIm.setBackgroundDrawable(trackBackground);
	                   }
	               });
    		       
    		       imageLoader.loadImage(waveFormURL, new SimpleImageLoadingListener() {
	                   @Override
	                   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                   	BitmapDrawable background = new BitmapDrawable(loadedImage);
	                   	waveFormLayout.setBackgroundDrawable(background);
	                   }
	               });
				
    		       // The star appears only after trackTitle and artworkURL are set, because
    		       // toggleFavorite encodes both when it creates a favorite.
    		       iconStar.setVisibility(View.VISIBLE);
					// This builder is made once and keeps its okay button. Each tap on the
					// background inflates a fresh layout, sets it as the view and shows a new
					// dialog.
					builder = new AlertDialog.Builder(currentActivity);

					builder.setNegativeButton(R.string.okay_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});  

					trackBackgroundIm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							inflate = getLayoutInflater();
							diLayout = inflate.inflate(R.layout.dialog_layout_uploader_info, (ViewGroup) getCurrentFocus());
							soundCloudIm = (ImageView)diLayout.findViewById(R.id.soundcloud_im); 
							trackUploadedBy = (TextView)diLayout.findViewById(R.id.uploader_username); 
							trackNameDialog = (TextView)diLayout.findViewById(R.id.track_title_dialog); 
							trackDetailsTitleDialog = (TextView)diLayout.findViewById(R.id.track_details_title);
							trackUploadedBy.setText(uploadedByString);
							trackNameDialog.setText(trackTitle);
							trackUploadedBy.setTypeface(montLight);
							trackNameDialog.setTypeface(montLight);
							trackDetailsTitleDialog.setTypeface(montBlack);
							
							soundCloudIm.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Opens the SoundCloud home page in a browser, not this
									// track's page.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://soundcloud.com/"));
									startActivity(browserIntent);
								}
							});
							builder.setView(diLayout); 
							builder.show();
						}  
					});
				
				
			} 
			catch (JSONException e) 
			{
				System.out.println("error " + e);
			}
		}
	}
	
	/**
	 * Asks the server whether this user already favorited the track.
	 */
	public class CheckFavoriteTask extends AsyncTask<String, Void, String>
	{
		
		String json = "";
		
		@Override
		protected String doInBackground(String... urls) {

			// Network errors are ignored here, so "" is returned and the parse below throws and
			// prints a stack trace.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urls[0]);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				if(entity != null){
					json = EntityUtils.toString(entity);
					
				}
				
				
			} catch (ClientProtocolException e) 
			{
				
			}
			catch (IOException e)
			{
				
			}
			
			return json;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			try {
				System.out.println("result is:"+result);
				JSONObject jObject = new JSONObject(result); 
				String resultTxt = jObject.getString("result");
				
				// Only "exists", in any letter case, fills the star. Any other answer leaves
				// isFavorited at whatever the subclass set.
				if (resultTxt.equalsIgnoreCase("exists"))
				{
					iconStar.setImageResource(R.drawable.icon_star_f);
					isFavorited = true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The star, flag and toast change at once, before the request is sent, and the server's reply
	 * is never checked.
	 */
	public void toggleFavorite(View v)
	{
		GeneralAsync.GeneralBGTask t = new GeneralAsync.GeneralBGTask();
		if (isFavorited)
		{
			Toast toast = Toast.makeText(getApplicationContext(), R.string.song_unfavorited, Toast.LENGTH_SHORT);
			toast.show();
			iconStar.setImageResource(R.drawable.icon_star_nf);
			isFavorited = false;
			// The delete request needs only the user and track ids.
			t.execute("http://clips-api.example/cliptunes/pdo/favorite_delete.php?user_id="+userId+"&soundcloud_id="+trackId+"");
		}
		else
		{
			Toast  toast = Toast.makeText(getApplicationContext(), R.string.song_favorited, Toast.LENGTH_SHORT);
			toast.show();
			iconStar.setImageResource(R.drawable.icon_star_f);
			isFavorited = true;
			// The title and artwork URL are percent-encoded for the query string. If encoding
			// throws, the exception is swallowed and no create request is sent, while the star and
			// flag already show favorited.
			try {
				String tempUrl = URLEncoder.encode(artworkURL, "utf-8");
				String tempTrackTitle = URLEncoder.encode(trackTitle, "utf-8");
				t.execute("http://clips-api.example/cliptunes/pdo/favorite_create.php?user_id="+userId+"&soundcloud_id="+trackId+"&title="+tempTrackTitle+"&arturl="+tempUrl+"");
			} catch (Exception e) {}
			
		}
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Obtain the shared Tracker instance.
	  ClipTunes application = (ClipTunes) getApplication();
	  // A screen-view hit is sent on every start, including each return from the background.
	  Tracker t = application.getTracker(ClipTunes.TrackerName.APP_TRACKER);
	  
	  t.setScreenName("Song Clip Screen");
	  t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
