/*
 * A RelativeLayout that records its width and height once, after its first layout pass, through a
 * one-shot global layout listener. Until that pass runs, both fields and their getters return 0.
 */
package zalnebex.com.actor;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class WaveFormRelativeLayout extends RelativeLayout {

	public int width;
	public int height;
	
	public WaveFormRelativeLayout(Context context) {
		super(context);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				// Removing the listener first means only the first layout's size is kept, and
				// later resizes do not update width or height.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);

				width = getWidth();
				height = getHeight();

			}
		});

	}
	
	public int getRelativeWidth() {
		return width;
	}

	public int getRelativeHeight() {
		return height;
	}


}
