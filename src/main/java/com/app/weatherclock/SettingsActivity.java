/*
 * Manages three two-state preferences and three navigation rows. Each switch is a pair of images,
 * and showSwitches makes exactly one of them visible from PrefClass. A tap on the visible image
 * writes the opposite value, then the pair is redrawn. The notification switch also starts or
 * stops NotifService, and the unit switches tell MainActivity through its static handler to
 * refresh its figures.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Settings: each switch shows the image of its current value (the other image is hidden) and a
 * tap on it sets the other value. Register, help and update open their screens.
 */
public class SettingsActivity extends Activity
{
	public PrefClass pref=new PrefClass();
	public ConversationClass cnv=new ConversationClass();
	ImageView notif_on,notif_off,temp_c,temp_f,wind_k,wind_m;
	RelativeLayout register_next,help_btn,update_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Typeface face=Typeface.createFromAsset(getAssets(),"yekan.ttf");

		notif_on=(ImageView)findViewById(R.id.notif_on);
		notif_off=(ImageView)findViewById(R.id.notif_off);
		temp_c=(ImageView)findViewById(R.id.temp_c);
		temp_f=(ImageView)findViewById(R.id.temp_f);
		wind_k=(ImageView)findViewById(R.id.wind_k);
		wind_m=(ImageView)findViewById(R.id.wind_m);
		register_next=(RelativeLayout)findViewById(R.id.register_next);
		help_btn=(RelativeLayout)findViewById(R.id.help_btn);
		update_btn=(RelativeLayout)findViewById(R.id.update_btn);

		// titles and descriptions
		setText(R.id.txt_notif,"نوار اعلان",face);
		setText(R.id.txt_notif_desc,"نمایش دمای هوای شهر فعلی در نوار اعلان",face);
		setText(R.id.txt_temp,"واحد دما",face);
		setText(R.id.txt_temp_desc,"سانتیگراد یا فارنهایت",face);
		setText(R.id.txt_wind,"واحد سرعت باد",face);
		setText(R.id.txt_wind_desc,"کیلومتر در ساعت یا مایل در ساعت",face);
		setText(R.id.txt_register,"ثبت نام",face);
		setText(R.id.txt_register_desc,"ثبت ایمیل و شماره تلفن همراه",face);
		setText(R.id.txt_help,"راهنما",face);
		setText(R.id.txt_help_desc,"مشاهده راهنمای نرم افزار",face);
		setText(R.id.txt_update,"به روز رسانی نرم افزار",face);
		setText(R.id.txt_update_desc,"دریافت نسخه جدید از کافه بازار",face);

		// Run once here so the images match the stored values before any tap; every listener calls
		// it again after writing.
		showSwitches();

		// notification: the shown image is the current state, a tap turns it the other way
		notif_off.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Status and delay are written before startService, so the service already sees
				// notifications on, with the short delay, when it starts.
				pref.setNotifStatus(SettingsActivity.this,1);
				// post the notification soon after the service starts
				pref.setNotifDelay(SettingsActivity.this,100);
				startService(new Intent(SettingsActivity.this,NotifService.class));
				showSwitches();
			}
		});
		notif_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pref.setNotifStatus(SettingsActivity.this,0);
				// message 2 removes the notification
				if(NotifService.mHandler!=null)
				{
					// mHandler is null when the service has no handler set, so the message is only
					// sent when there is one to receive it; stopService follows either way.
					NotifService.mHandler.sendEmptyMessage(2);
				}
				stopService(new Intent(SettingsActivity.this,NotifService.class));
				showSwitches();
			}
		});

		// temperature: 1 Celsius, 2 Fahrenheit
		temp_c.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the visible Celsius image means the unit is now 1, so 2 is written. For
				// example, unit 1 and a tap on temp_c write 2, and temp_f is then shown.
				pref.setUnit(SettingsActivity.this,2);
				unitChanged();
			}
		});
		temp_f.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pref.setUnit(SettingsActivity.this,1);
				unitChanged();
			}
		});

		// wind: 1 km/h, 2 mph
		wind_k.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same pattern for wind: the visible km/h image writes 2 and the mph image writes
				// 1.
				pref.setSpeedUnit(SettingsActivity.this,2);
				unitChanged();
			}
		});
		wind_m.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pref.setSpeedUnit(SettingsActivity.this,1);
				unitChanged();
			}
		});

		register_next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(SettingsActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});

		// help mode 1: the help screen's continue only closes it
		help_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The mode is written before the activity starts, so HelpActivity reads 1 when it
				// opens.
				pref.setHelpMode(SettingsActivity.this,1);
				Intent intent=new Intent(SettingsActivity.this,HelpActivity.class);
				startActivity(intent);
			}
		});

		// the app's page in Cafe Bazaar
		update_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// bazaar scheme. It is caught and printed, so the tap then does nothing visible.
				try
				{
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("bazaar://details?id=com.app.weatherclock"));
					startActivity(intent);
				}catch(Exception ex){ex.printStackTrace();}
			}
		});
	}

	/**
	 * Applies the font and the reshaped text to the TextView with that id; the id must name a
	 * TextView in activity_settings.
	 */
	void setText(int id,String txt,Typeface face)
	{
		TextView tv=(TextView)findViewById(id);
		tv.setTypeface(face);
		tv.setText(cnv.reshape(this,txt));
	}

	/**
	 * Shows the image of each setting's current value and hides the other.
	 */
	public void showSwitches()
	{
		// Only the value 1 counts as the first state; any other stored value, including 0 or 2,
		// shows the second image, e.g. notif status 0 shows notif_off.
		boolean on=pref.getNotifStatus(this)==1;
		notif_on.setVisibility(on ? View.VISIBLE : View.GONE);
		notif_off.setVisibility(on ? View.GONE : View.VISIBLE);
		boolean c=pref.getUnit(this)==1;
		temp_c.setVisibility(c ? View.VISIBLE : View.GONE);
		temp_f.setVisibility(c ? View.GONE : View.VISIBLE);
		boolean k=pref.getSpeedUnit(this)==1;
		wind_k.setVisibility(k ? View.VISIBLE : View.GONE);
		wind_m.setVisibility(k ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the new unit and has the main screen redraw its values (message 5).
	 */
	public void unitChanged()
	{
		showSwitches();
		// Checked because MainActivity.mHandler is static and may be unset; the new unit is
		// already stored either way.
		if(MainActivity.mHandler!=null)
		{
			MainActivity.mHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
