package zalnebex.com.cliptunes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.okhttp.HttpHandler;
import com.android.okhttp.HttpsHandler;
import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.ContactsProvider;
import stubs.Servers;

/**
 * Runs the app on Robolectric with what a device gives it: the servers it calls (replaced from
 * stubs/), the phone's contacts, telephony, the media stream and a signed-in Facebook token.
 */
public class HostRunner extends RobolectricTestRunner {

	public static final String TOKEN = "friends-token";

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// android-all's few legacy org.apache.http classes clash with httpclient's
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Device.class;
	}

	public static class Device extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			setUpDevice();
		}

		@Override
		public void afterTest(Method method) {
			// the next test's application sets the image loader up again
			ImageLoader.getInstance().destroy();
			super.afterTest(method);
		}
	}

	public static void setUpDevice() {
		try {
			if (System.getProperty("stubs.started") == null) {
				System.setProperty("stubs.started", "true");
				Servers.start(new File("target/stubs.p12"), "stubstub");
				// on a device, URLs go through Android's OkHttp
				URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new HttpHandler()
						: "https".equals(protocol) ? new HttpsHandler() : null);
				HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
			}
			Servers.reset();
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
			// no Google Play services: the SDK's advertising-id lookup finds no service to bind
			shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
			ContactsProvider.clear();
			Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
			for (Map.Entry<String, JSONObject> track : Servers.tracks().entrySet()) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.soundcloud.com/tracks/" + track.getKey()
						+ "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID"),
						new ShadowMediaPlayer.MediaInfo(track.getValue().getInt("duration"), 0));
			}
			FacebookSdk.sdkInitialize(app);
			signIn(TOKEN, "user_friends");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds, as background work (tasks, requests) lands. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the list's adapter and lays the list out, so that its rows stand as children. */
	public static RecyclerView layOut(final RecyclerView list) throws Exception {
		await(() -> list.getAdapter() != null);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** Sets the signed-in token, as an earlier login would have. */
	public static void signIn(String token, String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), "2001",
				Arrays.asList(permissions), Collections.<String>emptyList(), AccessTokenSource.WEB_VIEW,
				new Date(System.currentTimeMillis() + 3600000L), new Date()));
	}
}
