/*
 * Shows one page of a three-step tutorial: onCreateView reads a zero-based step index from the
 * arguments and loads that step's screenshot through the shared image loader along with its step
 * text. When the page becomes visible, setMenuVisibility tells the hosting activity to label its
 * button Done on the last step or Skip on the others. setMenuVisibility reads instructionNum,
 * which only onCreateView fills in, so until then it holds its default 0.
 */
package zalnebex.com.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import zalnebex.com.cliptunes.IntroFragHandler;
import zalnebex.com.cliptunes.R;

public class InstructionFragment extends Fragment {

    /**
     * instructionNum is the zero-based step index, 0 to 2, taken from the "INSTRUCTION_NUMBER"
     * argument.
     */
    int instructionNum, instructionTextId;
    ImageView instructionImage;
    TextView instructionText;
    Typeface light;
    DisplayImageOptions options;

    public InstructionFragment() {}

    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_instruction, container, false);

        getActivity().setProgressBarIndeterminateVisibility(true);

        light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");

        Bundle extras = getArguments();
        // With no arguments, instructionNum stays 0, so the first step is shown.
        if(extras != null) {
            instructionNum = extras.getInt("INSTRUCTION_NUMBER");
        }

        instructionImage = (ImageView) view.findViewById(R.id.image_instruction);
        instructionText = (TextView) view.findViewById(R.id.instruction_text);
        instructionText.setTypeface(light);

        // Screenshots are not cached in memory or on disk and respect EXIF orientation. RGB_565
        // uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves each bitmap's memory.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //0 == instruction 1 etc.
        if(instructionNum == 0) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.tutorial_screen_1, instructionImage, options);
            instructionText.setText(R.string.step_1);
        }
        else if(instructionNum == 1) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.tutorial_screen_2, instructionImage, options);
            instructionText.setText(R.string.step_2);
        }
        else if(instructionNum == 2) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.tutorial_screen_3, instructionImage, options);
            instructionText.setText(R.string.step_3);
        }
        // An index outside 0 to 2 leaves the image and text as the layout defines them.
        return view;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // The casts need the hosting activity to implement IntroFragHandler; otherwise they throw
        // ClassCastException.
        if(isVisibleToUser) {
            if(instructionNum == 2) {
                //change the next message to Done
                ((IntroFragHandler)getActivity()).changeMessageToDone();
            }
            else {
                //change the message to Skip
                ((IntroFragHandler)getActivity()).changeMessageToSkip();

            }
        }
    }
}
