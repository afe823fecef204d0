/*
 * Draws the clip timeline for the track player: a translucent band between the clip's start and
 * end times, and a scrubber image. Both are placed by converting milliseconds to pixels against
 * the waveform layout's width and the activity's track duration. The activity supplies the
 * duration, the current time and seeking. reDraw follows playback, and the two rect methods only
 * flip a flag and invalidate.
 */
package zalnebex.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import zalnebex.com.actor.Scrubber;
import zalnebex.com.cliptunes.R;
import zalnebex.com.cliptunes.TrackParentActivity;

/**
 * Timeline over the waveform layout: marks the clip's start and end (while shown) and draws the
 * seek bar at the player's position. Positions on the bar are the layout's width scaled by the
 * track's duration.
 */
public class ReceiverView extends View {

	RelativeLayout waveFormLayout;
	TrackParentActivity activity;
	int leftRectTime, rightRectTime;
	Scrubber seekBar;
	Boolean rectsShown = true;
	Paint rectPaint = new Paint();

	public ReceiverView(Context context, RelativeLayout waveFormLayout, TrackParentActivity activity, int leftRectTime, int rightRectTime) {
		super(context);
		this.waveFormLayout = waveFormLayout;
		this.activity = activity;
		this.leftRectTime = leftRectTime;
		this.rightRectTime = rightRectTime;
		rectPaint.setColor(Color.argb(96, 21, 101, 192));
		seekBar = new Scrubber(context, new Point(0, 0), R.drawable.scrubber, 0);
		// playback starts at the clip's start
		moveSeekBarToLeftClip();
	}

	public int getPositionOnBarBasedOnValue(int ms) {
		// Widens to long before multiplying so long tracks don't overflow int: 3,600,000 ms times
		// 1,080 px exceeds the int range. Example: 10,000 ms on a 900 px layout for a 30,000 ms
		// track gives 300.
		return (int) ((long) ms * waveFormLayout.getWidth() / activity.getTrackDuration());
	}

	public int getRightRectTime() {
		return rightRectTime;
	}

	public void moveSeekBarToLeftClip() {
		activity.seekTo(leftRectTime);
		seekBar.moveTo(getPositionOnBarBasedOnValue(leftRectTime));
		invalidate();
	}

	public void reDraw() {
		seekBar.moveTo(getPositionOnBarBasedOnValue(activity.getCurrentTrackTime()));
		invalidate();
	}

	public void clearRectsFromTimeLine() {
		rectsShown = false;
		invalidate();
	}

	public void addRectstoTimeLine() {
		rectsShown = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rectsShown) {
			canvas.drawRect(getPositionOnBarBasedOnValue(leftRectTime), 0, getPositionOnBarBasedOnValue(rightRectTime), getHeight(), rectPaint);
		}
		// The scrubber bitmap is drawn after the band so it sits on top, shifted left by half its
		// width to center it on the position.
		canvas.drawBitmap(seekBar.getImage(), seekBar.getLeft() - seekBar.getHalfImageWidth(), seekBar.getTop(), null);
	}
}
