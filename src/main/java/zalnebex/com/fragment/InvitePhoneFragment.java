/*
 * Lists the device contacts that have mobile numbers, lets the user tick some of them, and sends
 * each ticked contact an SMS invite. onCreateView starts a frame animation on the Handler and, if
 * the device has telephony, runs DisplayContacts. DisplayContacts fills listOfContacts in the
 * background, sorts it, then stops the animation and attaches a MyAdapter over that same list.
 * Checkbox clicks write the checked flag into the shared PhoneContact objects and keep
 * checkedOffCount, which shows or hides the send bar. The send dialog then walks listOfContacts
 * for the checked entries. Pull-to-refresh rebuilds everything after a delay.
 */
package zalnebex.com.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zalnebex.com.actor.PhoneContact;
import zalnebex.com.application.ClipTunes;
import zalnebex.com.cliptunes.R;
import zalnebex.com.common.Constants;

public class InvitePhoneFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeLayout;
    /**
     * checkedOffCount is the number of boxes currently ticked; the send bar is visible only while
     * it is above 0.
     */
    int checkedOffCount = 0;
    RelativeLayout sendTextLayout;
    TextView sendTextTv;
    /**
     * progressNum counts animation ticks; modulo 4 it selects the frame.
     */
    private int progressNum;
    private ImageView progressIm;
    TextView noTelephonyTv;

    /**
     * The Handler binds to the Looper of the thread that constructs the fragment; the runnables it
     * runs touch views, so that must be the main thread.
     */
    Handler handler = new Handler();

    private int screenWidth;
    private DisplayMetrics dm;

    private Typeface montBold;

    /**
     * Each run shows one frame and posts itself again, so the loop lasts until removeCallbacks
     * takes it off the queue.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runProgress();
        }
    };
    /**
     * DisplayContacts fills this list, MyAdapter holds this same object, and the send dialog reads
     * it, so ticks made through the adapter are seen when sending.
     */
    ArrayList<PhoneContact> listOfContacts;

    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_phone, container, false);

        montBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Bold.otf");

        listOfContacts = new ArrayList<PhoneContact>();

        progressIm = (ImageView) view.findViewById(R.id.progressIm);
        sendTextLayout = (RelativeLayout) view.findViewById(R.id.send_text_view);
        sendTextTv = (TextView) view.findViewById(R.id.sent_text_tv);
        noTelephonyTv = (TextView) view.findViewById(R.id.no_contacts_text);

        sendTextTv.setTypeface(montBold);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        //use linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.isRefreshing();

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        progressNum = 0;
        // The spinner is a square one seventh of the screen width; for example, 1080 px wide gives
        // 1080/7 = 154 px after integer division.
        progressIm.getLayoutParams().width = (screenWidth/7);
        progressIm.getLayoutParams().height = (screenWidth/7);

        // Posting at once shows the first frame before the contact query starts.
        handler.post(runnable);

        // Without telephony no SMS can be sent, so the contact query is skipped, the animation
        // stopped and the notice shown instead.
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            new DisplayContacts().execute("");
        }
        else {
            progressIm.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
            noTelephonyTv.setVisibility(View.VISIBLE);
        }

        sendTextLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //create a dialog which asks to send or not
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The analytics event below is sent as soon as the dialog is shown, whichever
                // button is then pressed.
                builder.setMessage(R.string.send_text_prompt)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {
                                try{
                                    // One SMS goes to each checked contact, in the sorted list
                                    // order.
                                    for (int i = 0; i < listOfContacts.size(); i++) {
                                        if(listOfContacts.get(i).getChecked()) {

                                            String temp = listOfContacts.get(i).getPersonNumber();
                                            // These calls strip "+", parentheses, spaces and
                                            // hyphens; for example "+1 (555) 010-2000" becomes
                                            // "15550102000".
                                            temp = temp.replace("+", "");
                                            temp = temp.replace("(", "");
                                            temp = temp.replace(")", "");
                                            temp = temp.replace(" ", "");
                                            temp = temp.replace("-", "");
                                            System.out.println(temp);

                                            SmsManager smsManager = SmsManager.getDefault();
                                            // The body joins the greeting, the contact's name, the
                                            // message text and the app link. The sent and delivery
                                            // intents are null, so no delivery result comes back,
                                            // and "Texts Sent" only means that no call threw.
                                            smsManager.sendTextMessage(temp, null, getActivity().getString(R.string.hello_string) + listOfContacts.get(i).getPersonName() +
                                                    getActivity().getString(R.string.phone_message)+ getResources().getString(R.string.app_link), null, null);
                                        }
                                    }
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Texts Sent", Toast.LENGTH_SHORT);
                                    toast.show();
                                    Log.i("Finished sending SMS...", "");

                                }
                                catch (Exception ex) {
                                    System.out.println("Error " + ex);
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "SMS Failed", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {
                                // "No" only closes the dialog and sends nothing.
                                dialog.cancel();
                            } });

                final AlertDialog alert = builder.create();
                alert.show();

                // The cast needs the application class to be ClipTunes.
                ClipTunes application = (ClipTunes) getActivity().getApplication();

                // Send an event.
                final Tracker tracker = application.getTracker(ClipTunes.TrackerName.APP_TRACKER);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Invite Phone contacts")
                        .setAction("Sent")
                        .setLabel("invitedphonecontacts")
                        .setValue(1)
                        .build());
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {

        // Reload starts 3000 ms after the pull, into a new list so contacts are not added twice
        // and the shown one stays whole until the new one is attached; ticks start over.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Telephony is checked again so that a refresh follows the same rule as the first
                // load.
                if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
                    listOfContacts = new ArrayList<PhoneContact>();
                    // The ticks lived on the old list's objects, so the count and the send bar are
                    // reset with it.
                    checkedOffCount = 0;
                    sendTextLayout.setVisibility(View.GONE);
                    new DisplayContacts().execute("");
                    noTelephonyTv.setVisibility(View.GONE);
                }
                else {
                    progressIm.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                    noTelephonyTv.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * doInBackground ignores its argument and returns null; its result is the side effect on
     * listOfContacts, which onPostExecute then shows.
     */
    private class DisplayContacts extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                String[] projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                Cursor contactCursor = getActivity().getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);

                // Each contact with a phone gets a second query for its phone rows by CONTACT_ID.
                // Only TYPE_MOBILE rows are kept, so a contact with two mobile numbers appears
                // twice and one with only a home number not at all.
                while (contactCursor.moveToNext()) {
                    String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER comes back as text, "0" or "1", hence the parse.
                    if (Integer.parseInt(hasPhone) > 0) {
                        String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor phoneCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                        while (phoneCur.moveToNext()) {
                            int type = phoneCur.getInt(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                String phoneNo = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                listOfContacts.add(new PhoneContact(name, phoneNo));
                            }
                        }
                        phoneCur.close();
                    }
                }
                contactCursor.close();
                // The sort ignores case, so "anna" comes before "Bob".
                Collections.sort(listOfContacts, new Comparator<PhoneContact>() {

                    @Override
                    public int compare(PhoneContact contact1, PhoneContact contact2) {
                        return contact1.getPersonName().compareToIgnoreCase(contact2.getPersonName());
                    }
                });
            } catch (Exception e) {
                // Any failure, such as a null cursor or a missing permission, is only logged; the
                // list keeps the rows added so far and onPostExecute still shows them.
                Log.e("Error" ,e.toString());
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread, so it can stop the animation, attach a fresh adapter
            // and end the pull-to-refresh spinner.
            progressIm.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);

            mAdapter = new MyAdapter(listOfContacts);
            mRecyclerView.setAdapter(mAdapter);

            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * The adapter keeps a reference to the given list rather than a copy, so setChecked calls
     * change the same objects the send loop reads.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<PhoneContact> contacts;

        public MyAdapter(List<PhoneContact> items) {
            contacts  = items;
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_phone, parent, false);
            return new ViewHolder(v);
        }

        /**
         * The checked-change listener only prints to standard output; the state that counts is
         * handled by the click listener set in onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView contactName, phoneNum;
            final CheckBox check;

            public ViewHolder(View view) {
                super(view);

                contactName = (TextView) view.findViewById(R.id.person_name);
                phoneNum = (TextView) view.findViewById(R.id.person_phone);

                check = (CheckBox) view.findViewById(R.id.check_box_selected);

                check.setOnCheckedChangeListener(null);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            System.out.println("joe");
                        }
                        else {
                            System.out.println("fac");
                        }
                    }
                });

            }
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            holder.contactName.setText(contacts.get(position).getPersonName());
            holder.phoneNum.setText(contacts.get(position).getPersonNumber());

            // Holders are recycled, so every bind stores the current position in the tag and sets
            // a new listener, and a click always updates the contact now shown in the row.
            holder.check.setTag(position);
            // A click listener is used because setChecked during binding does not fire it, so
            // restoring a row's box never changes checkedOffCount.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;

                    int position = (Integer) cb.getTag();

                    System.out.println("position is " + position);

                    // The state is stored on the model so that a recycled row shows the right box
                    // when it is bound again.
                    contacts.get(position).setChecked(cb.isChecked());
                    // For example, ticking two boxes and then unticking one leaves the count at 1,
                    // and the bar stays visible.
                    if(cb.isChecked()) {
                        checkedOffCount++;
                    }
                    else {
                        checkedOffCount--;
                    }

                    //now if the count of checked off count > 0 then show the text message
                    if(checkedOffCount > 0) {
                        sendTextLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        sendTextLayout.setVisibility(View.GONE);
                    }
                }
            });

            // The box is restored from the model after the listener is set, so each recycled row
            // matches its contact.
            holder.check.setChecked(contacts.get(position).getChecked());


            holder.contactName.setTypeface(montBold);
        }
    }

    public void runProgress() {
        // The frames cycle through indexes 0, 1, 2, 3 and repost every 250 ms, so a full cycle
        // takes one second.
        progressIm.setImageResource(Constants.returnProgressBar(progressNum % 4));
        progressNum++;
        handler.postDelayed(runnable, 250);
    }

    @Override
    public void onDestroy() {
        // Stops the animation loop and a pending reload so the handler no longer touches this
        // fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
