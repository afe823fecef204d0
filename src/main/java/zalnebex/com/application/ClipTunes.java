package zalnebex.com.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Sets up the image loader once for every screen and hands out one analytics tracker per name.
 */
public class ClipTunes extends Application {

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// every screen calls ImageLoader.getInstance(), which refuses to work before init
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
