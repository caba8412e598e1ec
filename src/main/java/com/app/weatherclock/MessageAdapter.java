/*
 * Builds the message-center rows from stored message ids. Each id is parsed, and its title and
 * read flag are looked up through DatabaseClass. A tap plays a short animation, then records the
 * id with PrefClass.setCurrentNotif and opens NotifContentActivity. The id reaches the click
 * listener through a final local, so each row keeps its own id.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the message center. Each entry is a stored message id as a decimal string; a row
 * shows the title and whether the message was read, and a tap opens it.
 */
public class MessageAdapter extends ArrayAdapter<String> {
	Context context;
	int layoutResourceId;
	ArrayList<String> values = new ArrayList<String>();
	public PrefClass pref = new PrefClass();

	public MessageAdapter(Context context, int layoutResourceId, ArrayList<String> values) {
		super(context, layoutResourceId, values);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row = inflater.inflate(layoutResourceId, parent, false);
		TextView textView = (TextView) row.findViewById(R.id.message_item);
		ImageView imageView = (ImageView) row.findViewById(R.id.message_item_icon);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
		textView.setTypeface(face);

		ConversationClass cnv = new ConversationClass();
		DatabaseClass db = new DatabaseClass();
		// Integer.parseInt throws NumberFormatException if an entry is not a plain decimal number:
		// "12" gives 12, but "12a" fails the whole row.
		final int id = Integer.parseInt(values.get(position));
		textView.setText(cnv.reshape(context, db.getNotifTitle(context, id)));

		// A closed envelope until the message has been opened once.
		if(db.getNotifReaded(context, id)){
			imageView.setImageResource(R.drawable.ic_message_opened);
		}else{
			imageView.setImageResource(R.drawable.ic_message_closed);
		}

		// The listener is attached to the freshly inflated row, which is final so the animation
		// can be started on it inside the callback.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.listanim);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// NotifContentActivity shows the message stored as current.
						pref.setCurrentNotif(context, id);
						// The id is stored before the activity starts, so it is in place when the
						// new screen reads it. The start waits for onAnimationEnd, so the press
						// effect finishes first.
						Intent intent = new Intent(context, NotifContentActivity.class);
						context.startActivity(intent);
					}
				});

				row.startAnimation(anim);
			}
		});

		return row;
	}
}
