/*
 * Shows the saved locations in a list and lets the user add new ones. onCreate wires the views,
 * installs the static handler and fills the list from DatabaseClass through PlacesAdapter. When
 * the adapter deletes a row it sends message 1 to that handler, which rebuilds the list from the
 * database. Tapping the add button plays an animation and, when it ends, opens ProvinceActivity.
 * On-screen text goes through cnv.reshape and the yekan font, a preference gates a one-time help
 * dialog, and onStart/onStop report the screen to the analytics tracker.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.util.ArrayList;

public class PlacesActivity extends Activity {
	/**
	 * Static so that PlacesAdapter can reach it. It is set in initHandler and replaced each time
	 * onCreate runs, so it points at the handler of the most recently created instance.
	 */
	public static Handler mHandler;
	public ArrayList<String> locations = new ArrayList<String>();
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	public DatabaseClass db = new DatabaseClass();
	ListView list_location;
	public ArrayList<String> drawer_items = new ArrayList<String>();
	RelativeLayout l_ad;
	RelativeLayout add_btn;
	TextView txt_title;
	TextView txt_title_desc;
	TextView txt_add;
	RelativeLayout loadinglayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places);
		GAServiceManager.getInstance().dispatchLocalHits();
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");

		add_btn = (RelativeLayout) findViewById(R.id.add_btn);

		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title_desc = (TextView)findViewById(R.id.txt_title_desc);
		txt_add = (TextView)findViewById(R.id.txt_add);

		l_ad = (RelativeLayout)findViewById(R.id.l_ad);
		// The handler is created before showList, so it exists once rows that can send message 1
		// are on screen.
		initHandler();
		list_location = (ListView)findViewById(R.id.list_location);
		showList();

		txt_title.setText(cnv.reshape(PlacesActivity.this, "مکانها"));
		txt_title_desc.setText(cnv.reshape(PlacesActivity.this, "می توانید مکانها را حذف یا اضافه کنید"));
		txt_add.setText(cnv.reshape(PlacesActivity.this, "اضافه کردن شهر جدید"));

		txt_title.setTypeface(face);
		txt_title_desc.setTypeface(face);
		txt_add.setTypeface(face);

		// The help dialog shows only while the flag is 0. Setting the flag to 1 right after means
		// it appears once for as long as the preference stays stored.
		if(pref.getHelpPlaces(PlacesActivity.this)==0){
			String msg = "در این بخش می توانید شهر های دلخواه خود را به نرم افزار اضافه نمایید و همچنین شهرهایی که قبلا اضافه نموده اید را مشاهده و مدیریت نمایید."
					+ " نکته قابل توجه در این بخش اینست که در صورتی که تعداد شهر های انتخاب شده شما در این بخش زیاد باشد، در صورتی که سرعت اینترنت شما مناسب نباشد ممکن است در دریافت و به روز رسانی اطلاعات با مشکل مواجه شوید چرا که در این حالت هر بار در هنگام به روز رسانی اطلاعات بیشتری را از اینترنت دریافت خواهید نمود. پس با تعدیل تعداد شهر های انتخابی می توانید تجربه بهتری از کار کردن با نرم افزار داشته باشید."
					;
			alert(msg);
			pref.setHelpPlaces(PlacesActivity.this, 1);
		}
		// A value of 1 hides the ad container; any other value leaves it visible.
		if(pref.getShowAd(PlacesActivity.this)==1){
			l_ad.setVisibility(View.GONE);
		}

		add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Animation anim = AnimationUtils.loadAnimation(PlacesActivity.this, R.anim.listanim);
				anim.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					// Navigation waits for the animation to finish, so the button's feedback plays
					// out before the next screen opens.
					public void onAnimationEnd(Animation arg0) {
						pref.setCityAdd(PlacesActivity.this, 0);
						Intent intent = new Intent(PlacesActivity.this, ProvinceActivity.class);
						// If ProvinceActivity is already in the task, the activities above it are
						// finished and it is brought forward.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent,0);
					}});
				add_btn.startAnimation(anim);
			}});

	}

	public void showList(){
		// The old adapter is detached before a new one is built from a fresh database read, so
		// each call shows the currently stored locations.
		list_location.setAdapter(null);
		PlacesAdapter adapter = new PlacesAdapter(PlacesActivity.this, R.layout.places_item_list,db.getLocations(PlacesActivity.this)); 
		list_location.setAdapter(adapter);
	}

	private void initHandler() {
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 is the only code handled; any other code is ignored.
				case 1:
					showList();
					break;
				default:
					break;
				}
			}
		};
	}

	void alert(String txt){
		AlertDialog bld = new AlertDialog.Builder(PlacesActivity.this).create();
		bld.setMessage(cnv.reshape(PlacesActivity.this, txt));
		bld.setTitle(cnv.reshape(PlacesActivity.this, "راهنمایی"));
		bld.setIcon(android.R.drawable.ic_menu_info_details);
		bld.setButton(cnv.reshape(PlacesActivity.this, "قبول"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});
		// The dialog's message view exists only after show(), which is why the font is applied
		// after this call.
		bld.show();
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		TextView textView = (TextView) bld.findViewById(android.R.id.message);
		textView.setTypeface(face);
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
