/*
 * Turns a list of province id strings into tappable rows, showing each name looked up through
 * DatabaseClass and passed through ConversationClass.reshape. A tap plays a list animation. When
 * the animation ends, the row's id is stored as the selected province through PrefClass and
 * CityActivity is started. The `click` flag lets only one tap through, and taps stay blocked until
 * a message with what == 1 reaches the static handler, which calls click_on.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProvinceAdapter extends ArrayAdapter<String> {

	Context context;
	int layoutResourceId;
	/**
	 * Static, so each new adapter's constructor replaces it. Messages sent to it then reopen
	 * clicks only on the newest adapter.
	 */
	public static Handler mHandler;
    /**
     * Starts true and is cleared by the first accepted tap. Only click_on sets it back, so it
     * stays false after CityActivity starts until the handler receives message 1.
     */
    public boolean click=true;
    PrefClass pref=new PrefClass();
    /**
     * The constructor replaces this initial list with the caller's list, which is the same one
     * given to super, so getView's index matches the adapter's own items.
     */
    ArrayList<String> values=new ArrayList<String>();

	public ProvinceAdapter(Context context, int layoutResourceId, ArrayList<String> values)
	{
		super(context, layoutResourceId, values);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
        this.values = values;
        initHandler ();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so the listener and the views it captures below
		// belong to this row alone.
		View row = inflater.inflate(layoutResourceId, parent, false);
		final TextView textView = (TextView) row.findViewById(R.id.province_item);
		final ImageView imageView = (ImageView) row.findViewById(R.id.province_item_icon);

        Typeface face= Typeface.createFromAsset(context.getAssets(),"yekan.ttf");
        textView.setTypeface(face);

        ConversationClass cnv=new ConversationClass();
        DatabaseClass db=new DatabaseClass();

        // Every entry in values must parse as an int, or parseInt throws NumberFormatException.
        // The tag that the click handler reads is set for every row, with or without a name.
        textView.setTag(values.get(position));
        // When the lookup returns null, the row keeps the layout's default text but still carries
        // its tag, so tapping it still selects that id. For a non-null result, the name is looked
        // up a second time on the next line.
        if (db.getCityName(context,Integer.parseInt(values.get(position)))!=null) {

            String cityname = cnv.reshape(context,db.getCityName(context, Integer.parseInt(values.get(position))));
            textView.setText(cityname);
        }

		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
                // While an animation is running, further taps on this or any other row of the
                // adapter are ignored, because they all share this flag.
                if (click) {
                    click = false;
                    Animation anim= AnimationUtils.loadAnimation(context,R.anim.listanim);
                    imageView.setImageResource(R.drawable.ic_city);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            // The id comes from the tag set at bind time, not from `position`, and
                            // it is parsed to an int again before being stored.
                            String id=textView.getTag().toString();
                            pref.setSelectedProvince(context,Integer.parseInt(id));
                            Intent intent = new Intent(context, CityActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    row.startAnimation(anim);
                }
			}
		});

		return row;
	}

    private void initHandler ()
    {

        mHandler = new Handler()
        {

            @Override
            public void handleMessage (Message msg)
            {

                switch (msg.what) {

                    // Only what == 1 is handled. Any other message code is received and dropped
                    // without changing `click`.
                    case 1:

                        click_on ();

                        break;
                }
            }
        };
    }

    public void click_on ()
    {
        click = true;
    }

}
