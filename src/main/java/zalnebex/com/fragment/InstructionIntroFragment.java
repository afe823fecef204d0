/*
 * Shows the tutorial's opening page by inflating its layout and applying the light font to the
 * slogan and the black weight to the swipe prompt. The page holds no state and makes no callbacks.
 */
package zalnebex.com.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import zalnebex.com.cliptunes.R;

public class InstructionIntroFragment extends Fragment {

    /**
     * Both typefaces are loaded from assets each time the view is created. The text views are
     * looked up in the freshly inflated layout.
     */
    Typeface light, black;
    TextView appTV, sloganTV, swipeTV;
    ImageView icon;
    DisplayImageOptions options;

    public InstructionIntroFragment() {}

    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_instruction_intro, container, false);

        black = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Black.otf");
        light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");

        sloganTV = (TextView) view.findViewById(R.id.slogan_tv);
        swipeTV = (TextView) view.findViewById(R.id.swipe_tv);

        /** Fonts **/
        sloganTV.setTypeface(light);
        // The swipe prompt uses the heaviest weight so that it stands out from the slogan.
        swipeTV.setTypeface(black);

        return view;
    }


}
