package zalnebex.com.cliptunes;

import android.support.v7.app.ActionBarActivity;

/**
 * The news feed that the intro and the send flow open; the app asks nothing more of it yet.
 */
public class NewsFeedActivity extends ActionBarActivity {
}
