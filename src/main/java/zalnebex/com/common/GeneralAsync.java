/*
 * Runs one HTTP POST off the main thread through Apache HttpClient and hands back the response
 * body as text. Failures are logged under tag Error rather than thrown.
 */
package zalnebex.com.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GeneralAsync {

	/**
	 * Sends a request to the URL it is given, in the background, and returns the answer's body.
	 */
	public static class GeneralBGTask extends AsyncTask<String, Void, String> {

		/**
		 * Result holder. It keeps its starting value when the response has no entity or the
		 * request throws, so callers get that value back instead of an exception.
		 */
		String json = "";

		@Override
		protected String doInBackground(String... urls) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urls[0]);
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
	}
}
