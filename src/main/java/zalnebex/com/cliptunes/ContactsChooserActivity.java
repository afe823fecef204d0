/*
 * Lets the user pick Facebook friends to receive a clip and posts that selection to a server. On
 * create it reads the clip from the intent extras and the user id and minimum-data flag from the
 * "AppSettings" preferences. It then starts the animated progress image and loads the friend list
 * through a Graph friends request, and pull-to-refresh repeats that load. The loaded list is
 * sorted, given letter headers by ArrayFunctions.addHeadersToArray and shown by MyAdapter, whose
 * checkboxes write the checked state back into the same GraphUser objects. The send menu action
 * collects checked non-header entries into entireObject, which SendContactsToServer posts as JSON
 * before control returns to NewsFeedActivity.
 */
package zalnebex.com.cliptunes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zalnebex.com.actor.Clip;
import zalnebex.com.actor.GraphUser;
import zalnebex.com.application.ClipTunes;
import zalnebex.com.common.ArrayFunctions;
import zalnebex.com.common.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the activity itself can be registered on swipeLayout and reload
 * friends on a pull-down.
 */
public class ContactsChooserActivity extends ActionBarActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	// declaring variables
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private SharedPreferences userInfoPref;
	private int userId;
	/**
	 * Created with the activity, so it posts to the main thread; runnable reschedules itself every
	 * 250 ms until onPostExecute or onDestroy removes it.
	 */
	Handler handler = new Handler();
	/**
	 * Rebuilt on every send tap; each SendContactsToServer keeps the one it was made with.
	 */
	JSONObject entireObject;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			runProgress();
		}
	};
	/**
	 * Re-read on every refresh; when true the adapter shows a bundled icon instead of fetching
	 * profile pictures.
	 */
	private Boolean isMinDataOn;
	private Bundle savedState;
	Clip clip;
	/**
	 * After each load this points to the header-expanded list that the adapter also holds, so
	 * checkbox changes made in the list are what the send action reads.
	 */
	List<GraphUser> friends;
	private ImageView progressIm;
	/**
	 * Only ever grows; runProgress takes it modulo 4 to choose the frame.
	 */
	public int progressNum;
	private SwipeRefreshLayout swipeLayout;
	private TextView actionBarTitle;
	GraphRequest request;
	Typeface montBlack;

	private DisplayMetrics dm;
	private int screenWidth;

	/**
	 * Memory and disk caching are both off, so every bind fetches the picture again.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// keeping screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		// initializing facebook sdk
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.layout_contact_chooser);
		// create a typeface object for monserrat black
		montBlack = Typeface.createFromAsset(getAssets(),
				"fonts/Montserrat-Black.otf");
		savedState = savedInstanceState;
		// creating actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(getLayoutInflater().inflate(
				R.layout.actionbar_normal_layout, null),
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// displaying back arrow
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBarTitle = (TextView) findViewById(R.id.actionbar_tv);
		actionBarTitle.setTypeface(montBlack);
		actionBarTitle.setText(R.string.sent_to);

		// create an array of friends
		friends = new ArrayList<GraphUser>();

		progressIm = (ImageView) findViewById(R.id.progressIm);
		progressNum = 0;

		Bundle extras = getIntent().getExtras();

		// Without a CLIP extra, clip stays null; the send action then throws inside its try block,
		// which shows an error toast and returns to the news feed.
		if (extras != null) {
			// setting up our clip object with the extras received from intent
			clip = (Clip) extras.get("CLIP");
		}

		// checking if user has minimum data settings on
		userInfoPref = getSharedPreferences("AppSettings", MODE_PRIVATE);
		// Defaults to 0 when no id was ever stored, and that value is sent unchanged as user_id.
		userId = userInfoPref.getInt("USER_ID", 0);
		isMinDataOn = userInfoPref.getBoolean("MIN_DATA_ID",
				Constants.IS_MIN_DATA_FALSE);

		// image loader options
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true).build();

		// get the screen width
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// creating our progress bar and displaying it initially
		progressIm.getLayoutParams().width = screenWidth / 7;
		progressIm.getLayoutParams().height = screenWidth / 7;
		// Starts the animation right away; the loop keeps running until a callback removal in
		// onPostExecute or onDestroy.
		handler.post(runnable);

		// recycler view for displaying contacts
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

		// Lets RecyclerView skip re-measuring itself when only item contents change.
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);

		mRecyclerView.setLayoutManager(mLayoutManager);

		// swiperefresh layout
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);

		swipeLayout.isRefreshing();
		// resetting contacts
		resetFacebookContacts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// creating menu
		getMenuInflater().inflate(R.menu.menu_sendto_contacts, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Send action: only entries that are checked and are not letter headers become recipients.
		if (item.getItemId() == R.id.action_icon) {
			// initializing main json object for sending to server
			int count = 0;
			entireObject = new JSONObject();
			JSONArray friendsJSONArray = new JSONArray();
			for (GraphUser fr : friends) {
				if (fr.getChecked() && !fr.getIsHeader()) {
					count++;
					// add graph user to json array for sending to json object
					try {
						// If a put fails here, the person is left out of send_to and num_people,
						// but count still includes them.
						JSONObject tempObj = new JSONObject();
						tempObj.put("person_id", fr.getFbId());
						tempObj.put("name", fr.getFullName());
						tempObj.put("email", fr.getEmail());
						friendsJSONArray.put(tempObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			// E.g. two checked friends give count 2, a send_to array of two objects and num_people
			// 2.
			if (count > 0) {
				// if we got past here we put everything in try block
				// to make sure there is no error otherwise we toast an
				// error to the user
				try {
					// making sure loading icon is visible
					progressIm.setVisibility(View.VISIBLE);
					// Restarts the animation loop as one chain; onPostExecute hides the image and
					// removes the callback once the server answers.
					handler.removeCallbacks(runnable);
					handler.post(runnable);

					entireObject.put("user_id", userId);
					entireObject.put("track_message",
							clip.getTrackMessageFromUser());
					entireObject.put("soundcloud_id", clip.getSoundcloudId());
					entireObject.put("start_time", clip.getStartTime());
					entireObject.put("end_time", clip.getEndTime());
					entireObject.put("sent_at", clip.getSentAt());
					entireObject.put("send_to", friendsJSONArray);
					entireObject.put("num_people", friendsJSONArray.length());

					// The network call runs in doInBackground; the response is handled back on the
					// main thread in onPostExecute.
					new SendContactsToServer().execute("https://server.example/cliptunes/pdo/SendClipToContacts.php");

				} catch (JSONException e) {
					Log.i("JSON EXCEPTION FOUND", e.toString());
				} catch (Exception e) {
					// toast error message
					Toast.makeText(getApplicationContext(),
							R.string.error_with_sending, Toast.LENGTH_LONG)
							.show();
					// bring user back to news feed activity
					Intent in = new Intent(this, NewsFeedActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
			} else {
				// toast error message about selecting people from list
				Toast.makeText(getApplicationContext(),
						R.string.select_people, Toast.LENGTH_LONG).show();
			}

			// Get tracker.
			Tracker t = ((ClipTunes) this.getApplication())
					.getTracker(ClipTunes.TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder()
					.setCategory("Clip Sent to Friends").setAction("Sent")
					.setLabel("sentoff").setValue(1).build());
		} else if (item.getItemId() == R.id.action_invite) {
			// launch invite friends intent
			Intent in = new Intent(this, InviteFragmentHandler.class);
			startActivity(in);
		} else if (item.getItemId() == android.R.id.home) {

			onBackPressed();
			overridePendingTransition(R.anim.translate_left_onscreen,
					R.anim.translate_right_offscreen);
		}
		// All three branches fall through to the superclass so unhandled items keep default
		// handling.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Binds rows directly from the list passed in, so checked state lives in the GraphUser objects
	 * and not in the views.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		private List<GraphUser> friends;

		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView userName;
			CheckBox check;
			public ImageView profileImage;
			public LinearLayout imageLayout;
			public TextView headerText;

			/**
			 * One layout serves both header rows and person rows; onBindViewHolder switches which
			 * views are visible.
			 */
			public ViewHolder(View view) {
				super(view);

				headerText = (TextView) view.findViewById(R.id.header_text);
				userName = (TextView) view.findViewById(R.id.user_name_tv);
				check = (CheckBox) view.findViewById(R.id.check_box_selected);
				profileImage = (ImageView) view.findViewById(R.id.profile_im);
				imageLayout = (LinearLayout) view
						.findViewById(R.id.layout_image);
			}

		}

		// this passes our friends list to the adapter
		public MyAdapter(List<GraphUser> items) {
			friends = items;
		}

		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// create a new view for thumbnail
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_row_user, parent, false); // inflate out View
			return new ViewHolder(v); // create the viewholder for it
		}

		@Override
		public void onBindViewHolder(final MyAdapter.ViewHolder holder,
				final int position) {

			// Header rows hide the name, checkbox and picture and show only the letter.
			if (friends.get(position).getIsHeader()) {
				holder.userName.setVisibility(View.GONE);
				holder.check.setVisibility(View.GONE);
				holder.profileImage.setVisibility(View.GONE);
				holder.headerText.setText(friends.get(position)
						.getLetterForHeader());
				holder.headerText.setVisibility(View.VISIBLE);
			} else {
				// set the user name
				holder.userName.setText(friends.get(position).getFullName());
				// set tag for knowing position of item for checkbox
				holder.check.setTag(Integer.valueOf(position));
				// creatign on click listener for checkbox
				holder.check.setOnClickListener(new View.OnClickListener() {

					// Reads the position from the tag set at bind time rather than from the
					// captured parameter, so it follows the holder's latest binding.
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int position = (Integer) cb.getTag();
						// This model update is the only thing the send action looks at; the view
						// state alone is never read.
						friends.get(position).setChecked(cb.isChecked());
					}
				});
				if (!friends.get(position).getIsHeader()) {
					// Restores the checkbox from the model, so a holder reused from another row
					// does not keep that row's state.
					holder.check.setChecked(friends.get(position)
							.getChecked());
				}

				// The picture size is one eighth of the screen width, e.g. 1080 px gives
				// width=135&height=135 in the URL.
				if (!isMinDataOn) {
					// load the profile image with universal iamge loader this
					// is high
					// quality
					// creating the url
					String url = "http://graph.facebook.com/"
							+ friends.get(position).getFbId()
							+ "/picture?width=" + (screenWidth / 8)
							+ "&height=" + (screenWidth / 8); // usign the FB
																// profile
																// URLs for
																// fetching
																// profile
																// pictures
					ImageLoader.getInstance().displayImage(url,
							holder.profileImage, options);

				} else {
					// just set default image
					holder.profileImage.getLayoutParams().width = screenWidth / 7;
					holder.profileImage.getLayoutParams().height = screenWidth / 7;
					// With minimum data on, no network request is made and the bundled icon is
					// drawn at one seventh of the screen width.
					holder.profileImage
							.setImageResource(R.drawable.icon_person);
				}

			}
		}

		/**
		 * Every position reports a distinct view type, so a holder is only reused for the same
		 * position.
		 */
		public int getItemViewType(int position) {
			return position;

		}

		@Override
		public int getItemCount() {
			return friends.size();
		}
	}

	/**
	 * Re-reads the minimum-data setting first, so a change made elsewhere takes effect on the next
	 * pull.
	 */
	@Override
	// refreshing is initiated when the user pulls down refresh on page
	public void onRefresh() {
		// get the user settigns for min data on/off
		isMinDataOn = userInfoPref.getBoolean("MIN_DATA_ID",
				Constants.IS_MIN_DATA_FALSE);
		// reset fb friends
		resetFacebookContacts();
	}

	/**
	 * resets the facebook friends via making graph request usign facebook's api
	 */
	public void resetFacebookContacts() {
		// check to see if we have user friends permission, if we don't lets get
		// it
		if (!AccessToken.getCurrentAccessToken().getPermissions()
				.contains("user_friends")) {
			// Without the user_friends permission this only starts a login that asks for it; no
			// list is loaded until a later refresh.
			LoginManager.getInstance().logInWithReadPermissions(this,
					Arrays.asList("user_friends"));
		} else {
			Bundle parameters = new Bundle();
			// Limits the Graph response to these fields for each friend.
			parameters.putString("fields",
					"id,birthday,email,first_name,last_name");
			request = GraphRequest.newMyFriendsRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONArrayCallback() {
						// we recieve a JSOn callback and here we will parse to
						// send to our list view
						@Override
						public void onCompleted(JSONArray array,
								GraphResponse response) {
							System.out.println("Array " + array);
							try {
								// Clears whatever list the field holds now, which after an earlier
								// load is the header-expanded one.
								friends.clear(); // make sure to clear friends
													// before putting back into
													// that list
								for (int i = 0; i < array.length(); i++) {
									// getString throws if a field is missing, which jumps to the
									// catch below, leaving the adapter unchanged and the refresh
									// indicator running.
									JSONObject ob = array.getJSONObject(i);
									friends.add(new GraphUser(
											ob.getString("id"), ob
													.getString("first_name"),
											ob.getString("last_name"), ob
													.optString("email")));
								}
								// sort array for headers
								Collections.sort(friends,
										new Comparator<GraphUser>() {
											// Case-insensitive, so e.g. "anna" sorts before "Bob",
											// which the header insertion relies on.
											@Override
											public int compare(GraphUser friend1,
													GraphUser friend2) {
												return friend1.getFullName()
														.compareToIgnoreCase(friend2
																.getFullName());
											}
										});
								System.out.println("Size before "
										+ friends.size());
								// The field now refers to the list returned here, so later sends
								// iterate the headers too and skip them through getIsHeader.
								friends = ArrayFunctions
										.addHeadersToArray(friends);
								// setting up adapter
								mAdapter = new MyAdapter(friends);
								// A new adapter on every load; the GraphUser objects are also new,
								// so earlier checks are cleared.
								mRecyclerView.setAdapter(mAdapter);
								// Stops the pull-to-refresh spinner only after a successful parse.
								swipeLayout.setRefreshing(false);
							} catch (Exception e) {
								System.out.println("Error " + e);
							}
						}
					});
			request.setParameters(parameters);
			// Runs asynchronously; the list is only filled once onCompleted is called.
			request.executeAsync();
		}
	}

	/**
	 * posting the clip and the selected contacts to our server
	 */
	private class SendContactsToServer extends AsyncTask<String, Void, String> {
		  /**
		   * Stays empty when the request fails or the response has no body; onPostExecute then
		   * fails to parse it, shows the sending error and returns to the news feed.
		   */
		  String json = "";
		  JSONObject sentObject = entireObject;

		  @Override
		  protected String doInBackground(String... params) {
			  try {
					System.out.println("IN THERE "+sentObject.toString());
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// params[0] is the endpoint URL passed to execute by the send action.
					HttpPost httppost = new HttpPost(params[0]);

					// The whole sentObject is sent as one UTF-8 JSON body.
					StringEntity se = new StringEntity(sentObject.toString(),"UTF8");
					Log.i("Cliptunes" , sentObject.toString());
					se.setContentType("application/json;charset=UTF-8");
					se.setContentEncoding(new BasicHeader("Content-Type",
							"application/json;charset=UTF-8"));
					httppost.setEntity(se);
					Log.e("Cliptunes", se.toString());
					// A blocking call, which is why it sits in doInBackground and not on the main
					// thread.
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					
					if (entity != null) {
						json = EntityUtils.toString(entity);
					} 

					
				} catch (ClientProtocolException e) {
					Log.e("Error", e.toString());
				} catch (IOException e) {
					Log.e("Error", e.toString());
				}
		    return json;

		  }

		  @SuppressLint("NewApi")
		  @Override
		  protected void onPostExecute(String result) {
			  try
		       {
		            // let's see what the server responded with
		           Log.i("Cliptunes", "result is" + result);

		           // Expects an object with a "result" key; "fail" shows a generic toast and any
		           // other value shows the success message.
		           JSONObject jsonObj = new JSONObject(result);
		           String resultStr = jsonObj.getString("result");


		           if(resultStr.equals("fail")){
		        	   Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG ).show();
		        	   Log.i("Cliptunes", "Failure");
		           }else{
		        	   Toast.makeText(getApplicationContext(), R.string.song_sent, Toast.LENGTH_LONG).show();
		           }
		       }
		       
		       
		       catch(JSONException e)
		       {        
		            e.printStackTrace();         
		            Toast.makeText(getApplicationContext(), R.string.error_with_sending, Toast.LENGTH_LONG).show();
		       }
		       finally{
		    	   // Runs on every outcome, parse error included: the progress loop stops before
		    	   // leaving the screen.
		    	   progressIm.setVisibility(View.INVISIBLE);
		    	   handler.removeCallbacks(runnable);
		    	   try{
		    		   // add flag forcing other activities to be cleared 
				   	   Intent in = new Intent(ContactsChooserActivity.this, NewsFeedActivity.class);
				   	   in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   	   in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); 
			   		   // DID_RETURN tells NewsFeedActivity it was reached after sending.
			   		   in.putExtra("DID_RETURN", true);
					   startActivity(in);
					   finish();
					}catch(Exception e){
				   	   	// Only if the start above fails, NewsFeedActivity is started again with
				   	   	// DID_RETURN but without the task-clearing flags.
				   	   	Intent in = new Intent(ContactsChooserActivity.this, NewsFeedActivity.class);
			   	   		in.putExtra("DID_RETURN", true);
						startActivity(in);
						finish();
					}
		       }
			
		}
	}

	@Override
	protected void onStart() {
		// A screen view is sent each time the activity becomes visible, not only on first
		// creation.
		super.onStart();

		// track on start
		// Get tracker.
		Tracker t = ((ClipTunes) this.getApplication())
				.getTracker(ClipTunes.TrackerName.APP_TRACKER);

		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName("Friend Chooser Screen");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the self-rescheduling loop from touching progressIm after
		// the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * this displays the rotating gif that looks like a progress bar
	 */
	public void runProgress() {
		// Cycles through frame indices 0 to 3, e.g. progressNum 5 shows frame 1.
		progressIm.setImageResource(Constants
				.returnProgressBar(progressNum % 4));
		progressNum++;
		// Reschedules itself, so frames change four times a second and a full cycle takes one
		// second.
		handler.postDelayed(runnable, 250);
	}

}
