/*
 * Shows a past or future day's weather for a chosen city, picked on a Persian-calendar date
 * picker, and lets the user share the result as text. The start button opens the picker, seeded
 * with today's Shamsi date and bounded from ten years back to sixty years ahead. Confirming opens
 * ProvinceActivity, and a message with code 1 on the static mHandler runs getDayWeather, which
 * launches get_day_weather. That task turns the picked date into a Gregorian date, looks up the
 * city's coordinates, fetches JSON from the time-machine endpoint and fills the result views
 * through the show* methods. Those methods also fill the share_* fields that the share button
 * reads.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TimeMachineActivity extends Activity {

	
	
	/**
	 * Every Persian string shown on screen, in a toast or in a dialog passes through cnv.reshape
	 * before it is displayed, and cnv also does the temperature and speed unit conversions.
	 */
	public ConversationClass cnv = new ConversationClass();
	TextView txt_perceip;
	TextView txt_cloud;
	TextView txt_wind;
	TextView txt_day_temp;
	
	
	TextView txt_humidity;
	 public PrefClass pref = new PrefClass();
	 RelativeLayout l_ad;
	 TextView txt_unit;

	 /**
	  * Set to the raw response in doInBackground only when it parses as JSON, then replaced with
	  * the encoded form in onPostExecute before the fields are read.
	  */
	 public String weatherdata;
	 TextView txt_year;
	 TextView txt_month;
	 TextView txt_day;
	 RelativeLayout picker;
	 RelativeLayout start_btn;
	 TextView txt_title_perceip;
	 TextView txt_title_cloud;
	 TextView txt_title_wind;
	 /**
	  * Holds the Gregorian date with "-" separators for the request URL, then is overwritten with
	  * the "/" form in onPostExecute for display.
	  */
	 public String finaldate;
	 TextView txt_cityname;
	 RelativeLayout year_up;
	 RelativeLayout year_down;
	 RelativeLayout month_up;
	 RelativeLayout month_down;
	 RelativeLayout day_up;
	 RelativeLayout day_down;
	 /**
	  * Picker state: each *_temp field is the value currently shown, and the matching min and max
	  * fields are the bounds its up and down buttons clamp to.
	  */
	 public int current_year_temp;
	 public int current_year_min;
	 public int current_year_max;
	 public String current_month_temp;
	 public int current_day_temp;
	 public int current_day_min;
	 public int current_day_max;
	 /**
	  * Today's Shamsi date, captured each time the start button finishes its animation.
	  */
	 public int current_year;
	 public String current_month;
	 public int current_day;
	 TextView txt_start;
	 LinearLayout w_layout;
	 RelativeLayout loading;
	 ImageView icon_img;
	 
	 RelativeLayout btn_picker_yes;
	 RelativeLayout btn_picker_no;
	 TextView txt_picker_yes;
	 TextView txt_picker_no;
	 
	 
	 TextView txt_dayname;
	 TextView txt_daynum;
	 TextView txt_monthname;
	 TextView txt_yearname;
	 
	 RelativeLayout tmlogo;
	 
	 /**
	  * Static, so any code that holds it can post message code 1 to start a fetch. onDestroy sets
	  * it back to null.
	  */
	 public static Handler mHandler;
		public int cityid;
		public String latitude;
		public String longitude;
		/**
		 * Points at the running get_day_weather so the timeout timer and onPostExecute can cancel
		 * it.
		 */
		public AsyncTask<Void, Integer, Boolean> get_day_weather_2 = null;
		/**
		 * Filled from the database in onPreExecute, with latitude at index 0 and longitude at
		 * index 1.
		 */
		public ArrayList<String> location_info = new ArrayList<String>() ;
		CountDownTimer countdownTimer;
		ImageView retry_btn;
		ImageView share_btn;
		/**
		 * Filled by the show* methods after a successful fetch and joined into the share text by
		 * the share button.
		 */
		public String share_cityname;
		public String share_date;
		public String share_status;
		public String share_temp;
		public String share_humidity;
		public String share_wind;
		public String share_cloud;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_machine);
		// The same asset font is applied to the labels here and to the dialog message views after
		// each dialog is shown.
		Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
	
		initHandler();
		
		txt_perceip = (TextView) findViewById(R.id.txt_perceip);
		txt_cloud = (TextView) findViewById(R.id.txt_cloud);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_humidity = (TextView) findViewById(R.id.txt_humidity);
		txt_day_temp = (TextView) findViewById(R.id.txt_day_temp);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		txt_title_perceip = (TextView) findViewById(R.id.txt_title_perceip);
		txt_title_cloud = (TextView) findViewById(R.id.txt_title_cloud);
		txt_title_wind = (TextView) findViewById(R.id.txt_title_wind);
		
		txt_year = (TextView) findViewById(R.id.year_txt);
		txt_month = (TextView) findViewById(R.id.month_txt);
		txt_day = (TextView) findViewById(R.id.day_txt);
		
		txt_cityname = (TextView) findViewById(R.id.txt_city_name);
		txt_dayname = (TextView) findViewById(R.id.txt_day_name);
		txt_daynum = (TextView) findViewById(R.id.txt_day);
		txt_monthname = (TextView) findViewById(R.id.txt_month_name);
		txt_yearname = (TextView) findViewById(R.id.txt_year);
		txt_picker_yes = (TextView) findViewById(R.id.txt_picker_yes);
		txt_picker_no = (TextView) findViewById(R.id.txt_picker_no);
		txt_start = (TextView) findViewById(R.id.txt_start);
		txt_unit = (TextView) findViewById(R.id.txt_unit);
		
		year_up = (RelativeLayout) findViewById(R.id.year_up);
		year_down = (RelativeLayout) findViewById(R.id.year_down);
		month_up = (RelativeLayout) findViewById(R.id.month_up);
		month_down = (RelativeLayout) findViewById(R.id.month_down);
		day_up = (RelativeLayout) findViewById(R.id.day_up);
		day_down = (RelativeLayout) findViewById(R.id.day_down);
		picker = (RelativeLayout) findViewById(R.id.picker);
		start_btn = (RelativeLayout) findViewById(R.id.start_btn);
		w_layout = (LinearLayout) findViewById(R.id.w_layout);
		loading = (RelativeLayout) findViewById(R.id.loading);
		tmlogo = (RelativeLayout) findViewById(R.id.tmlogo);
	
		icon_img = (ImageView) findViewById(R.id.icon);
		retry_btn = (ImageView) findViewById(R.id.retry_btn);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		
		btn_picker_yes = (RelativeLayout) findViewById(R.id.btn_picker_yes);
		btn_picker_no = (RelativeLayout) findViewById(R.id.btn_picker_no);
		
		
		txt_picker_yes.setText(cnv.reshape(TimeMachineActivity.this,"قبول"));
		txt_picker_no.setText(cnv.reshape(TimeMachineActivity.this,"لغو"));
		txt_start.setText(cnv.reshape(TimeMachineActivity.this,"شروع"));
		
		txt_cityname.setTypeface(face);
		txt_dayname.setTypeface(face);
		txt_daynum.setTypeface(face);
		txt_monthname.setTypeface(face);
		txt_yearname.setTypeface(face);
		
		txt_perceip.setTypeface(face);
		txt_cloud.setTypeface(face);
		txt_wind.setTypeface(face);
		txt_humidity.setTypeface(face);
		txt_day_temp.setTypeface(face);
		txt_title_perceip.setTypeface(face);
		txt_title_cloud.setTypeface(face);
		txt_title_wind.setTypeface(face);
		
		txt_year.setTypeface(face);
		txt_month.setTypeface(face);
		txt_day.setTypeface(face);
		txt_start.setTypeface(face);
		
		txt_picker_yes.setTypeface(face);
		txt_picker_no.setTypeface(face);
	
		
		// The help dialog appears only while the help flag is 0, and the flag is set to 1 right
		// after, so it shows once.
		if(pref.getHelpMachine(TimeMachineActivity.this)==0){
			alert("در این بخش می توانید اطلاعات آب و هوای مربوط به 10 سال گذشته و همچنین 60 سال آینده را مشاهده نمایید. کافیست تاریخ و شهر مورد نظر را انتخاب نمایید! لازم به ذکر است که این گزارش برمبنای اصول علمی و معتبر چندین مرکز علمی بین المللی می باشد که لیست آن منابع را می توانید در بخش درباره ما مشاهده نمایید. این بخش به صورت آزمایشی راه اندازی شده و ممکن است در برخی مواقع اطلاعات دریافتی شما با کمی تفاوت از آب و هوای واقعی به نمایش درآید. البته این تفاوت بسیار کم  و ناچیز خواهد بود.");
			pref.setHelpMachine(TimeMachineActivity.this, 1);
		}

		// An ad-preference value of 1 hides the ad container. Any other value leaves it visible.
		if(pref.getShowAd(TimeMachineActivity.this)==1){
			l_ad.setVisibility(View.GONE);
		}
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without share access, the counter allows five free shares. A count of 0 through
				// 4 passes and is raised by one before sharing, so the share that moves it from 4
				// to 5 is the last one, and from then on a count of 5 shows the store dialog. With
				// share access, the count is neither checked nor changed.
				int flag = 0;
				int sharecnt = pref.getShareCount(TimeMachineActivity.this);
				if(pref.getShareAccess(TimeMachineActivity.this)==0){
					if(sharecnt < 5){
						flag = 1;
						pref.setShareCount(TimeMachineActivity.this, sharecnt + 1);
					}else{
						flag = 0;
					}
				}else{
					flag = 1;
				}
				
				if(flag==1){
				
				// Builds the share text from the share_* fields of the last successful fetch.
				String txt = "گزارش وضعیت آب و هوای شهر " + share_cityname + " در تاریخ "+ share_date +" : \n"
						+ "وضعیت هوا: " + share_status + " \n"
						+ "دمای هوا: " + share_temp + " \n "
						+ "رطوبت هوا: " + share_humidity + "\n "
						+ "سرعت باد: " + share_wind +  "\n "
						+ "پوشش ابر: " + share_cloud +  "\n\n"
						+ "نرم افزار هواشناس" + "\n"
						+ "http://weatherapp.example";
				
				// A plain-text ACTION_SEND goes through a chooser, so the user picks the target
				// app each time.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "وضعیت آب و هوای شهر " + share_cityname +" در تاریخ "+ share_date);
				
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
				Intent chooser = Intent.createChooser(sharingIntent, "اشتراک وضعیت هوا");
				startActivity(chooser);
				}else{
					// The free share quota is used up. The first button only closes the dialog,
					// and the second opens MarketActivity.
					AlertDialog ad = new AlertDialog.Builder(TimeMachineActivity.this).create();
					ad.setMessage(cnv.reshape(TimeMachineActivity.this,"کاربر گرامی، میزان استفاده شما از قابلیت اشتراک اطلاعات آب و هوا به صورت رایگان به پایان رسیده است. با مراجعه به بخش فروشگاه از منوی کشویی نرم افزار، با پرداخت مبلغ اندکی به صورت دایمی این قابلیت را در نرم افزار فعال نمایید."));
					ad.setTitle(cnv.reshape(TimeMachineActivity.this,"اشتراک گذاری"));
					ad.setIcon(android.R.drawable.ic_menu_info_details);
					ad.setButton(cnv.reshape(TimeMachineActivity.this,"انصراف"),
		           		      new DialogInterface.OnClickListener(){
		           		          public void onClick(DialogInterface arg0, int arg1) {
		           		          }});
					ad.setButton2(cnv.reshape(TimeMachineActivity.this,"برو به فروشگاه"),
			           		      new DialogInterface.OnClickListener(){
			           		          public void onClick(DialogInterface arg0, int arg1) {
			           		        	  Intent intent = new Intent(TimeMachineActivity.this, MarketActivity.class);
			           		     			startActivityForResult(intent, 0);
			           		          }});
					  ad.show();
					  // The typeface is set after show(), because the dialog's message view is
					  // created when the dialog is first shown.
					  Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
					  TextView textView = (TextView) ad.findViewById(android.R.id.message);
					  textView.setTypeface(face);
				}
			}
		});
		
		start_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker is set up in onAnimationEnd, so it appears only after the button's
				// press animation has finished.
				Animation btnanim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.listanim);
				btnanim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						
						// Today's date is formatted as yyyy/MM/dd and handed to PersianDate for
						// the Shamsi year, month name and day.
						Calendar cal = Calendar.getInstance();
						DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		                String sourcedate = dateFormat.format(cal.getTime());
		      		  
		          	  current_year = Integer.parseInt(PersianDate.getShamsiyear(sourcedate));
		              current_month = PersianDate.getShamsiMonth(sourcedate);
		              current_day = Integer.parseInt(PersianDate.getShamsiday(sourcedate));
		            
		              current_year_temp = current_year;
		              // If today's Shamsi year is 1402, the year picker runs from 1392 to 1462.
		              current_year_min = current_year - 10;
		              current_year_max = current_year + 60;
		              current_day_temp = current_day;
		              current_day_min = 1;
		              // The day starts bounded to 1..30; day_up sets the bound of the picked month.
		              current_day_max = 30;
		              current_month_temp = current_month;
		              
		              // The picker always opens on today's date, discarding any earlier selection.
		              txt_year.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_year)));
		          	  txt_month.setText(cnv.reshape(TimeMachineActivity.this,current_month));
		          	  txt_day.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_day)));
		          	  
		          	  
		          	  Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.infoanim);
		          	  picker.setAnimation(anim);
		          	  picker.setVisibility(View.VISIBLE);
		          	  picker.bringToFront();
						
					}
				});
				start_btn.startAnimation(btnanim);
			}
		});

		
		// Returns to the start screen: the results and spinner are hidden and the start button is
		// shown again with an animation.
		retry_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				start_btn.setVisibility(View.VISIBLE);
				retry_btn.setVisibility(View.INVISIBLE);
				
			    w_layout.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.INVISIBLE);
				
				tmlogo.setVisibility(View.VISIBLE);
				
				   Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.iconsanim);
	          	  start_btn.startAnimation(anim);
			}
		});
		
		btn_picker_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming hides the picker, sets the city-add preference to 1 and asks for a
				// city from ProvinceActivity. The picked date stays in the *_temp fields for the
				// fetch.
				picker.setVisibility(View.INVISIBLE);
				pref.setCityAdd(TimeMachineActivity.this, 1);
				Intent intent = new Intent(TimeMachineActivity.this, ProvinceActivity.class);
				startActivityForResult(intent,0);
			}
		});
		
		btn_picker_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				  // Cancelling slides the picker out and keeps the selection in the *_temp fields.
				  Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.infoanim_off);
           	      picker.setAnimation(anim);
           	      picker.setVisibility(View.INVISIBLE);
			}
		});
		
		year_up.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View arg0) {
					// The value is incremented first and pulled back if it passes the bound. At
					// 1462 with a maximum of 1462, a tap gives 1463, resets to 1462 and only
					// replays the animation, so the text keeps its value.
					current_year_temp++;
					
					
					Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
					
					if(current_year_temp<=current_year_max){
				
					txt_year.startAnimation(anim);
					txt_year.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_year_temp)));
					  
					}else{
						current_year_temp = current_year_max;
						txt_year.startAnimation(anim);
					}
				
				}
			});
		
		year_down.setOnClickListener(new View.OnClickListener() {
		

			@Override
			public void onClick(View arg0) {
				// Mirror of year_up: going below current_year_min resets to the minimum and leaves
				// the text unchanged.
				current_year_temp--;
				
				

				Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
				if(current_year_temp>=current_year_min){
			
				txt_year.startAnimation(anim);
				txt_year.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_year_temp)));
				
				}else{
					current_year_temp = current_year_min;
					txt_year.startAnimation(anim);
				}
			
			}
		});
		
	
		
		day_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				current_day_temp++;
				// Months 1-6 have 31 days, 7-11 30, Esfand 29, or 30 in a leap year by CalendarTool.
				int month = getMonthValue(current_month_temp);
				current_day_max = month <= 6 ? 31 : month <= 11 || new CalendarTool().isLeap(current_year_temp + 621) ? 30 : 29;
				
				Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
				if(current_day_temp<=current_day_max){
			
				txt_day.startAnimation(anim);
				txt_day.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_day_temp)));
				
				}else{
					current_day_temp=current_day_max;
					txt_day.startAnimation(anim);
				}
			}
		});
	
		
		day_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The lower bound is always 1, so tapping at day 1 replays the animation without
				// changing anything.
				current_day_temp--;
				
				
				Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
				if(current_day_temp>=current_day_min){
			
				txt_day.startAnimation(anim);
				txt_day.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_day_temp)));
				
				}else{
					current_day_temp=current_day_min;
					txt_day.startAnimation(anim);
				}
			}
		});
		
		
		
		// Once the last month is reached, further taps keep it there, because load_next_month maps
		// it to itself.
		month_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
				txt_month.startAnimation(anim);
				// Month names are stepped through load_next_month. The field must still hold a
				// name here, because getDayWeather later replaces it with its number.
				current_month_temp=load_next_month(current_month_temp);
				
				txt_month.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_month_temp)));
				
			}
			
		});
		
		
		// At the first month, load_prev_month returns the same name, so further taps leave it
		// unchanged.
		month_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
				txt_month.startAnimation(anim);
				current_month_temp=load_prev_month(current_month_temp);
				
				txt_month.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(current_month_temp)));
				
			}
			
		});
	
		
		 txt_title_perceip.setText(cnv.reshape(TimeMachineActivity.this,"وضعیت هوا"));
		 txt_title_cloud.setText(cnv.reshape(TimeMachineActivity.this,"پوشش ابر"));
		 txt_title_wind.setText(cnv.reshape(TimeMachineActivity.this,"سرعت باد"));
	
	
	}
	/**
	 * Returns the name of the following month, using the same strings as PersianDate. The last
	 * month maps to itself, and any name not in the list returns null. Each test is a separate if,
	 * but the names are distinct, so at most one assignment happens.
	 */
	public String load_next_month(String month){
		String ret = null;
		   
	    if(month.equals("فروردین")){
	    	ret = "اردیبهشت";
	    }
	    
	    if(month.equals("اردیبهشت")){
	    	ret = "خرداد";
	    }
	    
	    if(month.equals("خرداد")){
	    	ret = "تیر";
	    }
	    
	    if(month.equals("تیر")){
	    	ret = "مرداد";
	    }
	    
	    if(month.equals("مرداد")){
	    	ret = "شهریور";
	    }
	    
	    if(month.equals("شهریور")){
	    	ret = "مهر";
	    }
	    
	    if(month.equals("مهر")){
	    	ret = "آبان";
	    }
	    
	    if(month.equals("آبان")){
	    	ret = "آذر";
	    }
	    
	    if(month.equals("آذر")){
	    	ret = "دی";
	    }
	    
	    if(month.equals("دی")){
	    	ret = "بهمن";
	    }

	    if(month.equals("بهمن")){
	    	ret = "اسفند";
	    }
	    
	    if(month.equals("اسفند")){
	    	ret = "اسفند";
	    }
	
		
		return ret;
	}
	/**
	 * Returns the name of the preceding month. The first month maps to itself, and an unknown name
	 * returns null.
	 */
	public String load_prev_month(String month){
		String ret = null;
		   
	    if(month.equals("فروردین")){
	    	ret = "فروردین";
	    }
	    
	    if(month.equals("اردیبهشت")){
	    	ret = "فروردین";
	    }
	    
	    if(month.equals("خرداد")){
	    	ret = "اردیبهشت";
	    }
	    
	    if(month.equals("تیر")){
	    	ret = "خرداد";
	    }
	    
	    if(month.equals("مرداد")){
	    	ret = "تیر";
	    }
	    
	    if(month.equals("شهریور")){
	    	ret = "مرداد";
	    }
	    
	    if(month.equals("مهر")){
	    	ret = "شهریور";
	    }
	    
	    if(month.equals("آبان")){
	    	ret = "مهر";
	    }
	    
	    if(month.equals("آذر")){
	    	ret = "آبان";
	    }
	    
	    if(month.equals("دی")){
	    	ret = "آذر";
	    }
	    
	    if(month.equals("بهمن")){
	    	ret = "دی";
	    }
	    
	
	    if(month.equals("اسفند")){
	    	ret = "بهمن";
	    }
		
		return ret;
	}
	/**
	 * Maps a month name to 1 through 12 in calendar order, and any other string to 0.
	 */
	public int getMonthValue(String month){
		int ret = 0;
		   
	    if(month.equals("فروردین")){
	    	ret = 1;
	    }
	    
	    if(month.equals("اردیبهشت")){
	    	ret = 2;
	    }
	    
	    if(month.equals("خرداد")){
	    	ret = 3;
	    }
	    
	    if(month.equals("تیر")){
	    	ret = 4;
	    }
	    
	    if(month.equals("مرداد")){
	    	ret = 5;
	    }
	    
	    if(month.equals("شهریور")){
	    	ret = 6;
	    }
	    
	    if(month.equals("مهر")){
	    	ret = 7;
	    }
	    
	    if(month.equals("آبان")){
	    	ret = 8;
	    }
	    
	    if(month.equals("آذر")){
	    	ret = 9;
	    }
	    
	    if(month.equals("دی")){
	    	ret = 10;
	    }
	    
	    if(month.equals("بهمن")){
	    	ret = 11;
	    }
	    
	    if(month.equals("اسفند")){
	    	ret = 12;
	    }
	    
	    return ret;
	    
	}
	/**
	 * Works only when online: it reads the chosen city id and replaces the month name in
	 * current_month_temp with its number, as a string, before the task's onPreExecute parses it.
	 * When offline it only shows a toast, and the month name stays in place.
	 */
	public void getDayWeather() {
       	 if(pref.isOnline(TimeMachineActivity.this)){
       		 cityid = pref.getTimeCity(TimeMachineActivity.this);
           	 current_month_temp = String.valueOf(getMonthValue(current_month_temp));
           	 // From Honeycomb on, execute() runs tasks one after another on a serial executor, so
           	 // the thread-pool executor is requested to keep the fetch from waiting behind other
           	 // tasks. Older versions use execute().
           	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
 		    	new get_day_weather().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 		    }else{
 		    	new get_day_weather().execute();
 		    }
           	}else{
           		
       			Toast.makeText(TimeMachineActivity.this, cnv.reshape(TimeMachineActivity.this,"اتصال اینترنتی یافت نشد"), Toast.LENGTH_LONG).show();
           	}
 	  }
	
	 /**
	  * Message code 1 triggers getDayWeather, and every other code is ignored. The handler is
	  * created on the main thread, so getDayWeather and the task launch run on the UI thread.
	  */
	 private void initHandler() {

			 mHandler = new Handler() {

	      		 @Override
	      		 public void handleMessage(Message msg) {
	      			 switch (msg.what) {
		          		case 1:
		          			getDayWeather();
		          			
		          		break;
		          	}
	             }
	         };
		}
	 
	 /**
	  * The cover arrives as a fraction: "0.37" becomes round(37.0), which is 37, and is shown with
	  * the percent word. Text that will not parse is logged and leaves the view and share_cloud as
	  * they were.
	  */
	 public void showCloud(String cloud){
		 

			if(cloud != null && !cloud.trim().equals("")){
			    try
			    {
			    	txt_cloud.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(Math.round((Double.parseDouble(cloud))*100))+ " " + "درصد"));
			    	share_cloud = String.valueOf(Math.round((Double.parseDouble(cloud))*100))+ " " + "درصد";
			    }
			    catch(NumberFormatException nfe){
			    	nfe.printStackTrace();
			    }
					}
	 }

	 /**
	  * The value must parse as a number here: 0.82 shows as "82%" and is stored for sharing with
	  * the Persian percent word. onPostExecute substitutes "0" when the field is missing.
	  */
	 public void showHumidity(String humidity){

		 txt_humidity.setText(cnv.reshape(TimeMachineActivity.this,Math.round((Double.parseDouble(humidity))*100)+"%"));
			
			share_humidity =  Math.round((Double.parseDouble(humidity))*100) + " درصد ";
	 }
	 
	 /**
	  * A speed-unit preference of 1 converts to kilometres per hour, and any other value converts
	  * to miles per hour. The view and share_wind get the same number and unit.
	  */
	 public void showWind(String wind){
		 
			if(pref.getSpeedUnit(TimeMachineActivity.this)==1){
				txt_wind.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(cnv.toKM(wind)) +" " + "کیلومتر در ساعت"));
				share_wind = String.valueOf(cnv.toKM(wind)) +" " + "کیلومتر در ساعت";
			}else{
				txt_wind.setText(cnv.reshape(TimeMachineActivity.this,String.valueOf(cnv.toMile(wind)) +" " + "مایل در ساعت"));
				share_wind = String.valueOf(cnv.toMile(wind)) +" " + "مایل در ساعت";
			}
	 }
	 /**
	  * A unit preference of 1 shows Celsius and any other value shows Fahrenheit. The number goes
	  * to txt_day_temp and the letter to txt_unit, so the two views are always updated together.
	  */
	 public void showTemp(String temp){
		 if(pref.getUnit(getApplicationContext())==1){
    			 	   txt_day_temp.setText(String.valueOf(cnv.toCelsius(temp)));
					   txt_unit.setText("C");
					   share_temp = String.valueOf(cnv.toCelsius(temp)) +" " + "درجه سانتیگراد ";
					 
    		 	}else{
    		 		   txt_day_temp.setText(String.valueOf(cnv.toFahrenheit(temp)));
					   txt_unit.setText("F");
					   share_temp = String.valueOf(cnv.toFahrenheit(temp)) +" " + "فارنهایت ";
    		 	}
	 }
	 /**
	  * Starts from the clear-sky text and overrides it only for rain, snow, sleet or hail. The
	  * fallback "0" from onPostExecute and any other type therefore show as clear.
	  */
	 public void showPerceip(String perceip){
		 txt_perceip.setText(cnv.reshape(TimeMachineActivity.this,"صاف"));
         share_status =   cnv.reshape(TimeMachineActivity.this,"صاف");
         
		 if(perceip.equals("rain")){
			 txt_perceip.setText(cnv.reshape(TimeMachineActivity.this,"بارانی"));
			 share_status =   cnv.reshape(TimeMachineActivity.this,"بارانی");
		 }
		 if(perceip.equals("snow")){
			 txt_perceip.setText(cnv.reshape(TimeMachineActivity.this,"برفی"));
			 share_status =   cnv.reshape(TimeMachineActivity.this,"برفی");
		 }
		 if(perceip.equals("sleet")){
			 txt_perceip.setText(cnv.reshape(TimeMachineActivity.this,"برف و باران"));
			 share_status =   cnv.reshape(TimeMachineActivity.this,"برف و باران");
		 }
		 if(perceip.equals("hail")){
			 txt_perceip.setText(cnv.reshape(TimeMachineActivity.this,"تگرگ"));
			 share_status =   cnv.reshape(TimeMachineActivity.this,"تگرگ");
		 } 	  
	 }
	 
	 /**
	  * Takes the "/"-separated Gregorian date built in onPostExecute. It fills the day name, day
	  * number, month name and year views, then joins the same four parts with spaces into
	  * share_date.
	  */
	 public void showPersianDate(String sourcedate){
		 
    	  String dn = cnv.reshape(TimeMachineActivity.this, PersianDate.getShamsiDayName(sourcedate));
          String dnu = PersianDate.getShamsiday(sourcedate); 
          String mn = cnv.reshape(TimeMachineActivity.this, PersianDate.getShamsiMonth(sourcedate));
          String yn = PersianDate.getShamsiyear(sourcedate);
         
          txt_dayname.setText(dn);
          txt_daynum.setText(dnu);
          txt_monthname.setText(mn);
          txt_yearname.setText(yn);
        
          share_date = dn + " " + dnu + " " + mn + " " + yn;
         
	 }
	 /**
	  * Chooses a large drawable for each known icon code. Any other code, including the "clear"
	  * fallback from onPostExecute, matches nothing and leaves the previous image in place.
	  */
	 public void showIcon(String icon){
		 if(icon.equals("clear-day")){
    		  icon_img.setImageResource(R.drawable.big_clear_day);
    	  }
    	  if(icon.equals("clear-night")){
    		  icon_img.setImageResource(R.drawable.big_clear_night);
    	  }
    	  
    	  if(icon.equals("rain")){
    		  icon_img.setImageResource(R.drawable.big_rain);
    	  }
    	  if(icon.equals("snow")){
    		  icon_img.setImageResource(R.drawable.big_snow);
    	  }
    	  if(icon.equals("sleet")){
    		  icon_img.setImageResource(R.drawable.big_sleet);
    	  }
    	  if(icon.equals("wind")){
    		  icon_img.setImageResource(R.drawable.big_wind);
    	  }
    	  
    	  if (icon.equals("fog")) {
 	  		icon_img.setImageResource(R.drawable.big_fog);
 	  	  }

 	  	  if (icon.equals("cloudy")) {
 	  		icon_img.setImageResource(R.drawable.big_cloudy);
 	  	  }

 	  	  if (icon.equals("partly-cloudy-day")) {
 	  		icon_img.setImageResource(R.drawable.big_partly_cloudy_day);
 	  	  }

 	  	  if (icon.equals("partly-cloudy-night")) {
 	  		  icon_img.setImageResource(R.drawable.big_partly_cloudy_night);
 	  	  }
	 }
	 /**
	  * Spins the loader 20000 degrees over 100 seconds around its centre. The last interpolator
	  * set, a decelerating one, is the one applied, and setFillAfter keeps the final angle until
	  * clearAnimation is called.
	  */
	 public void rotateLoading(){
 	    RotateAnimation secanimation = new RotateAnimation(0.0f, 20000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
 	    secanimation.setInterpolator(new DecelerateInterpolator());
 	    secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
 	    secanimation.setInterpolator(new DecelerateInterpolator());
 	    secanimation.setDuration(100000);
 	    secanimation.setFillAfter(true);
       	
       	loading.setVisibility(View.VISIBLE);
       	loading.startAnimation(secanimation);
     }
	 
	 /**
	  * Returns true only if the whole string parses as a JSON object. An array, empty text or
	  * malformed input returns false.
	  */
	 public boolean jsonValidate(String test){
	        try {
	            new JSONObject(test);
	            return true;
	        } catch (JSONException e) {
	            return false;
	        }
	 }
		
	 /**
	  * A one-button help dialog whose button only closes it. The message and title are reshaped
	  * before display.
	  */
	 void alert(String message) {
		 AlertDialog bld = new AlertDialog.Builder(this).create();
		    bld.setMessage(cnv.reshape(TimeMachineActivity.this,message));
		    bld.setTitle(cnv.reshape(TimeMachineActivity.this,"راهنمایی"));
		    bld.setIcon(android.R.drawable.ic_menu_info_details);
		    bld.setButton(cnv.reshape(TimeMachineActivity.this,"قبول"),
		      new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface arg0, int arg1) {               
		          }});
		    bld.show();
		    Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
	        TextView textView = (TextView) bld.findViewById(android.R.id.message);
	        textView.setTypeface(face);
		}
	 
	 
	 /**
	  * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker, then
	  * onPostExecute on the UI thread. That order guarantees latitude, longitude and finaldate are
	  * set before the request URL is built.
	  */
	 class get_day_weather extends AsyncTask<Void, Integer, Boolean> {

		 
		   @Override
		   protected Boolean doInBackground(Void... arg0) {	
			// Cleared first, so a response left over from an earlier run cannot be shown again if
			// this request fails.
			weatherdata = null;

        	   if(pref.isOnline(TimeMachineActivity.this)){

			  // The date is sent with a fixed noon time and a fixed UTC offset, so the same
			  // instant of the chosen day is asked for whatever the device's time zone.
			  RestClient client = new RestClient("http://weatherapp.example/api/management/timemachine.php?latitude=" + latitude + "&longitude=" + longitude + "&finaldate=" +finaldate + "T12:00:00-0400" );
			
			  try
		        {
		        	// Exceptions are printed and swallowed. Failure then shows up only as a null
		        	// or non-JSON response, which leaves weatherdata null.
		        	client.Execute(RestClient.RequestMethod.GET);
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
			 
				  // weatherdata is set only when the encoded response parses as JSON. Otherwise it
				  // stays null. The result is always true, so onPostExecute decides success from
				  // weatherdata alone.
				  if(client.getResponse() != null){
						if(jsonValidate(pref.encodejson(client.getResponse()))){
						 weatherdata = client.getResponse();
						}
				  }
        	   }
			    return true;  
		   }
		   
		   
		   
		   @Override
		    protected void onPreExecute(){
			    super.onPreExecute();
			    
			    // Rebuilds the Gregorian date from the picked Shamsi year, month number and day.
			    CalendarTool cal = new CalendarTool();
			    // Parses current_month_temp as an int, so getDayWeather must already have turned the
			    // name into its number.
			    cal.setIranianDate(current_year_temp, Integer.parseInt(current_month_temp), current_day_temp);
			    
			    DatabaseClass db = new DatabaseClass();
			    // Stores this task so the timer's onFinish, which runs outside the task, can
			    // cancel it.
			    get_day_weather_2 = this;
			    
			    rotateLoading();
	           	
	           	// If no result has cancelled the timer within 40 seconds, onFinish cancels the
	           	// task, stops the spinner and restores the start screen with a toast. The
	           	// per-second ticks do nothing.
	           	countdownTimer = new CountDownTimer(40000, 1000) {

				     public void onTick(long millisUntilFinished) {
				     }

				     public void onFinish() {
				    	Toast.makeText(TimeMachineActivity.this, cnv.reshape(TimeMachineActivity.this,"دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید"), Toast.LENGTH_LONG).show();
						get_day_weather_2.cancel(true);
					    loading.clearAnimation();
						loading.setVisibility(View.INVISIBLE);
					
						tmlogo.setVisibility(View.VISIBLE);
						start_btn.setVisibility(View.VISIBLE);
						   Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.iconsanim);
			          	  start_btn.startAnimation(anim);
				     }
				  };
				  countdownTimer.start();
				    
				    // The "-" form is the one put into the request URL.
				    finaldate = cal.getGDate("-");
        		  	// Latitude and longitude come from the database row for cityid, which
        		  	// getDayWeather set just before the launch.
        		  	location_info  = db.getcityinfo(TimeMachineActivity.this, cityid);
             	  	latitude =  location_info.get(0);
             	  	longitude =  location_info.get(1);
             	  	
             	  	
             	// The start button and logo are hidden while loading and come back on a timeout or
             	// an error.
             	start_btn.setVisibility(View.INVISIBLE);
				
				tmlogo.setVisibility(View.INVISIBLE);
		    }

		 
		   @Override
		    protected void onPostExecute(Boolean result){
			   
			   // The calendar is rebuilt from the same fields as in onPreExecute to get the "/"
			   // form of the date, which showPersianDate takes.
			   CalendarTool cal = new CalendarTool();
			    cal.setIranianDate(current_year_temp, Integer.parseInt(current_month_temp), current_day_temp);
		  
				// Empty or invalid data shows the error toast, stops the timer and brings the start
				// screen back.
				if(weatherdata != null && !weatherdata.trim().equals("")){
					if(jsonValidate(pref.encodejson(weatherdata))){
				// From here on, weatherdata holds the encoded text, which is what jsonValidate
				// accepted.
				weatherdata = pref.encodejson(weatherdata);
			    jsonClass currentjson = new jsonClass();
			    DatabaseClass db = new DatabaseClass();
   	  			String cityname = db.getCityName(TimeMachineActivity.this, cityid);
			    
	    	  String icon = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "icon");
	    	  String perceip = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "precipType");
	    	 
	    	  String temp = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "temperature");
	    	  String wind = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "windSpeed");
	    	  String humidity = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "humidity");
	    	  String cloud = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "cloudCover");
	    	
	    	  
	    	  // Missing fields get display defaults. An absent precipType becomes "0" and shows as
	    	  // clear, and an absent icon becomes "clear", which keeps the current image.
	    	  if(icon==null)icon="clear";
	    	  if(perceip==null)perceip="0";
	    	  if(temp==null)temp="0";
	    	  if(wind==null)wind="0";
	    	  if(humidity==null)humidity="0";
	    	  if(cloud==null)cloud="0";
	    	  
	    	
	    	  get_day_weather_2.cancel(true);
	    	  start_btn.clearAnimation();

	    	  // Cancelling the timer stops its onFinish from resetting the screen after a success.
	    	  countdownTimer.cancel();
	    	 
	    	  showIcon(icon);
	    	  finaldate = cal.getGDate("/");

	    	  showPersianDate(finaldate);
	    	  share_cityname = String.valueOf(cnv.reshape(TimeMachineActivity.this,cityname));

	    	  txt_cityname.setText(share_cityname);
	    	  
	    	  showPerceip(perceip);
	    	  showTemp(temp);
	    	  showWind(wind);
	    	  showHumidity(humidity);
	    	  if(cloud != null && !cloud.trim().equals("")){
	    	  showCloud(cloud);
	    	  }
	    	  
	    	  // The results fade in with retry available, and the spinner is stopped and hidden.
	    	  w_layout.setVisibility(View.VISIBLE);
	         	Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.iconsanim);
          	  	w_layout.startAnimation(anim);
	         	retry_btn.setVisibility(View.VISIBLE);
	         	loading.clearAnimation();
	      		loading.setVisibility(View.INVISIBLE);
				
					// Pushes any queued analytics hits right away instead of waiting for the next
					// scheduled dispatch.
					GAServiceManager.getInstance().dispatchLocalHits();
				   
					}else{
						// The response was non-empty but did not validate after encoding. This
						// branch resets the screen the same way as the empty-response branch
						// below.
						Toast.makeText(TimeMachineActivity.this, cnv.reshape(TimeMachineActivity.this,"مشکلی پیش آمده است"), Toast.LENGTH_LONG).show();
						get_day_weather_2.cancel(true);
						start_btn.clearAnimation();
						countdownTimer.cancel();
						loading.clearAnimation();
						loading.setVisibility(View.INVISIBLE);
						tmlogo.setVisibility(View.VISIBLE);
						start_btn.setVisibility(View.VISIBLE);
					}
				}else{
					Toast.makeText(TimeMachineActivity.this, cnv.reshape(TimeMachineActivity.this,"مشکلی پیش آمده است"), Toast.LENGTH_LONG).show();
					get_day_weather_2.cancel(true);
					start_btn.clearAnimation();
					countdownTimer.cancel();
					loading.clearAnimation();
					loading.setVisibility(View.INVISIBLE);
					tmlogo.setVisibility(View.VISIBLE);
					start_btn.setVisibility(View.VISIBLE);
				}
 	  }
	 } 
	
	@Override
	public void onStart() {
		super.onStart();
		// The tracker's start and stop calls are paired with onStart and onStop so analytics
		// records the screen view.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// CityAdapter skips a null handler, so a closed screen is no longer kept by it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}
	
}
