/*
 * Builds one list row per stored location id, showing the city name looked up in the database next
 * to a delete icon. Tapping the icon asks for confirmation. On yes, the row plays a delete
 * animation, and the location is removed only when that animation ends. On success the adapter
 * empties itself and posts message 1 to PlacesActivity's static handler, which reloads the list.
 * It also posts message 1 to MainActivity's handler if that handler exists.
 */
package com.app.weatherclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlacesAdapter extends ArrayAdapter<String> {
	public static Lock lock = new ReentrantLock(false);
	Context context; 
	int layoutResourceId;   
	/**
	 * Holds location ids as decimal strings. The constructor keeps the caller's list, the same
	 * object passed to super.
	 */
	ArrayList<String> values = new ArrayList<String>();

	public PlacesAdapter(Context context, int layoutResourceId, ArrayList<String> values) {
		super(context, layoutResourceId, values);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.values = values;    
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not used.
		final View row = inflater.inflate(layoutResourceId, parent, false);
		final TextView textView = (TextView) row.findViewById(R.id.city_item);
		ImageView delete_icon = (ImageView) row.findViewById(R.id.delete_item_icon);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
		textView.setTypeface(face);

		ConversationClass cnv = new ConversationClass();
		final DatabaseClass db = new DatabaseClass();
		// Each id must parse as an int. For example, "12" becomes 12 and is passed to getCityName,
		// while a non-numeric entry throws NumberFormatException.
		String cityname = cnv.reshape(context, db.getCityName(context, Integer.parseInt(values.get(position))));
		textView.setText(cityname);
		// The raw id string is kept on the text view so the delete handler can recover it later.
		textView.setTag(values.get(position));
		delete_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The animation is loaded now but started only from the confirmation's positive
				// button.
				final Animation anim = AnimationUtils.loadAnimation(context, R.anim.locdelete);

				final ConversationClass cnv = new ConversationClass();
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage(cnv.reshape(context, "آیا مطمعن هستید؟"));
				ad.setTitle(cnv.reshape(context, "حذف شهر"));
				ad.setIcon(android.R.drawable.ic_menu_delete);
				ad.setPositiveButton(cnv.reshape(context, "بلی"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						anim.setAnimationListener(new Animation.AnimationListener(){
							public void onAnimationStart(Animation arg0) {
							}

							public void onAnimationRepeat(Animation arg0) {
							}

							public void onAnimationEnd(Animation arg0) {
								// The row's tag gives its location id. A false result leaves the
								// stored list unchanged and only shows a toast.
								Boolean result = db.deleteLocation(context, Integer.parseInt(textView.getTag().toString()));

								if(result==true){
									// The list is emptied here (the adapter is told), then rebuilt
									// from the database by PlacesActivity on message 1.
									clear();
									PlacesActivity.mHandler.sendEmptyMessage(1);
									Toast.makeText(context, cnv.reshape(context, "شهر مورد نظر حذف شد"), Toast.LENGTH_LONG).show();
									// MainActivity is notified only if its handler has been
									// created.
									if(MainActivity.mHandler!=null){
										MainActivity.mHandler.sendEmptyMessage(1);
									}
								}else{
									Toast.makeText(context, cnv.reshape(context, "حذف شهر پیشفرض امکانپذیر نمی باشد."), Toast.LENGTH_LONG).show();
								}
							}});
						// Deletion is deferred to onAnimationEnd, so the row animates before the
						// data changes.
						row.startAnimation(anim);
					}});
				// The negative button does nothing beyond closing the dialog.
				ad.setNegativeButton(cnv.reshape(context, "خیر"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}});
				ad.show();
			}});

		return row;
	}
}
