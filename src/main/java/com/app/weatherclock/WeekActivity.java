/*
 * Shows a seven-day forecast for the city stored as current in preferences, plus an overlay with
 * one day's rain chance, humidity and wind. onCreate binds the views and launches the init task.
 * Its onPreExecute records today's date in sourcedate and the city id in current_city, then starts
 * a spinner and a ten-second watchdog. doInBackground fills the per-day name, number, month,
 * temperature and icon fields through incDate and dayTemp, and onPostExecute copies them into the
 * views. Row taps go through dayclick and dayInfo, and the share button builds text from the
 * share_ fields that dayTemp and cityName fill.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekActivity extends Activity {
	/**
	 * Read from preferences in dayInfo; 1 selects the kilometres-per-hour conversion, any other
	 * value miles per hour.
	 */
	public int speedunit;
	/**
	 * True while no day overlay is open; dayclick sets it false and both close handlers set it
	 * back, so row taps are ignored while the overlay is showing.
	 */
	public boolean click = true;
	TextView txt_city_name,day1_txt,day2_txt,day3_txt,day4_txt,day5_txt,day6_txt,day7_txt,txt_updating,txt_day_per,txt_day_hum,txt_day_wind;
	TextView txt_day1_name,txt_day2_name,txt_day3_name,txt_day4_name,txt_day5_name,txt_day6_name,txt_day7_name;
	TextView txt_day1_daynum,txt_day2_daynum,txt_day3_daynum,txt_day4_daynum,txt_day5_daynum,txt_day6_daynum,txt_day7_daynum;
	TextView txt_day1_month_name,txt_day2_month_name,txt_day3_month_name,txt_day4_month_name,txt_day5_month_name,txt_day6_month_name,txt_day7_month_name;
	TextView txt_unit_day1,txt_unit_day2,txt_unit_day3,txt_unit_day4,txt_unit_day5,txt_unit_day6,txt_unit_day7;
	ImageView loading_img,day1_icon,day2_icon,day3_icon,day4_icon,day5_icon,day6_icon,day7_icon,close_btn,share_btn;
	RelativeLayout loadinglayout,day_info_layout,l_ad;
	LinearLayout l_1,l_2,l_3,l_4,l_5,l_6,l_7;
	/**
	 * The running loader task, assigned in onPreExecute so the watchdog timer and doInBackground
	 * can test or cancel it; null until the first task starts.
	 */
	public AsyncTask<Void, Integer, Boolean> init_2 = null;
	/**
	 * Ten-second watchdog started in onPreExecute and cancelled at the end of onPostExecute.
	 */
	CountDownTimer countdownTimer;
	
	/**
	 * Suffix 1 is today and suffix 7 is six days ahead; these fields are written on the background
	 * thread by init and read on the UI thread by onPostExecute and the share handler.
	 */
	public String dayname_1,dayname_2,dayname_3,dayname_4,dayname_5,dayname_6,dayname_7;
	public String daynum_1,daynum_2,daynum_3,daynum_4,daynum_5,daynum_6,daynum_7;
	public String monthname_1,monthname_2,monthname_3,monthname_4,monthname_5,monthname_6,monthname_7;
	/**
	 * Temperature text for each day, or "-" when the converted value equals the no-data value
	 * dayTemp checks; all stay null when dayTemp does not run.
	 */
	public String daytemp_1,daytemp_2,daytemp_3,daytemp_4,daytemp_5,daytemp_6,daytemp_7;
	/**
	 * Raw condition codes such as "rain" or "partly-cloudy-day", taken from the odd positions of
	 * weeklydata.
	 */
	public String dayicon_1,dayicon_2,dayicon_3,dayicon_4,dayicon_5,dayicon_6,dayicon_7;
	/**
	 * Overlay texts for the most recently tapped day, set by dayInfo just before dayclick shows
	 * them.
	 */
	public String daypreceip,dayhumidity,daywind;
	/**
	 * Used only for the share text; filled by dayTemp together with the display fields.
	 */
	public String share_daystatus_1,share_daystatus_2,share_daystatus_3,share_daystatus_4,share_daystatus_5,share_daystatus_6,share_daystatus_7;
	public String share_daytemp_1,share_daytemp_2,share_daytemp_3,share_daytemp_4,share_daytemp_5,share_daytemp_6,share_daytemp_7;
	/**
	 * Flat list from getFirstWeek: for day d, index 2d holds the temperature and 2d+1 the
	 * condition code, so indexes 0 through 13 are read.
	 */
	public ArrayList<String> weeklydata = new ArrayList<String>();
	/**
	 * Per-day list from getWeeklyWeather: index 0 is the precipitation fraction, 1 the raw wind
	 * speed and 2 the humidity fraction.
	 */
	public ArrayList<String> weekly_info = new ArrayList<String>();
	/**
	 * 1 means Celsius labels; any other value means Fahrenheit.
	 */
	public int unit;
	public String share_city_name;
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	/**
	 * City id from preferences; 0 means no city, in which case no weather lookup is made.
	 */
	public int current_city;
	/**
	 * Today's date as yyyy/MM/dd, set in onPreExecute before doInBackground passes it to incDate.
	 */
	String sourcedate;
	
	/**
	 * The views must be bound before init is started, because onPreExecute runs synchronously
	 * inside execute and already touches loadinglayout and loading_img.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_layout);
		// A single typeface loaded from assets is reused for all text views that show Persian
		// text.
		Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
		
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		day_info_layout = (RelativeLayout) findViewById(R.id.day_info_layout);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		txt_city_name = (TextView) findViewById(R.id.txt_city_name);
		txt_updating = (TextView) findViewById(R.id.txt_updating);
		l_1 = (LinearLayout) findViewById(R.id.l_day1);	l_2 = (LinearLayout) findViewById(R.id.l_day2);	l_3 = (LinearLayout) findViewById(R.id.l_day3);
		l_4 = (LinearLayout) findViewById(R.id.l_day4);	l_5 = (LinearLayout) findViewById(R.id.l_day5);	l_6 = (LinearLayout) findViewById(R.id.l_day6);
		l_7 = (LinearLayout) findViewById(R.id.l_day7);
		day1_txt = (TextView) findViewById(R.id.day1_txt);	day2_txt = (TextView) findViewById(R.id.day2_txt);	day3_txt = (TextView) findViewById(R.id.day3_txt);
		day4_txt = (TextView) findViewById(R.id.day4_txt);	day5_txt = (TextView) findViewById(R.id.day5_txt);	day6_txt = (TextView) findViewById(R.id.day6_txt);
		day7_txt = (TextView) findViewById(R.id.day7_txt);
		txt_unit_day1 = (TextView) findViewById(R.id.txt_unit_day1);txt_unit_day2 = (TextView) findViewById(R.id.txt_unit_day2);
		txt_unit_day3 = (TextView) findViewById(R.id.txt_unit_day3);txt_unit_day4 = (TextView) findViewById(R.id.txt_unit_day4);
		txt_unit_day5 = (TextView) findViewById(R.id.txt_unit_day5);txt_unit_day6 = (TextView) findViewById(R.id.txt_unit_day6);
		txt_unit_day7 = (TextView) findViewById(R.id.txt_unit_day7);
		txt_day1_name = (TextView) findViewById(R.id.txt_day1_name);txt_day2_name = (TextView) findViewById(R.id.txt_day2_name);
		txt_day3_name = (TextView) findViewById(R.id.txt_day3_name);txt_day4_name = (TextView) findViewById(R.id.txt_day4_name);
		txt_day5_name = (TextView) findViewById(R.id.txt_day5_name);txt_day6_name = (TextView) findViewById(R.id.txt_day6_name);
		txt_day7_name = (TextView) findViewById(R.id.txt_day7_name);
		txt_day1_daynum = (TextView) findViewById(R.id.txt_day1_daynum);txt_day2_daynum = (TextView) findViewById(R.id.txt_day2_daynum);
		txt_day3_daynum  = (TextView) findViewById(R.id.txt_day3_daynum);txt_day4_daynum  = (TextView) findViewById(R.id.txt_day4_daynum);
		txt_day5_daynum  = (TextView) findViewById(R.id.txt_day5_daynum);txt_day6_daynum  = (TextView) findViewById(R.id.txt_day6_daynum);
		txt_day7_daynum  = (TextView) findViewById(R.id.txt_day7_daynum);
		txt_day1_month_name = (TextView) findViewById(R.id.txt_day1_month_name);txt_day2_month_name = (TextView) findViewById(R.id.txt_day2_month_name);
		txt_day3_month_name = (TextView) findViewById(R.id.txt_day3_month_name);txt_day4_month_name = (TextView) findViewById(R.id.txt_day4_month_name);
		txt_day5_month_name = (TextView) findViewById(R.id.txt_day5_month_name);txt_day6_month_name = (TextView) findViewById(R.id.txt_day6_month_name);
		txt_day7_month_name = (TextView) findViewById(R.id.txt_day7_month_name);
		day1_icon = (ImageView) findViewById(R.id.day1_icon);day2_icon = (ImageView) findViewById(R.id.day2_icon);
		day3_icon = (ImageView) findViewById(R.id.day3_icon);day4_icon = (ImageView) findViewById(R.id.day4_icon);
		day5_icon = (ImageView) findViewById(R.id.day5_icon);day6_icon = (ImageView) findViewById(R.id.day6_icon);
		day7_icon = (ImageView) findViewById(R.id.day7_icon);
		txt_day_per = (TextView) findViewById(R.id.txt_hr_per);txt_day_hum = (TextView) findViewById(R.id.txt_hr_hum);txt_day_wind = (TextView) findViewById(R.id.txt_hr_wind);
		close_btn = (ImageView) findViewById(R.id.close_btn);
		
		l_1.setOnClickListener(dayclick);l_2.setOnClickListener(dayclick);l_3.setOnClickListener(dayclick);
		l_4.setOnClickListener(dayclick);l_5.setOnClickListener(dayclick);l_6.setOnClickListener(dayclick);
		l_7.setOnClickListener(dayclick);
		day1_txt.setTypeface(face);	day2_txt.setTypeface(face);	day3_txt.setTypeface(face);
		day4_txt.setTypeface(face);	day5_txt.setTypeface(face);	day6_txt.setTypeface(face);
		day7_txt.setTypeface(face);
		txt_day1_name.setTypeface(face);txt_day2_name.setTypeface(face);
		txt_day3_name.setTypeface(face);txt_day4_name.setTypeface(face);
		txt_day5_name.setTypeface(face);txt_day6_name.setTypeface(face);
		txt_day7_name.setTypeface(face);
		txt_day1_daynum.setTypeface(face);txt_day2_daynum.setTypeface(face);
		txt_day3_daynum.setTypeface(face);txt_day4_daynum.setTypeface(face);
		txt_day5_daynum.setTypeface(face);txt_day6_daynum.setTypeface(face);
		txt_day7_daynum.setTypeface(face);
		txt_day1_month_name.setTypeface(face);txt_day2_month_name.setTypeface(face);
		txt_day3_month_name.setTypeface(face);txt_day4_month_name.setTypeface(face);
		txt_day5_month_name.setTypeface(face);txt_day6_month_name.setTypeface(face);
		txt_day7_month_name.setTypeface(face);
		txt_city_name.setTypeface(face);
		txt_day_per.setTypeface(face);txt_day_hum.setTypeface(face);txt_day_wind.setTypeface(face);
		
		// A stored value of 1 hides the ad container; any other value leaves it as laid out.
		if(pref.getShowAd(this) == 1)
			l_ad.setVisibility(View.GONE);
		
		// From Honeycomb on, plain execute runs tasks one after another on a shared serial
		// executor, so the thread pool is named to let this load run beside other tasks; older
		// versions already use a pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        new init().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
	    }
		else{
	        new init().execute(new Void[0]);
	    }
		
		share_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Persisted count of shares used so far; it is read on every tap.
				int sharecnt = pref.getShareCount(WeekActivity.this);
				int flag=0;
				// without share access only five free shares are allowed
				if(pref.getShareAccess(WeekActivity.this) == 0)
				{
					// Without share access, a count of 4 lets the share go ahead and stores 5; the
					// next tap finds 5 and shows the store dialog instead. Users with access never
					// change the counter.
					if(sharecnt < 5)
					{
						flag=1;
						pref.setShareCount(WeekActivity.this,sharecnt+1);
					}
					else
						flag=0;
				}
				else
					flag=1;
				
				if(flag==1)
				{
				// Each day line is name, condition and temperature; fields that dayTemp never set
				// are concatenated as they are.
				String txt = "گزارش وضعیت آب و هوای شهر "+share_city_name+" در هفته آینده: " +" \n"+dayname_1+": "+share_daystatus_1+" و "+share_daytemp_1+"\n"
							+dayname_2+": "+share_daystatus_2+" و "+share_daytemp_2+"\n"
							+dayname_3+": "+share_daystatus_3+" و "+share_daytemp_3+"\n"
							+dayname_4+": "+share_daystatus_4+" و "+share_daytemp_4+"\n"
							+dayname_5+": "+share_daystatus_5+" و "+share_daytemp_5+"\n"
							+dayname_6+": "+share_daystatus_6+" و "+share_daytemp_6+"\n"
							+dayname_7+": "+share_daystatus_7+" و "+share_daytemp_7+"\n\n"
							+"نرم افزار هواشناس\nhttp://forecast-app.example";
				// A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
				// every time.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "وضعیت آب و هوای شهر "+share_city_name+" در هفته آینده");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,txt);

				Intent chooser = Intent.createChooser(intent, "اشتراک وضعیت هوا");
				startActivity(chooser);
				}
				else
				{
					// Shown when the free shares are used up; the first button only closes the
					// dialog and the second opens MarketActivity.
					AlertDialog ad = new AlertDialog.Builder(WeekActivity.this).create();  
					ad.setMessage(cnv.reshape(WeekActivity.this,"کاربر گرامی، میزان استفاده شما از قابلیت اشتراک اطلاعات آب و هوا به صورت رایگان به پایان رسیده است. با مراجعه به بخش فروشگاه از منوی کشویی نرم افزار، با پرداخت مبلغ اندکی به صورت دایمی این قابلیت را در نرم افزار فعال نمایید."));  
					ad.setTitle(cnv.reshape(WeekActivity.this,"اشتراک گذاری"));
					ad.setIcon(android.R.drawable.ic_menu_info_details);          
					ad.setButton(cnv.reshape(WeekActivity.this,"انصراف"), new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface arg0, int arg1) {
					}  
					});
					ad.setButton2(cnv.reshape(WeekActivity.this,"برو به فروشگاه"), new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(WeekActivity.this, MarketActivity.class);
							startActivityForResult(intent, 0);
						}  
					});
					// The typeface is applied after show() because the dialog's message view is
					// only created when the dialog is shown.
					ad.show(); 
					Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
					TextView textView = (TextView) ad.findViewById(android.R.id.message); 
					textView.setTypeface(face);
				}
			}
		});
		
		// Plays the exit animation, hides the overlay and sets click back to true so rows respond
		// again; tapping the overlay itself does the same.
		close_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim_off);
				day_info_layout.startAnimation(anim);
				day_info_layout.setVisibility(View.INVISIBLE);
				click = true;
			}
		});
		day_info_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim_off);
				day_info_layout.startAnimation(anim);
				day_info_layout.setVisibility(View.INVISIBLE);
				click = true;
			}
		});
	}
	
	 /**
	  * Called from onPostExecute once the texts are set; the seven rows share one Animation
	  * instance, so they slide in together, while the city name gets its own animation.
	  */
	 public void loadAnim()
	    {
	    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.weekanim);
			Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.weeknameanim);
			
			l_1.setVisibility(View.VISIBLE);
			l_2.setVisibility(View.VISIBLE);
			l_3.setVisibility(View.VISIBLE);
			l_4.setVisibility(View.VISIBLE);
			l_5.setVisibility(View.VISIBLE);
			l_6.setVisibility(View.VISIBLE);
			l_7.setVisibility(View.VISIBLE);
			txt_city_name.setVisibility(View.VISIBLE);
			txt_city_name.startAnimation(anim1);
			l_1.startAnimation(anim);
			l_2.startAnimation(anim);
			l_3.startAnimation(anim);
			l_4.startAnimation(anim);
			l_5.startAnimation(anim);
			l_6.startAnimation(anim);
			l_7.startAnimation(anim);
	    }
	 public void rotateLoading()
	 	{
	 	// Spins 20000 degrees around the image centre over 300000 ms (five minutes), about 55
	 	// turns, so the spinner keeps moving well past the ten-second watchdog.
	 	RotateAnimation secanimation = new RotateAnimation(0,20000,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f );
	 	// Each setInterpolator call replaces the previous one, so the rotation uses
	 	// DecelerateInterpolator.
	 	secanimation.setInterpolator(new DecelerateInterpolator()); 
	 	secanimation.setInterpolator(new AccelerateDecelerateInterpolator()); 
	 	secanimation.setInterpolator(new DecelerateInterpolator()); 
	 	secanimation.setDuration(300000); 
	 	// fillAfter keeps the final angle; the spin is stopped with clearAnimation either in
	 	// onPostExecute or when the watchdog fires.
	 	secanimation.setFillAfter(true); 
	    loading_img.startAnimation(secanimation); 
	 	}
	 /**
	  * Loads the week on a background thread; onPreExecute must run first because it sets init_2,
	  * current_city and sourcedate, which doInBackground reads.
	  */
	 public class init extends AsyncTask<Void, Integer, Boolean> {
		 @Override
		 protected Boolean doInBackground(Void... arg0) {
			 synchronized (this) {
			 // If the watchdog has already cancelled the task, nothing is computed. AsyncTask then
			 // calls onCancelled instead of onPostExecute, so the views are not filled.
			 if(!init_2.isCancelled())
			 {
				 // Today always gets the fixed label. The other names come from PersianDate for
				 // offsets 1 to 6, for example incDate(sourcedate, 3) for the day three days
				 // ahead.
				 dayname_1 = "امروز";
					dayname_2 =  PersianDate.getShamsiDayName(incDate(sourcedate,1));
					dayname_3 = PersianDate.getShamsiDayName(incDate(sourcedate,2));
					dayname_4 = PersianDate.getShamsiDayName(incDate(sourcedate,3));
					dayname_5 = PersianDate.getShamsiDayName(incDate(sourcedate,4));
					dayname_6 = PersianDate.getShamsiDayName(incDate(sourcedate,5));
					dayname_7 = PersianDate.getShamsiDayName(incDate(sourcedate,6));
					
					// Day numbers and month names use offsets 0 to 6, so they include today,
					// unlike the names above.
					daynum_1 = PersianDate.getShamsiday(incDate(sourcedate,0));
					daynum_2 = PersianDate.getShamsiday(incDate(sourcedate,1));
					daynum_3 = PersianDate.getShamsiday(incDate(sourcedate,2));
					daynum_4 = PersianDate.getShamsiday(incDate(sourcedate,3));
					daynum_5 = PersianDate.getShamsiday(incDate(sourcedate,4));
					daynum_6 = PersianDate.getShamsiday(incDate(sourcedate,5));
					daynum_7 = PersianDate.getShamsiday(incDate(sourcedate,6));
					
					monthname_1 = PersianDate.getShamsiMonth(incDate(sourcedate,0));
					monthname_2 = PersianDate.getShamsiMonth(incDate(sourcedate,1));
					monthname_3 = PersianDate.getShamsiMonth(incDate(sourcedate,2));
					monthname_4 = PersianDate.getShamsiMonth(incDate(sourcedate,3));
					monthname_5 = PersianDate.getShamsiMonth(incDate(sourcedate,4));
					monthname_6 = PersianDate.getShamsiMonth(incDate(sourcedate,5));
					monthname_7 = PersianDate.getShamsiMonth(incDate(sourcedate,6));

					// With no city selected, the temperature and icon fields stay null, so
					// onPostExecute skips the temperature texts and set_icon returns without
					// changing the icons.
					if(current_city!=0)
						dayTemp(current_city);
			 }
			 return true;
			}
		 } 
		 
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 // Storing the task here gives both doInBackground and the watchdog a reference to the
			 // task that is running.
			 init_2 = this;
			 rotateLoading();
			 loadinglayout.setVisibility(View.VISIBLE);
			 // PrefClass.updating is a static flag shared across the app; when it is 1 a toast and
			 // the updating label are shown. The watchdog resets it to 0.
			 if(PrefClass.updating == 1)
			{
			Toast.makeText(WeekActivity.this, cnv.reshape(WeekActivity.this, "نرم افزار در حال به روز رسانی می باشد"), Toast.LENGTH_LONG).show();
			txt_updating.setVisibility(View.VISIBLE);
				}
			
			if(pref != null)
				current_city = pref.getCurrentCity(WeekActivity.this);
			else
			{
				Context context = WeekActivity.this;
			 	current_city = pref.getCurrentCity(context);
			}
			// Formatted with the same yyyy/MM/dd pattern that incDate parses.
			Calendar cal = Calendar.getInstance();
	    	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	    	sourcedate = dateFormat.format(cal.getTime());
			
			// cancel the loading task if it takes longer than ten seconds
			countdownTimer = new CountDownTimer(10000,1000){
			@Override public void onTick(long millisUntilFinished){}
			@Override public void onFinish(){
			if(!init_2.isCancelled())
				init_2.cancel(true);
			loadinglayout.setVisibility(View.INVISIBLE);
			loading_img.clearAnimation();
			Toast.makeText(WeekActivity.this, cnv.reshape(WeekActivity.this, "بارگذاری اطلاعات زیاد طول کشید! لطفا دوباره تلاش نمایید"), Toast.LENGTH_LONG).show();
			PrefClass.updating = 0;
			}};
			countdownTimer.start();
		 }
		 @Override
		 protected void onPostExecute(Boolean result) {
			ConversationClass cnv = new ConversationClass();
			
			txt_day1_name.setText(cnv.reshape(WeekActivity.this,dayname_1));
			txt_day2_name.setText(cnv.reshape(WeekActivity.this,dayname_2));
			txt_day3_name.setText(cnv.reshape(WeekActivity.this,dayname_3));
			txt_day4_name.setText(cnv.reshape(WeekActivity.this,dayname_4));
			txt_day5_name.setText(cnv.reshape(WeekActivity.this,dayname_5));
			txt_day6_name.setText(cnv.reshape(WeekActivity.this,dayname_6));
			txt_day7_name.setText(cnv.reshape(WeekActivity.this,dayname_7));
			
			txt_day1_daynum.setText(cnv.reshape(WeekActivity.this,daynum_1));
			txt_day2_daynum.setText(cnv.reshape(WeekActivity.this,daynum_2));
			txt_day3_daynum.setText(cnv.reshape(WeekActivity.this,daynum_3));
			txt_day4_daynum.setText(cnv.reshape(WeekActivity.this,daynum_4));
			txt_day5_daynum.setText(cnv.reshape(WeekActivity.this,daynum_5));
			txt_day6_daynum.setText(cnv.reshape(WeekActivity.this,daynum_6));
			txt_day7_daynum.setText(cnv.reshape(WeekActivity.this,daynum_7));
			
			txt_day1_month_name.setText(cnv.reshape(WeekActivity.this,monthname_1));
			txt_day2_month_name.setText(cnv.reshape(WeekActivity.this,monthname_2));
			txt_day3_month_name.setText(cnv.reshape(WeekActivity.this,monthname_3));
			txt_day4_month_name.setText(cnv.reshape(WeekActivity.this,monthname_4));
			txt_day5_month_name.setText(cnv.reshape(WeekActivity.this,monthname_5));
			txt_day6_month_name.setText(cnv.reshape(WeekActivity.this,monthname_6));
			txt_day7_month_name.setText(cnv.reshape(WeekActivity.this,monthname_7));
			
			// Temperature texts are written only when all seven values are set; otherwise the
			// views keep their layout text.
			if(daytemp_1 != null && daytemp_2 != null && daytemp_3 != null && daytemp_4 != null && daytemp_5 != null && daytemp_6 != null && daytemp_7 != null)
				{
				day1_txt.setText(cnv.reshape(WeekActivity.this,daytemp_1));
				day2_txt.setText(cnv.reshape(WeekActivity.this,daytemp_2));
				day3_txt.setText(cnv.reshape(WeekActivity.this,daytemp_3));
				day4_txt.setText(cnv.reshape(WeekActivity.this,daytemp_4));
				day5_txt.setText(cnv.reshape(WeekActivity.this,daytemp_5));
				day6_txt.setText(cnv.reshape(WeekActivity.this,daytemp_6));
				day7_txt.setText(cnv.reshape(WeekActivity.this,daytemp_7));
				}
			// The unit is read again here only to choose the label letter; dayTemp read it earlier
			// to pick the conversion.
			unit = pref.getUnit(WeekActivity.this);
			if(unit==1)
			{
				txt_unit_day1.setText("C");
				txt_unit_day2.setText("C");
				txt_unit_day3.setText("C");
				txt_unit_day4.setText("C");
				txt_unit_day5.setText("C");
				txt_unit_day6.setText("C");
				txt_unit_day7.setText("C");
			}
			else
			{
				txt_unit_day1.setText("F");
				txt_unit_day2.setText("F");
				txt_unit_day3.setText("F");
				txt_unit_day4.setText("F");
				txt_unit_day5.setText("F");
				txt_unit_day6.setText("F");
				txt_unit_day7.setText("F");
			}
			
			
			// The first argument is the row index, 0 for today through 6.
			set_icon(0,dayicon_1);
			set_icon(1,dayicon_2);
			set_icon(2,dayicon_3);
			set_icon(3,dayicon_4);
			set_icon(4,dayicon_5);
			set_icon(5,dayicon_6);
			set_icon(6,dayicon_7);
			
			// Runs a database lookup on the UI thread and also sets share_city_name, which the
			// share handler needs.
			cityName(current_city);
			
			loadAnim();
			loadinglayout.setVisibility(View.INVISIBLE);
			loading_img.clearAnimation();
			// Cancelling the timer keeps it from later cancelling a finished task and showing the
			// timeout toast.
			countdownTimer.cancel();
		
			// Sends any analytics hits that are still queued locally.
			GAServiceManager.getInstance().dispatchLocalHits();
		 }
		 
	 }
	  /**
	   * Parses a yyyy/MM/dd string, adds step days and formats the result back. Calendar.add rolls
	   * over month and year ends, so step 0 returns the same date and step 6 the date six days
	   * later. Callers pass sourcedate as set in onPreExecute.
	   */
	  public String incDate(String sourcedate, Integer step) {
	   DateFormat formatter;
	   formatter = new SimpleDateFormat("yyyy/MM/dd");
	   Date date = null;
	   Calendar cal = null;
	   if (sourcedate != null) {
	    try {
	     date = formatter.parse(sourcedate);
	     cal = Calendar.getInstance();
	     cal.setTime(date);
	    } catch (Exception e) {
	     e.printStackTrace();
	    }
	   }
	   cal.add(Calendar.DATE, step);
	   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	   return dateFormat.format(cal.getTime());
	  }
	  /**
	   * The reshaped name goes to the title view, and the plain name is kept for the share subject
	   * and text.
	   */
	  public void cityName(int cityid){
		 DatabaseClass db = new DatabaseClass();
		 String cityname = db.getCityName(WeekActivity.this, cityid);
		 txt_city_name.setText(cnv.reshape(WeekActivity.this, cityname));
		 share_city_name = cityname;
	 }
	  /**
	   * Called from doInBackground with a nonzero city id. It converts the week's temperatures
	   * into the chosen unit, replaces no-data values with "-", and sets the display, share and
	   * icon fields.
	   */
	  public void dayTemp(int cityid){
			synchronized (this) {
		 if(pref!=null)
		 {
		 if(cityid!=0)
			 {
			 int unit = pref.getUnit(this);
			 ConversationClass cnv = new ConversationClass();
			 WeatherClass weekweather = new WeatherClass();
			 Calendar cal = Calendar.getInstance();
		    	DateFormat dateFormat = new SimpleDateFormat("dd");
		    	// Today's day of the month as an int, for example 7 on the seventh, passed to
		    	// getFirstWeek to select the week.
		    	int ctime = Integer.parseInt(dateFormat.format(cal.getTime()));
			 weeklydata = weekweather.getFirstWeek(WeekActivity.this, cityid, ctime);
			 if(!weeklydata.isEmpty() && weeklydata!=null)
			 {
				 // Index or conversion errors are caught and printed. Fields assigned before the
				 // failure keep their new values, and the rest keep their earlier ones.
				 try{
					 if(unit==1)
					 {
					 daytemp_1 = String.valueOf(cnv.toCelsius(weeklydata.get(0)));
					 daytemp_2 = String.valueOf(cnv.toCelsius(weeklydata.get(2)));
					 daytemp_3 = String.valueOf(cnv.toCelsius(weeklydata.get(4)));
					 daytemp_4 = String.valueOf(cnv.toCelsius(weeklydata.get(6)));
					 daytemp_5 = String.valueOf(cnv.toCelsius(weeklydata.get(8)));
					 daytemp_6 = String.valueOf(cnv.toCelsius(weeklydata.get(10)));
					 daytemp_7 = String.valueOf(cnv.toCelsius(weeklydata.get(12)));
					 
					 // A converted value printed as "0" is treated as no data and shown as "-".
					 if(daytemp_1.equals("0") || daytemp_1==null)
						 daytemp_1 = "-";
					 if(daytemp_2.equals("0") || daytemp_2==null)
						 daytemp_2 = "-";
					 if(daytemp_3.equals("0") || daytemp_3==null)
						 daytemp_3 = "-";
					 if(daytemp_4.equals("0") || daytemp_4==null)
						 daytemp_4 = "-";
					 if(daytemp_5.equals("0") || daytemp_5==null)
						 daytemp_5 = "-";
					 if(daytemp_6.equals("0") || daytemp_6==null)
						 daytemp_6 = "-";
					 if(daytemp_7.equals("0") || daytemp_7==null)
						 daytemp_7 = "-";
					 
					 // The share text adds the unit word, so a "-" day still carries the unit
					 // after it.
					 share_daytemp_1 = daytemp_1+" درجه سانتیگراد";
					 share_daytemp_2 = daytemp_2+" درجه سانتیگراد";
					 share_daytemp_3 = daytemp_3+" درجه سانتیگراد";
					 share_daytemp_4 = daytemp_4+" درجه سانتیگراد";
					 share_daytemp_5 = daytemp_5+" درجه سانتیگراد";
					 share_daytemp_6 = daytemp_6+" درجه سانتیگراد";
					 share_daytemp_7 = daytemp_7+" درجه سانتیگراد";
					 }
					 else
					 {
					 daytemp_1 = String.valueOf(cnv.toFahrenheit(weeklydata.get(0)));
					 daytemp_2 = String.valueOf(cnv.toFahrenheit(weeklydata.get(2)));
					 daytemp_3 = String.valueOf(cnv.toFahrenheit(weeklydata.get(4)));
					 daytemp_4 = String.valueOf(cnv.toFahrenheit(weeklydata.get(6)));
					 daytemp_5 = String.valueOf(cnv.toFahrenheit(weeklydata.get(8)));
					 daytemp_6 = String.valueOf(cnv.toFahrenheit(weeklydata.get(10)));
					 daytemp_7 = String.valueOf(cnv.toFahrenheit(weeklydata.get(12)));
					 
					 // In the Fahrenheit branch, a result printed as "32" is the value replaced
					 // with "-".
					 if(daytemp_1.equals("32"))
						 daytemp_1 = "-";
					 if(daytemp_2.equals("32"))
						 daytemp_2 = "-";
					 if(daytemp_3.equals("32"))
						 daytemp_3 = "-";
					 if(daytemp_4.equals("32"))
						 daytemp_4 = "-";
					 if(daytemp_5.equals("32"))
						 daytemp_5 = "-";
					 if(daytemp_6.equals("32"))
						 daytemp_6 = "-";
					 if(daytemp_7.equals("32"))
						 daytemp_7 = "-";
					 
					 share_daytemp_1 = daytemp_1+" فارنهایت";
					 share_daytemp_2 = daytemp_2+" فارنهایت";
					 share_daytemp_3 = daytemp_3+" فارنهایت";
					 share_daytemp_4 = daytemp_4+" فارنهایت";
					 share_daytemp_5 = daytemp_5+" فارنهایت";
					 share_daytemp_6 = daytemp_6+" فارنهایت";
					 share_daytemp_7 = daytemp_7+" فارنهایت";
					 }
					 // Condition codes sit at the odd indexes, right after each day's temperature.
					 dayicon_1 = weeklydata.get(1);
					 dayicon_2 = weeklydata.get(3);
					 dayicon_3 = weeklydata.get(5);
					 dayicon_4 = weeklydata.get(7);
					 dayicon_5 = weeklydata.get(9);
					 dayicon_6 = weeklydata.get(11);
					 dayicon_7 = weeklydata.get(13);
					 
					 // The share text uses the Persian condition words from get_icon_name, not the
					 // raw codes.
					 share_daystatus_1 = get_icon_name(dayicon_1);
					 share_daystatus_2 = get_icon_name(dayicon_2);
					 share_daystatus_3 = get_icon_name(dayicon_3);
					 share_daystatus_4 = get_icon_name(dayicon_4);
					 share_daystatus_5 = get_icon_name(dayicon_5);
					 share_daystatus_6 = get_icon_name(dayicon_6);
					 share_daystatus_7 = get_icon_name(dayicon_7);
					 
				 }
				 catch(Exception e){
					 e.printStackTrace();
				 }
			 	}
			 }
		 }
			}
	 }
	  /**
	   * One listener serves all seven rows. It finds the tapped row by reference and uses the
	   * row's position (0 to 6) as the number of days to add to today.
	   */
	  public OnClickListener dayclick = new OnClickListener() {
			
			public void onClick(View v) {
				// The flag is set false before loading, so a second tap is ignored until the
				// overlay is closed.
				if(click)
				{
				Animation clickanim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.listanim);
				// bringToFront raises the overlay above the rows so it is drawn on top and
				// receives taps.
				day_info_layout.bringToFront();
				click = false;
				if(v==l_1){
					Calendar cal = Calendar.getInstance();
					// Only the day of the month is passed on. For example, tapping the third row
					// on the 30th of a 30-day month adds 2 days and passes 2.
					cal.add(Calendar.DATE, 0);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					// dayInfo runs synchronously on the UI thread and must finish before the three
					// texts below are set. If it finds no data, the values from the previous tap,
					// or null, are shown.
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_1.startAnimation(clickanim);
				}
				if(v==l_2){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 1);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_2.startAnimation(clickanim);
				}
				if(v==l_3){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 2);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_3.startAnimation(clickanim);
				}
				if(v==l_4){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 3);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_4.startAnimation(clickanim);
				}
				if(v==l_5){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 4);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_5.startAnimation(clickanim);
				}
				if(v==l_6){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 5);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_6.startAnimation(clickanim);
				}
				if(v==l_7){
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, 6);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
					int myctime = Integer.parseInt(dateFormat.format(cal.getTime()));
					dayInfo(current_city, myctime);	
					day_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(WeekActivity.this, R.anim.infoanim);
					day_info_layout.startAnimation(anim);
					txt_day_per.setText(cnv.reshape(WeekActivity.this, "احتمال بارش باران: "+daypreceip));
					txt_day_hum.setText(cnv.reshape(WeekActivity.this,"میزان رطوبت هوا: "+dayhumidity));
					txt_day_wind.setText(cnv.reshape(WeekActivity.this, "سرعت باد: "+daywind));
					l_7.startAnimation(clickanim);
				}
			}
		}
	};	
	 /**
	  * Maps a condition code to the Persian word used in the share text; day and night variants
	  * map to the same word. An unknown code returns the string "clear-day" unchanged.
	  */
	 public String get_icon_name(String icon){
		 String ret = "clear-day";
		 if(icon.equals("clear-day")) ret = "صاف";
		 if(icon.equals("clear-night")) ret = "صاف";
		 if(icon.equals("rain")) ret = "بارانی";
		 if(icon.equals("snow")) ret = "برفی";
		 if(icon.equals("sleet")) ret = "برف و باران";
		 if(icon.equals("wind")) ret = "بادی";
		 if(icon.equals("fog")) ret = "مه";
		 if(icon.equals("cloudy")) ret = "ابری";
		 if(icon.equals("partly-cloudy-day")) ret = "نیمه ابری";
		 if(icon.equals("partly-cloudy-night")) ret = "نیمه ابری";
		 
		 return ret;
	 }
	 /**
	  * Fills the three overlay strings for one day. Example: a precipitation value of "0.35"
	  * becomes Math.round(35.0) = 35, followed by the percent word. Humidity is computed the same
	  * way from index 2.
	  */
	 public void dayInfo(int cityid,int dayid)
		{	
			WeatherClass weekweather = new WeatherClass();
			weekly_info = weekweather.getWeeklyWeather(WeekActivity.this, cityid, dayid);
			if(!weekly_info.isEmpty() && weekly_info != null)
			{
				speedunit = pref.getSpeedUnit(WeekActivity.this);
				daypreceip = String.valueOf(Math.round(Double.parseDouble(weekly_info.get(0)) * 100)) + " درصد";
				dayhumidity = String.valueOf(Math.round(Double.parseDouble(weekly_info.get(2)) * 100)) + " درصد";
				// The raw wind value at index 1 is converted with toKM or toMile, depending on the
				// stored speed unit.
				if(speedunit==1)
					daywind = String.valueOf(cnv.toKM(weekly_info.get(1))) + " کیلومتر در ساعت";
		    	else
		    		daywind = String.valueOf(cnv.toMile(weekly_info.get(1))) + " مایل در ساعت";
			}
		}
		/**
		 * Turns a condition code into a drawable name and puts it on the row given by time.
		 * "clear-day" becomes "clear_day", "partly-cloudy-night" becomes "partlycloudynight",
		 * "partly-cloudy-day" becomes "partlycloudy", and other codes such as "rain" are used
		 * unchanged.
		 */
		public void set_icon(int time,String icon)
		{
			int resID;
			// No icon code when the week data is missing: the view stays empty.
			if(icon == null) return;
			if(icon.equals("clear-day")) icon = "clear_day";
			if(icon.equals("clear-night")) icon = "clear_night";
			if(icon.equals("partly-cloudy-night")) icon = "partlycloudynight";
			String mDrawableName = icon;
			if(icon.equals("partly-cloudy-day")) mDrawableName = "partlycloudy";
			// getIdentifier looks the name up at run time among this package's drawables and
			// returns 0 when there is no match.
			resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName()); 
			// Values of time outside 0 to 6 match no case and leave every icon as it is.
			switch(time)
			{
			case 0:day1_icon.setImageResource(resID);
			break;
			case 1:day2_icon.setImageResource(resID);
			break;
			case 2:day3_icon.setImageResource(resID);
			break;
			case 3:day4_icon.setImageResource(resID);
			break;
			case 4:day5_icon.setImageResource(resID);
			break;
			case 5:day6_icon.setImageResource(resID);
			break;
			case 6:day7_icon.setImageResource(resID);
			break;
			}
		}
		 /**
		  * Sets the week_up and week_down transition animations for when this screen is left.
		  */
		 public void onPause() {
			super.onPause();
			overridePendingTransition(R.anim.week_up, R.anim.week_down);
		}
		 /**
		  * Starts analytics tracking for this screen; onStop makes the matching activityStop call.
		  */
		 public void onStart() {
				super.onStart();
				EasyTracker.getInstance(this).activityStart(this);
			}

		 public void onStop() {
				super.onStop();
				EasyTracker.getInstance(this).activityStop(this);
		 }
}
