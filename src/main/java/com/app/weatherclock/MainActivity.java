/*
 * Runs the main screen of a weather clock: an analog dial whose twelve positions each show a
 * forecast icon and a temperature, plus current conditions, a date line, a navigation drawer of
 * menu entries and saved places, and a share action. Startup happens in stages. onCreate binds
 * views and listeners, init posts the settings, drawer, hand animations and current-weather fill
 * 500 ms later, and fetchHourly(1) starts the initasyn task after 2000 ms; that task loads the
 * hourly lists in the background, then paints the dial and re-enables input. The shared click flag
 * gates the dial, week button, drawer button and drawer rows. A Timer moves the hands each second
 * through runOnUiThread, and other components reach the screen through the static mHandler with
 * message codes 1 to 5.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity
{
	/**
	 * Forecast icons for the twelve dial positions; position n is filled from hourly index
	 * decode_array(n, current 12-hour hour) by setHourlyIcons through set_icon.
	 */
	ImageView clk_ico_1,clk_ico_2, clk_ico_3, clk_ico_4, clk_ico_5, clk_ico_6, clk_ico_7, clk_ico_8, clk_ico_9, clk_ico_10, clk_ico_11, clk_ico_12;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public ListView drawerList;
	CountDownTimer countdownTimer;
	Timer tik_timer;
	public PrefClass pref=new PrefClass();
	RelativeLayout l_1, l_2, l_3, l_4, l_5, l_6, l_7, l_8, l_9, l_10, l_11, l_12;
	/**
	 * Tappable containers for the twelve dial positions; iconsclick compares the tapped view
	 * against them by identity to learn which position was hit.
	 */
	RelativeLayout lt_1, lt_2, lt_3, lt_4, lt_5, lt_6, lt_7, lt_8, lt_9, lt_10, lt_11, lt_12;
	/**
	 * Temperature labels for the same twelve dial positions as the lt_ containers and clk_ico_
	 * icons.
	 */
	TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, txt11, txt12;
	public ArrayList<String> locations=new ArrayList<String>();
	/**
	 * Raw list from getFirstHour, which showHourly reads as alternating temperature and icon
	 * entries.
	 */
	public ArrayList<String> hourlydata=new ArrayList<String>();
	/**
	 * Twelve temperatures taken from the even entries of hourlydata; filled on the task's
	 * background thread and read on the UI thread once the task finishes.
	 */
	public ArrayList<String> hourlydata_temp=new ArrayList<String>();
	public ArrayList<String> hourly_info=new ArrayList<String>();
	public ArrayList<String> current_info=new ArrayList<String>();
	/**
	 * Twelve icon names taken from the odd entries of hourlydata, in the same hour order as
	 * hourlydata_temp.
	 */
	public ArrayList<String> hourlydata_icon=new ArrayList<String>();
	public ArrayList<String> hourlydata_perceip=new ArrayList<String>();
	public ArrayList<String> hourlydata_wind=new ArrayList<String>();
	public ArrayList<String> hourlydata_humidity=new ArrayList<String>();
	/**
	 * City id copied from preferences by initSettings; a value of 0 makes iconsclick ignore dial
	 * taps.
	 */
	public int current_city;public String cityinfo;
	public String daypreceip,daywind,dayhumidity;
	/**
	 * Preference codes: 1 selects Celsius and km/h, any other value Fahrenheit and mph.
	 */
	public int unit,speedunit;
	RelativeLayout loadinglayout,l_nextweek,l_ad;
	LinearLayout l_summary,l_header;
	/**
	 * Input gate shared by the dial, week button, drawer button and drawer rows. It is false from
	 * init until the hourly task completes, after a city switch, and while the hour panel is open.
	 */
	public boolean click;
	TextView txt_city_name,txt_current_wind,txt_current_temp,
	txt_current_hummidity,txt_updating;
	/**
	 * Hand angles in degrees from twelve o'clock. tik increases them every second and never wraps
	 * them at 360.
	 */
	float hourstep, minstep, secstep;
	ImageView loading_img,drawer_btn,share_btn;
	TextView txt_week_btn,wind_unit_txt,temp_unit_txt,txt_hr_per,txt_hr_hum,txt_hr_wind;
	LinearLayout week_btn;
	ImageView close_btn,img,updateimg;
	TextView txtweekname,txtmonthday,txtmonthname,txtyear;
	public int firstrun;
	/**
	 * Pieces of the share message, filled by showPersianDate, cityName and showCurrent; each stays
	 * null until its method has run and found data.
	 */
	public String share_cityname,share_wind,share_humidity,share_date,share_time,share_temp;
	public ArrayList<String> drawer_items=new ArrayList<String>();
	public ConversationClass cnv=new ConversationClass();
	RelativeLayout hr_info_layout;
	ImageView sec_hand,min_hand,hr_hand;
	
	/**
	 * Static, so services can post to whichever instance last ran onCreate. Its messages run on
	 * the UI thread because the handler is built there.
	 */
	public static Handler mHandler;
	/**
	 * Built at construction on the main thread; initasyn uses it to put off service start-up by
	 * five seconds.
	 */
	final Handler handler = new Handler();

	/**
	 * Binds every view, sets fonts and listeners, and computes the starting hand angles, then
	 * starts the staged loading through init and fetchHourly(1). Views have to be found here
	 * before any listener or delayed step touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// set typeface
		Typeface face=Typeface.createFromAsset(getAssets(),"yekan.ttf");
		// Created before any listener or service can post to mHandler, so messages from elsewhere
		// always find a live handler.
		initHandler();
		
		// define items
		drawerList=(ListView)findViewById(R.id.left_drawer);
		drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		l_summary=(LinearLayout)findViewById(R.id.l_summary);
		l_header=(LinearLayout)findViewById(R.id.l_header);
		l_nextweek=(RelativeLayout)findViewById(R.id.l_nextweek);
		l_ad=(RelativeLayout)findViewById(R.id.l_ad);
		txt_updating=(TextView)findViewById(R.id.txt_updating);
		loadinglayout=(RelativeLayout)findViewById(R.id.loadin_layout);
		hr_info_layout=(RelativeLayout)findViewById(R.id.hr_info_layout);
		loading_img=(ImageView)findViewById(R.id.loading_img);
		drawer_btn=(ImageView)findViewById(R.id.drawer_btn);
		share_btn=(ImageView)findViewById(R.id.share_btn);
		txt_week_btn=(TextView)findViewById(R.id.txt_week_btn);
		txt_city_name=(TextView)findViewById(R.id.txt_city_name);
		week_btn=(LinearLayout)findViewById(R.id.week_btn);
		close_btn=(ImageView)findViewById(R.id.close_btn);
		sec_hand=(ImageView)findViewById(R.id.sec_hand);
		min_hand=(ImageView)findViewById(R.id.min_hand);
		hr_hand=(ImageView)findViewById(R.id.hr_hand);
		txt_hr_per=(TextView)findViewById(R.id.txt_hr_per);
		txt_hr_hum=(TextView)findViewById(R.id.txt_hr_hum);
		txt_hr_wind=(TextView)findViewById(R.id.txt_hr_wind);
		txtweekname=(TextView)findViewById(R.id.txtweekname);
		txtmonthday=(TextView)findViewById(R.id.txtmonthday);
		txtmonthname=(TextView)findViewById(R.id.txtmonthname);
		txtyear=(TextView)findViewById(R.id.txtyear);
		txt_current_temp=(TextView)findViewById(R.id.txt_current_temp);
		txt_current_wind=(TextView)findViewById(R.id.txt_current_wind);
		txt_current_hummidity=(TextView)findViewById(R.id.txt_current_hummidity);
		wind_unit_txt=(TextView)findViewById(R.id.txt_wind_unit);
		temp_unit_txt=(TextView)findViewById(R.id.txt_unit);
		l_1=(RelativeLayout)findViewById(R.id.l_1);
		l_2=(RelativeLayout)findViewById(R.id.l_2);
		l_3=(RelativeLayout)findViewById(R.id.l_3);
		l_4=(RelativeLayout)findViewById(R.id.l_4);
		l_5=(RelativeLayout)findViewById(R.id.l_5);
		l_6=(RelativeLayout)findViewById(R.id.l_6);
		l_7=(RelativeLayout)findViewById(R.id.l_7);
		l_8=(RelativeLayout)findViewById(R.id.l_8);
		l_9=(RelativeLayout)findViewById(R.id.l_9);
		l_10=(RelativeLayout)findViewById(R.id.l_10);
		l_11=(RelativeLayout)findViewById(R.id.l_11);
		l_12=(RelativeLayout)findViewById(R.id.l_12);
		lt_1=(RelativeLayout)findViewById(R.id.lt_1);
		lt_2=(RelativeLayout)findViewById(R.id.lt_2);
		lt_3=(RelativeLayout)findViewById(R.id.lt_3);
		lt_4=(RelativeLayout)findViewById(R.id.lt_4);
		lt_5=(RelativeLayout)findViewById(R.id.lt_5);
		lt_6=(RelativeLayout)findViewById(R.id.lt_6);
		lt_7=(RelativeLayout)findViewById(R.id.lt_7);
		lt_8=(RelativeLayout)findViewById(R.id.lt_8);
		lt_9=(RelativeLayout)findViewById(R.id.lt_9);
		lt_10=(RelativeLayout)findViewById(R.id.lt_10);
		lt_11=(RelativeLayout)findViewById(R.id.lt_11);
		lt_12=(RelativeLayout)findViewById(R.id.lt_12);
		txt1=(TextView)findViewById(R.id.txt_1);
		txt2=(TextView)findViewById(R.id.txt_2);
		txt3=(TextView)findViewById(R.id.txt_3);
		txt4=(TextView)findViewById(R.id.txt_4);
		txt5=(TextView)findViewById(R.id.txt_5);
		txt6=(TextView)findViewById(R.id.txt_6);
		txt7=(TextView)findViewById(R.id.txt_7);
		txt8=(TextView)findViewById(R.id.txt_8);
		txt9=(TextView)findViewById(R.id.txt_9);
		txt10=(TextView)findViewById(R.id.txt_10);
		txt11=(TextView)findViewById(R.id.txt_11);
		txt12=(TextView)findViewById(R.id.txt_12);
		clk_ico_1=(ImageView)findViewById(R.id.clk_ico_1);
		clk_ico_2=(ImageView)findViewById(R.id.clk_ico_2);
		clk_ico_3=(ImageView)findViewById(R.id.clk_ico_3);
		clk_ico_4=(ImageView)findViewById(R.id.clk_ico_4);
		clk_ico_5=(ImageView)findViewById(R.id.clk_ico_5);
		clk_ico_6=(ImageView)findViewById(R.id.clk_ico_6);
		clk_ico_7=(ImageView)findViewById(R.id.clk_ico_7);
		clk_ico_8=(ImageView)findViewById(R.id.clk_ico_8);
		clk_ico_9=(ImageView)findViewById(R.id.clk_ico_9);
		clk_ico_10=(ImageView)findViewById(R.id.clk_ico_10);
		clk_ico_11=(ImageView)findViewById(R.id.clk_ico_11);
		clk_ico_12=(ImageView)findViewById(R.id.clk_ico_12);
	
		// set listeners
		lt_1.setOnClickListener(iconsclick);
		lt_2.setOnClickListener(iconsclick);
		lt_3.setOnClickListener(iconsclick);
		lt_4.setOnClickListener(iconsclick);
		lt_5.setOnClickListener(iconsclick);
		lt_6.setOnClickListener(iconsclick);
		lt_7.setOnClickListener(iconsclick);
		lt_8.setOnClickListener(iconsclick);
		lt_9.setOnClickListener(iconsclick);
		lt_10.setOnClickListener(iconsclick);
		lt_11.setOnClickListener(iconsclick);
		lt_12.setOnClickListener(iconsclick);
		
		// set title font
		txt_hr_per.setTypeface(face);
		txt_hr_hum.setTypeface(face);
		txt_hr_wind.setTypeface(face);
		txt1.setTypeface(face);
		txt2.setTypeface(face);
		txt3.setTypeface(face);
		txt4.setTypeface(face);
		txt5.setTypeface(face);
		txt6.setTypeface(face);
		txt7.setTypeface(face);
		txt8.setTypeface(face);
		txt9.setTypeface(face);
		txt10.setTypeface(face);
		txt11.setTypeface(face);
		txt12.setTypeface(face);
		txtweekname.setTypeface(face);
		txtmonthday.setTypeface(face);
		txtmonthname.setTypeface(face);
		txtyear.setTypeface(face);
		txt_week_btn.setTypeface(face);
		txt_current_temp.setTypeface(face);
		txt_current_wind.setTypeface(face);
		txt_current_hummidity.setTypeface(face);
		txt_city_name.setTypeface(face);
		txt_week_btn.setTypeface(face);
		txt_city_name.setTypeface(face);
		
		Date date=new Date();
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		
		// The hour hand moves 30 degrees per hour plus half a degree per minute, using HOUR (0 to
		// 11) and integer division. At 3:25:40 that is 3*30 + 25/2 = 90 + 12 = 102; minstep is
		// 25*6 = 150 and secstep is 40*6 = 240.
		hourstep = (cal.get(Calendar.HOUR) * 30) + (cal.get(Calendar.MINUTE) / 2);
		minstep = (((float) cal.get(Calendar.MINUTE)) * 360 / 60);
		secstep = (((float) cal.get(Calendar.SECOND)) * 360 / 60);
		
		txt_week_btn.setText(cnv.reshape(this,"هفته آینده"));

		// if no ad or no ad in main activity delete ad layout
		if(pref.getShowAd(this)==1)
		{
			// A getShowAd value of 1 hides the ad area outright. Otherwise the ad area stays
			// unless getShowMainAd returns 0.
			l_ad.setVisibility(View.GONE);
		}
		else
		{
			if(pref.getShowMainAd(this)==0)
			{
				l_ad.setVisibility(View.GONE);
			}
		}
		
		/*
		 * share btn click listener
		 */
		share_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Users with share access 0 get five shares, counted in preferences. Counts 0 to 4
				// are allowed and stored as 1 to 5; once the count is 5, the dialog below appears
				// instead. Any nonzero access value skips the count.
				boolean show_share=false;
				// check if user have share access
				int sharecnt=pref.getShareCount(MainActivity.this);
				if(pref.getShareAccess(MainActivity.this)==0)
				{if(sharecnt<5)
				{
					show_share=true;
					pref.setShareCount(MainActivity.this,sharecnt+1);
				}	
				}
				else
				{
					show_share=true;
				}
				// The message is built from the share_* fields set by the date, city and
				// current-weather methods; a field not yet filled prints as null.
				if(show_share==true)
				{
					// share message
					String txt="گزارش وضعیت آب و هوای شهر "+share_cityname+" در تاریخ "+share_date+" در ساعت "+share_time + " : \n" + "دمای هوا: "+share_temp+" \n"+
							" رطوبت هوا: "+share_humidity+"\n"+" سرعت باد: "+share_wind+"\n\n"+"نرم افزار هواشناس\n"+
							"http://weatherclock.example";
					
					// create share intent
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "وضعیت آب و هوای شهر "+share_cityname);
					intent.putExtra(android.content.Intent.EXTRA_TEXT,txt);
					// Wrapped in a chooser so the user picks which app to send the plain-text
					// message through.
					startActivity(Intent.createChooser(intent, "اشتراک وضعیت هوا"));
				}
				else
				{
					// show share dialog
					AlertDialog ad=new AlertDialog.Builder(MainActivity.this).create();
					// The text passes through cnv.reshape before display, like every other label
					// on this screen.
					ad.setMessage(cnv.reshape(MainActivity.this,"کاربر گرامی، میزان استفاده شما از قابلیت اشتراک اطلاعات آب و هوا به صورت رایگان به پایان رسیده است. با مراجعه به بخش فروشگاه از منوی کشویی نرم افزار، با پرداخت مبلغ اندکی به صورت دایمی این قابلیت را در نرم افزار فعال نمایید."));
			        ad.setTitle(cnv.reshape(MainActivity.this,"اشتراک گذاری"));
			        ad.setIcon(android.R.drawable.ic_menu_info_details);
			        ad.setButton(cnv.reshape(MainActivity.this,"انصراف"), new DialogInterface.OnClickListener() {
			            
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
			            
			        });
			        // The second button opens MarketActivity; the first button only dismisses the
			        // dialog.
			        ad.setButton2(cnv.reshape(MainActivity.this,"برو به فروشگاه"), new DialogInterface.OnClickListener() {
			            
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// go to market activity
							Intent intent = new Intent(MainActivity.this, MarketActivity.class);
							startActivityForResult(intent, 0);
						}
			            
			        });
			        ad.show();
			        
			        // set dialog font type
			        Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
			        // The message view only exists after show(), so the font is applied here
			        // rather than on the builder.
			        TextView textView = (TextView) ad.findViewById(android.R.id.message);
			        textView.setTypeface(face);
				}
			}
		});
		
		/*
		 * week btn listener
		 */
		week_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignored while loading and while the hour panel is open.
				if(click==true)
				{
					// go to week activity
					Intent intent = new Intent(MainActivity.this, WeekActivity.class);
					// Opened for a result with request code 0 and a custom slide transition.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.week_up,R.anim.week_down);
				}
			}
		});
		
		/*
		 * hour information close btn
		 */
		close_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// close hour information layout
				Animation anim=AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim_off);
				hr_info_layout.startAnimation(anim);
				// Hides the hour panel and sets click back to true, undoing what hourInfo set.
				hr_info_layout.setVisibility(View.INVISIBLE);
				click=true;
			}
		});
		
		// Tapping the panel itself closes it the same way the close button does.
		hr_info_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// close hour information layout
				Animation anim=AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim_off);
				hr_info_layout.startAnimation(anim);
				hr_info_layout.setVisibility(View.INVISIBLE);
				click=true;
			}
		});
		
		/*
		 * drawer click listener
		 */
		drawer_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(click==true)
				{
					// open drawer
					drawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});
		
		/*
		 * drawer item click listener
		 */
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				try
				{
					// Rows 0 to 8 are the fixed menu entries that initDrawer adds first; every row
					// after them is a saved place.
					if(click==true)
					{
						TextView tv=(TextView)view.findViewById(R.id.drawer_item_text);
						img=(ImageView)view.findViewById(R.id.drawer_item_icon);
						
						if(position>8)
						{
							click=false;
							// The row's tag holds the city id as text and is parsed with
							// Integer.parseInt below.
							String id=tv.getTag().toString();
							
							// close drawer
							drawerLayout.closeDrawer(Gravity.RIGHT);
							
							// set current city
							pref.setCurrentCity(MainActivity.this,Integer.parseInt(id));
							
							// update all ui components
							initSettings();
							// setCurrentCity runs before initSettings, so current_city already
							// holds the new id when showCurrent, cityName and the hourly task read
							// it. fetchHourly(0) starts the task at once, and its completion sets
							// click back to true.
							showPersianDate();
							showCurrent(current_city);
							cityName(current_city);
							fetchHourly(0);
							
							// if notification service is running set its delay to 100
							if(isNotifServiceRunning()==true)
							{
								if(pref!=null)
								{
									try
									{
										// A delay of 100 is written to preferences first, then
										// message 1 tells a running NotifService to act on it.
										pref.setNotifDelay(MainActivity.this, 100);
										if(mHandler!=null)
										{
											if(NotifService.mHandler!=null)
											{
												try
												{
													NotifService.mHandler.sendEmptyMessage(1);
												}catch(Exception ex){ex.printStackTrace();}
											}
										}								
									}catch(Exception ex){ex.printStackTrace();}
								}
							}
						}
						// Row 0 only closes the drawer. Rows 2 to 8 each open their own screen
						// with startActivityForResult and request code 0.
						if(position==0)
						{
							// close drawer
							drawerLayout.closeDrawer(Gravity.RIGHT);
						}
						// Row 1 starts a full weather update for every saved place.
						if(position==1)
						{
							// update all
							updateAll();
						}
						if(position==2)
						{
							// go to places activity
							Intent intent = new Intent(MainActivity.this, PlacesActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==3)
						{
							// go to time machine activity
							Intent intent = new Intent(MainActivity.this, TimeMachineActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==4)
						{
							// go to offline activity
							Intent intent = new Intent(MainActivity.this, OfflineActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==5)
						{
							// go to message activity
							Intent intent = new Intent(MainActivity.this, MessagesActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==6)
						{
							// go to market activity
							Intent intent = new Intent(MainActivity.this, MarketActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==7)
						{
							// go to settings activity
							Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
							startActivityForResult(intent, 0);
						}
						if(position==8)
						{
							// go to about activity
							Intent intent = new Intent(MainActivity.this, AboutActivity.class);
							startActivityForResult(intent, 0);
						}
					}
				}catch(Exception ex){ex.printStackTrace();}
			}
		});

		try
		{
			// If construction fails, drawerToggle stays null. The try blocks around syncState and
			// onConfigurationChanged keep that from crashing.
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close)
			{};
			drawerLayout.setDrawerListener(drawerToggle);
		}catch(Exception ex){ex.printStackTrace();}
		
		// init's work runs after 500 ms and the hourly task after 2000 ms, so initSettings has
		// loaded current_city before the task reads it.
		init();
		fetchHourly(1);
	}
	
	/**
	 * Scans every running service and reports whether one has apiService's class name;
	 * isNotifServiceRunning below does the same for NotifService.
	 */
	private boolean isApiServiceRunning()
	{
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
	        if (apiService.class.getName().equals(service.service.getClassName())) return true;
	    }
	    return false;
	}

	private boolean isNotifServiceRunning()
	{
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
	        if (NotifService.class.getName().equals(service.service.getClassName())) return true;
	    }
	    return false;
	}
	
	/**
	 * Blocks input, then after 500 ms loads settings, builds the drawer, plays the hand intro,
	 * starts the ticking clock, fills the date, current weather and city name, and fades in the
	 * main layouts. Each of the two groups has its own try, so a failure in the first still lets
	 * the layouts appear.
	 */
	public void init()
	{
		click=false;
		
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
		    public void run()
		    {
		    	try
		    	{
					// initSettings comes first because showCurrent and cityName take current_city.
					// first_start runs before tik, whose first tick comes one second later.
					initSettings();
					initDrawer();
					first_start();
					tik();
					showPersianDate();
					showCurrent(current_city);
					cityName(current_city);
		    	}catch(Exception ex){ex.printStackTrace();}
		    	
		    	try
		    	{
			    	// fade in main layouts
			        Animation anim= AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeanim);
			    	l_summary.startAnimation(anim);
			    	l_header.startAnimation(anim);
			    	l_nextweek.startAnimation(anim);
			    	
			    	l_summary.setVisibility(View.VISIBLE);
			    	l_header.setVisibility(View.VISIBLE);
			    	l_nextweek.setVisibility(View.VISIBLE);
		    	}catch(Exception ex){ex.printStackTrace();}
		    }
		}, 500);
	}
	
	/**
	 * Joins every saved location with commas (A, B and C become A,B,C), starts the drawer spinner
	 * and hands the string to ApiClass.updateWeather. A null or empty list does nothing; when
	 * offline, only a toast is shown.
	 */
	public void updateAll()
	{
		if(pref.isOnline(MainActivity.this)==true)
		{
			WeatherClass location=new WeatherClass();
			locations=location.getLocations(this);
			if(locations!=null)
			{
				int size=locations.size();
				String locs="";
				if(locations.isEmpty()==false)
				{
					for(int i=0;i< size;i++)
					{
						locs+=locations.get(i);
						if(i!=size-1)
						{
							locs+=",";
						}
					}
					// update all weather information
					startUpdateAnimation();
					ApiClass api=new ApiClass();
					api.updateWeather(this,locs);
				}
			}
		}
		else
		{
			Toast.makeText(this, cnv.reshape(this,"اتصال اینترنتی یافت نشد"), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Action 0 starts the hourly task with no delay; any other value waits 2000 ms. The new
	 * Handler binds to the calling thread's looper, which is the UI thread in every shown caller.
	 */
	public void fetchHourly(int action)
	{
		int delay=0;
		if(action==0)
		{
			delay=0;
		}
		else
		{
			delay=2000; // delay on first create
		}
		
		// delay to get hourly weather
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
		    public void run()
		    {
		    	try
		    	{
			    	// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets this
			    	// task run alongside other AsyncTasks instead of queueing behind them on the
			    	// serial default executor.
			    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			        {
			    		new initasyn(MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			        }
			        else
			        {
			        	new initasyn(MainActivity.this).execute();
			        }
		    	}catch(Exception ex){ex.printStackTrace();}
		    }
		}, delay);
	}
	
	/**
	 * Paints the dial from the hourly lists. Dial position n shows list index decode_array(n,
	 * hour), so the position equal to the current hour shows index 0. Both lists need twelve
	 * entries; a shorter list throws, which this method does not catch, but the finally block
	 * still replays the icon animation.
	 */
	public void setHourlyIcons()
	{
		Calendar cal=Calendar.getInstance();
		// 'hh' yields 01 to 12, so both midnight and noon read as 12.
		DateFormat dateFormat = new SimpleDateFormat("hh");
		String sourcedate = dateFormat.format(cal.getTime());
		int ctime=Integer.parseInt(sourcedate);
		
		unit=pref.getUnit(this);
		try
		{
			// Each temperature is converted from its raw string through cnv: unit 1 selects
			// toCelsius, any other value toFahrenheit.
			if(unit==1)
			{
				if(hourlydata_temp.isEmpty()==false)
				{
					txt1.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(1,ctime)))));
					txt2.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(2,ctime)))));
					txt3.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(3,ctime)))));
					txt4.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(4,ctime)))));
					txt5.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(5,ctime)))));
					txt6.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(6,ctime)))));
					txt7.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(7,ctime)))));
					txt8.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(8,ctime)))));
					txt9.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(9,ctime)))));
					txt10.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(10,ctime)))));
					txt11.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(11,ctime)))));
					txt12.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(12,ctime)))));
				}
			}
			else
			{
				if(hourlydata_temp.isEmpty()==false)
				{
					txt1.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(1,ctime)))));
					txt2.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(2,ctime)))));
					txt3.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(3,ctime)))));
					txt4.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(4,ctime)))));
					txt5.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(5,ctime)))));
					txt6.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(6,ctime)))));
					txt7.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(7,ctime)))));
					txt8.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(8,ctime)))));
					txt9.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(9,ctime)))));
					txt10.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(10,ctime)))));
					txt11.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(11,ctime)))));
					txt12.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(12,ctime)))));
				}
			}
			if(hourlydata_icon.isEmpty()==false)
			{
				set_icon(1,hourlydata_icon.get(decode_array(1,ctime)));
				set_icon(2,hourlydata_icon.get(decode_array(2,ctime)));
				set_icon(3,hourlydata_icon.get(decode_array(3,ctime)));
				set_icon(4,hourlydata_icon.get(decode_array(4,ctime)));
				set_icon(5,hourlydata_icon.get(decode_array(5,ctime)));
				set_icon(6,hourlydata_icon.get(decode_array(6,ctime)));
				set_icon(7,hourlydata_icon.get(decode_array(7,ctime)));
				set_icon(8,hourlydata_icon.get(decode_array(8,ctime)));
				set_icon(9,hourlydata_icon.get(decode_array(9,ctime)));
				set_icon(10,hourlydata_icon.get(decode_array(10,ctime)));
				set_icon(11,hourlydata_icon.get(decode_array(11,ctime)));
				set_icon(12,hourlydata_icon.get(decode_array(12,ctime)));
			}
		}finally
		{
			// Placed in finally, so the icons animate even when the lists are short or empty.
			Animation anim= AnimationUtils.loadAnimation(MainActivity.this, R.anim.iconsanim);
			clk_ico_1.startAnimation(anim);
			clk_ico_2.startAnimation(anim);
			clk_ico_3.startAnimation(anim);
			clk_ico_4.startAnimation(anim);
			clk_ico_5.startAnimation(anim);
			clk_ico_6.startAnimation(anim);
			clk_ico_7.startAnimation(anim);
			clk_ico_8.startAnimation(anim);
			clk_ico_9.startAnimation(anim);
			clk_ico_10.startAnimation(anim);
			clk_ico_11.startAnimation(anim);
			clk_ico_12.startAnimation(anim);
		}
	}
	
	/**
	 * Copies the city id and both unit codes from preferences into fields; a failure leaves the
	 * previous values in place.
	 */
	public void initSettings()
	{
		try
		{
			current_city=pref.getCurrentCity(this);
			unit=pref.getUnit(this);
			speedunit=pref.getSpeedUnit(this);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Rebuilds the drawer list: nine fixed entries at positions 0 to 8, then one per saved place.
	 * The row listener's position checks depend on this order, so the two must change together.
	 */
	public void initDrawer()
	{
		try
		{
			WeatherClass location=new WeatherClass();
			locations=location.getLocations(this);
			// Cleared first because the same list is refilled on every rebuild, for example after
			// message 1.
			drawer_items.clear();
			
			drawer_items.add(cnv.reshape(this,"خانه"));
			drawer_items.add(cnv.reshape(this,"به روز رسانی"));
			drawer_items.add(cnv.reshape(this,"مکانها"));
			drawer_items.add(cnv.reshape(this,"ماشین زمان"));
			drawer_items.add(cnv.reshape(this,"هواشناس آفلاین"));
			drawer_items.add(cnv.reshape(this,"مرکز پیام"));
			drawer_items.add(cnv.reshape(this,"فروشگاه"));
			drawer_items.add(cnv.reshape(this,"تنظیمات"));
			drawer_items.add(cnv.reshape(this,"درباره"));
			
			// With a null location list the adapter is not replaced, so the old rows stay on
			// screen.
			if(locations!=null)
			{
				for(int i=0;i<locations.size();i++)
				{
					drawer_items.add(cnv.reshape(this,locations.get(i)));
				}
				NavigationAdapter adapter = new NavigationAdapter(this,R.layout.drawer_item_list, drawer_items);
				drawerList.setAdapter(adapter);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Formats today as yyyy/MM/dd and passes it to the PersianDate helpers for weekday, day, month
	 * and year. It then stores the joined date and a 24-hour HH:mm time for the share message.
	 */
	public void showPersianDate()
	{
		try
		{
	        Calendar cal=Calendar.getInstance();
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			String sourcedate = dateFormat.format(cal.getTime());	

			String wn=PersianDate.getShamsiDayName(sourcedate);
			String md=PersianDate.getShamsiday(sourcedate);
			String mn=PersianDate.getShamsiMonth(sourcedate);
			String yr=PersianDate.getShamsiyear(sourcedate);
			
			txtweekname.setText(cnv.reshape(this,wn));
			txtmonthday.setText(md);
			txtmonthname.setText(cnv.reshape(this,mn));
			txtyear.setText(yr);
			share_date=wn+" "+md+" "+mn+" "+yr;
			
			DateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
			share_time=dateFormat2.format(cal.getTime());
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Looks up the city's name through DatabaseClass; a null name leaves both the label and
	 * share_cityname unchanged.
	 */
	public void cityName(int cityid)
	{
		try
		{
			DatabaseClass db=new DatabaseClass();
			String cityname=db.getCityName(this,cityid);
			if(cityname!=null)
			{
				txt_city_name.setText(cnv.reshape(this,cityname));
				share_cityname=cityname;
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Reads current conditions for the city: index 0 is temperature, 1 is wind speed and 2 is
	 * humidity as a fraction. Each value is converted to the unit chosen in preferences, shown
	 * with its unit label, and copied into the share_* fields. A null or empty list changes
	 * nothing.
	 */
	public void showCurrent(int cityid)
	{
		try
		{
			WeatherClass currentweather=new WeatherClass();
			current_info=currentweather.getCurrentWeather(this,cityid);

			if(current_info!=null)
			{
				if(current_info.isEmpty()==false)
				{
					if(pref.getUnit(this)==1)
					{
						String tmp=String.valueOf(cnv.toCelsius(current_info.get(0)));
						if (tmp==null)
						{
							tmp="0";
						}
						txt_current_temp.setText(tmp);
						temp_unit_txt.setText("C");
						share_temp=tmp+" درجه سانتیگراد";
					}
					else
					{
						String tmp=String.valueOf(cnv.toFahrenheit(current_info.get(0)));
						if (tmp==null)
						{
							tmp="32";
						}
						txt_current_temp.setText(tmp);
						temp_unit_txt.setText("F");
						share_temp=tmp+" فارنهایت";
					}
					if(pref.getSpeedUnit(this)==1)
					{
						String wnd=String.valueOf(cnv.toKM(current_info.get(1)));
						if (wnd==null)
						{
							wnd="0";
						}
						txt_current_wind.setText(wnd);
						wind_unit_txt.setText("KM/H");
						share_wind=wnd+" کیلومتر در ساعت";
					}
					else
					{
						String wnd=String.valueOf(cnv.toMile(current_info.get(1)));
						if (wnd==null)
						{
							wnd="0";
						}
						txt_current_wind.setText(wnd);
						wind_unit_txt.setText("MPH");
						share_wind=wnd+" مایل در ساعت";
					}
					// Humidity arrives as a fraction: 0.63 gives round(63.0) = 63, shown as 63%.
					String hmd=String.valueOf(Math.round(Double.parseDouble(current_info.get(2))*100));
					if (hmd==null)
					{
						hmd="0";
					}
					txt_current_hummidity.setText(hmd+"%");
					share_humidity=hmd+" درصد";
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Runs on the task's background thread. Clears both lists, asks for hourly data starting at
	 * the current 24-hour hour, and splits the first 24 entries: even indices are temperatures and
	 * odd indices are icons. [t0, i0, t1, i1, ...] therefore yields twelve of each in hour order.
	 */
	public void showHourly(int cityid)
	{
		try
		{
			hourlydata_temp.clear();
			hourlydata_icon.clear();
			WeatherClass currentweather=new WeatherClass();
		
	        Calendar cal=Calendar.getInstance();
			// 'HH' yields 0 to 23 here, unlike the 12-hour reads in setHourlyIcons and set_icon.
			DateFormat dateFormat = new SimpleDateFormat("HH");
			String sourcedate = dateFormat.format(cal.getTime());
			int ctime=Integer.parseInt(sourcedate);
			
			hourlydata=currentweather.getFirstHour(this,cityid,ctime);
			if(hourlydata.isEmpty()==false && hourlydata!=null)
			{
					// Reads exactly 24 entries; a shorter list throws partway through, and the
					// catch keeps whatever was added so far.
					for(int i=0; i<24; i++)
					{
						if(i%2==0)
						{
							hourlydata_temp.add(hourlydata.get(i));
						}
						else
						{
							hourlydata_icon.add(hourlydata.get(i));
						}
					}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Spins the loading image 20000 degrees over 300 s, about 67 degrees a second; onPostExecute
	 * stops it with clearAnimation.
	 */
	public void rotateLoading()
	{
		RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
	}
	
	/**
	 * Maps dashed API icon names to drawable names, looks the drawable up by name, and sets it on
	 * dial position time (1 to 12). It then redoes the fading for the current hour. Names not
	 * listed here are used as given, and a null icon throws before any view changes.
	 */
	public void set_icon(int time,String icon)
	{
		if(icon.equals("clear-day"))
		{
			icon="clear_day";
		}
		if(icon.equals("clear-night"))
		{
			icon="clear_night";
		}
		if(icon.equals("partly-cloudy-night"))
		{
			icon="partlycloudynight";
		}
		if(icon.equals("partly-cloudy-day"))
		{
			icon="partlycloudy";
		}
		
		// getIdentifier returns 0 when no drawable has that name.
		int resID = getResources().getIdentifier(icon , "drawable", getPackageName());
		
		switch(time)
		{
			case 1:
				clk_ico_1.setImageResource(resID);
			break;
			case 2:
				clk_ico_2.setImageResource(resID);
			break;
			case 3:
				clk_ico_3.setImageResource(resID);
			break;
			case 4:
				clk_ico_4.setImageResource(resID);
			break;
			case 5:
				clk_ico_5.setImageResource(resID);
			break;
			case 6:
				clk_ico_6.setImageResource(resID);
			break;
			case 7:
				clk_ico_7.setImageResource(resID);
			break;
			case 8:
				clk_ico_8.setImageResource(resID);
			break;
			case 9:
				clk_ico_9.setImageResource(resID);
			break;
			case 10:
				clk_ico_10.setImageResource(resID);
			break;
			case 11:
				clk_ico_11.setImageResource(resID);
			break;
			case 12:
				clk_ico_12.setImageResource(resID);
			break;
		}
		
        // The hour is read again here in 12-hour form. Because setHourlyIcons calls this method
        // twelve times, the last call decides the final fading.
        Calendar cal=Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("hh");
		String sourcedate = dateFormat.format(cal.getTime());
		int currenttime=Integer.parseInt(sourcedate);
		
		// Every position is first shown at full opacity, then the three dial positions just behind
		// the current hour are faded. By decode_array these hold indices 9, 10 and 11, the hours
		// furthest ahead. For hour 1, position 10 gets alpha 95, 11 gets 45 and 12 gets 25.
		ImageView[] icons={clk_ico_1,clk_ico_2,clk_ico_3,clk_ico_4,clk_ico_5,clk_ico_6,clk_ico_7,clk_ico_8,clk_ico_9,clk_ico_10,clk_ico_11,clk_ico_12};
		TextView[] texts={txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8,txt9,txt10,txt11,txt12};
		for(int i=0;i<12;i++)
		{
			icons[i].setAlpha(255);
			texts[i].setTextColor(Color.BLACK);
		}
		switch(currenttime)
		{
			case 1:
				clk_ico_10.setAlpha(95);
				txt10.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_11.setAlpha(45);
				txt11.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_12.setAlpha(25);
				txt12.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 2:
				clk_ico_11.setAlpha(95);
				txt11.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_12.setAlpha(45);
				txt12.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_1.setAlpha(25);
				txt1.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 3:
				clk_ico_12.setAlpha(95);
				txt12.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_1.setAlpha(45);
				txt1.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_2.setAlpha(25);
				txt2.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 4:
				clk_ico_1.setAlpha(95);
				txt1.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_2.setAlpha(45);
				txt2.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_3.setAlpha(25);
				txt3.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 5:
				clk_ico_2.setAlpha(95);
				txt2.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_3.setAlpha(45);
				txt3.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_4.setAlpha(25);
				txt4.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 6:
				clk_ico_3.setAlpha(95);
				txt3.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_4.setAlpha(45);
				txt4.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_5.setAlpha(25);
				txt5.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 7:
				clk_ico_4.setAlpha(95);
				txt4.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_5.setAlpha(45);
				txt5.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_6.setAlpha(25);
				txt6.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 8:
				clk_ico_5.setAlpha(95);
				txt5.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_6.setAlpha(45);
				txt6.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_7.setAlpha(25);
				txt7.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 9:
				clk_ico_6.setAlpha(95);
				txt6.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_7.setAlpha(45);
				txt7.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_8.setAlpha(25);
				txt8.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 10:
				clk_ico_7.setAlpha(95);
				txt7.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_8.setAlpha(45);
				txt8.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_9.setAlpha(25);
				txt9.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 11:
				clk_ico_8.setAlpha(95);
				txt8.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_9.setAlpha(45);
				txt9.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_10.setAlpha(25);
				txt10.setTextColor(Color.argb(25, 0, 0, 0));
			break;
			case 12:
				clk_ico_9.setAlpha(95);
				txt9.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_10.setAlpha(45);
				txt10.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_11.setAlpha(25);
				txt11.setTextColor(Color.argb(25, 0, 0, 0));
			break;
		}
	}
	
	/**
	 * Turns a dial position and the current 12-hour hour into an index into the hourly lists,
	 * counting hours forward from now. With time 3, position 3 gives 0, position 5 gives 2, and
	 * position 1 gives 12 - (3 - 1) = 10. For positions and hours from 1 to 12 the result lies in
	 * 0 to 11.
	 */
	public int decode_array(int pos, int time)
	{
		int result;
		
		if(pos<time)
		{
			result=time-pos;
			result=12-result;
		}
		else
		{
			result=pos-time;
		}
		
		if(result==12)
		{
			result=0;
		}
		
		return result;
	}
	
	/**
	 * Once per second, from one second after the call, this advances all three hands on the UI
	 * thread, until the screen is destroyed. The Timer thread itself must not touch views, hence
	 * runOnUiThread.
	 */
	public void tik()
	{
		try
		{
			// Kept in a field so onDestroy can cancel it; each call creates a new Timer.
			tik_timer=new Timer();
		    tik_timer.scheduleAtFixedRate(
		    	new TimerTask()
		    	{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
				        {		
							public void run()
							{
								try
								{
									// The second hand turns 6 degrees over the whole second, so it
									// moves smoothly between ticks.
									RotateAnimation secanimation = new RotateAnimation(secstep, secstep+360/60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						            secanimation.setInterpolator(new LinearInterpolator());
						            secanimation.setDuration(1000);
						            secanimation.setFillAfter(true);
						            sec_hand.startAnimation(secanimation);
								
									// The minute and hour hands jump, using a 1 ms animation held
									// by fillAfter. 0.1 degree per second makes 6 degrees per 60
									// s; the hour step of 1/120 degree makes 30 degrees per 3600
									// s.
									RotateAnimation minanimation = new RotateAnimation(minstep, (float) (minstep+0.1), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									minanimation.setInterpolator(new LinearInterpolator());	
						            minanimation.setDuration(1);
						            minanimation.setFillAfter(true);
						            min_hand.startAnimation(minanimation);
								
									RotateAnimation houranimation = new RotateAnimation(hourstep, (float) (hourstep+0.008333333333333333), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									houranimation.setInterpolator(new LinearInterpolator());	
						            houranimation.setDuration(1);
						            houranimation.setFillAfter(true);
						            hr_hand.startAnimation(houranimation);
				
						          	// The angles advance only after the animations are built, so
						          	// each tick animates from the previous end point.
						          	secstep+=360/60;
						          	minstep+=0.1;
						          	hourstep+=0.008333333333333333;
								}catch(Exception ex){ex.printStackTrace();}
							}		
				        });			
					}
		    	}, 1000,1000
		    );
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Sweeps all three hands from twelve o'clock to the angles computed in onCreate over 700 ms,
	 * holding them there with fillAfter. tik starts from these same angles a second later.
	 */
	public void first_start()
	{
		try
		{
			RotateAnimation secanimation = new RotateAnimation(0, secstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            secanimation.setInterpolator(new DecelerateInterpolator());
            secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
            secanimation.setInterpolator(new DecelerateInterpolator());
            secanimation.setDuration(700);
            secanimation.setFillAfter(true);
            sec_hand.startAnimation(secanimation);
			
			RotateAnimation minanimation = new RotateAnimation(0, minstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            minanimation.setInterpolator(new DecelerateInterpolator());
            minanimation.setInterpolator(new AccelerateDecelerateInterpolator());
            minanimation.setInterpolator(new DecelerateInterpolator());
            minanimation.setDuration(700);
            minanimation.setFillAfter(true);
            min_hand.startAnimation(minanimation);
			
			RotateAnimation houranimation = new RotateAnimation(0, hourstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            houranimation.setInterpolator(new DecelerateInterpolator());
            houranimation.setInterpolator(new AccelerateDecelerateInterpolator());
            houranimation.setInterpolator(new DecelerateInterpolator());
            houranimation.setDuration(700);
            houranimation.setFillAfter(true);
            hr_hand.startAnimation(houranimation);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Sets only the unit labels from preferences, using the same codes as showCurrent: 1 gives C
	 * and KM/H, otherwise F and MPH.
	 */
	public void setUnits()
	{
		if(pref.getUnit(this)==1)
		{
			temp_unit_txt.setText("C");
		}
		else
		{
			temp_unit_txt.setText("F");
		}
		if(pref.getSpeedUnit(this)==1)
		{
			wind_unit_txt.setText("KM/H");
		}
		else
		{
			wind_unit_txt.setText("MPH");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Runs after onCreate and state restore, so the toggle indicator matches whether the drawer is
	 * open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
	    super.onPostCreate(savedInstanceState);
	    try
		{
	    	drawerToggle.syncState();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Passes the new configuration to the toggle so it can refresh its resources.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    try
		{
	    	drawerToggle.onConfigurationChanged(newConfig);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Fetches one hour's details and opens the info panel. The list holds precipitation chance (0)
	 * and humidity (2) as fractions, plus wind speed (1); a fraction of 0.35 becomes 35 followed
	 * by the percent word. Afterwards click is false, so the dial and buttons ignore taps until
	 * the panel closes.
	 */
	public void hourInfo(int cityid, int hourid)
	{
		if(pref!=null)
		{
			speedunit = pref.getSpeedUnit(this);
			WeatherClass currentweather=new WeatherClass();
			// hourid is the tapped dial position, 1 to 12, passed as is and not mapped through
			// decode_array.
			if(currentweather.getHourlyWeather(this,cityid,hourid)!=null)
			{
				hourly_info=currentweather.getHourlyWeather(this,cityid,hourid);

				// Each entry is null-checked on its own, so one missing value shows as 0 without
				// affecting the others.
				if(hourly_info.get(0)==null)
				{
					daypreceip="0 درصد";
				}
				else
				{
					daypreceip=String.valueOf(Math.round(Double.parseDouble(hourly_info.get(0))*100))+" درصد";
				}
				if(hourly_info.get(2)==null)
				{
					dayhumidity="0 درصد";
				}
				else
				{
					dayhumidity=String.valueOf(Math.round(Double.parseDouble(hourly_info.get(2))*100))+" درصد";
				}
				if(speedunit==1)
				{
					if(hourly_info.get(1)==null)
					{
						daywind="0 کیلومتر در ساعت";
					}
					else
					{
						daywind=String.valueOf(cnv.toKM(hourly_info.get(1)))+" کیلومتر در ساعت";
					}
				}
				else
				{
					if(hourly_info.get(1)==null)
					{
						daywind="0 مایل در ساعت";
					}
					else
					{
						daywind=String.valueOf(cnv.toMile(hourly_info.get(1)))+" مایل در ساعت";
					}
				}
				
				hr_info_layout.setVisibility(View.VISIBLE);
				Animation anim=AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim);
				hr_info_layout.startAnimation(anim);
				
				if(daypreceip!=null && dayhumidity!=null && daywind!=null)
				{
					txt_hr_per.setText(cnv.reshape(this,"احتمال بارش باران: "+daypreceip));
					txt_hr_hum.setText(cnv.reshape(this,"میزان رطوبت هوا: "+dayhumidity));
					txt_hr_wind.setText(cnv.reshape(this,"سرعت باد: "+daywind));
				}
				
				click=false;
			}
		}
	}
	
	// hour icons click listener, works only when UI is not updating
	public View.OnClickListener iconsclick=new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Acts only when click is true and a city is chosen. The panel is raised above other
			// views before hourInfo makes it visible.
			if(click==true)
			{
				Animation clickanim= AnimationUtils.loadAnimation(MainActivity.this, R.anim.listanim);
				hr_info_layout.bringToFront();
				
				if(current_city!=0)
				{
					if(view!= null)
					{
						// The view is compared by identity with the twelve containers; the match
						// gives the dial position passed to hourInfo.
						if(view==lt_1)
						{
							hourInfo(current_city,1);
							lt_1.startAnimation(clickanim);
						}
						if(view==lt_2)
						{
							hourInfo(current_city,2);
							lt_2.startAnimation(clickanim);
						}
						if(view==lt_3)
						{
							hourInfo(current_city,3);
							lt_3.startAnimation(clickanim);
						}
						if(view==lt_4)
						{
							hourInfo(current_city,4);
							lt_4.startAnimation(clickanim);
						}
						if(view==lt_5)
						{
							hourInfo(current_city,5);
							lt_5.startAnimation(clickanim);
						}
						if(view==lt_6)
						{
							hourInfo(current_city,6);
							lt_6.startAnimation(clickanim);
						}
						if(view==lt_7)
						{
							hourInfo(current_city,7);
							lt_7.startAnimation(clickanim);
						}
						if(view==lt_8)
						{
							hourInfo(current_city,8);
							lt_8.startAnimation(clickanim);
						}
						if(view==lt_9)
						{
							hourInfo(current_city,9);
							lt_9.startAnimation(clickanim);
						}
						if(view==lt_10)
						{
							hourInfo(current_city,10);
							lt_10.startAnimation(clickanim);
						}
						if(view==lt_11)
						{
							hourInfo(current_city,11);
							lt_11.startAnimation(clickanim);
						}
						if(view==lt_12)
						{
							hourInfo(current_city,12);
							lt_12.startAnimation(clickanim);
						}
					}
				}
			}
		}
	};

	/**
	 * ListView children are indexed from the first visible row, so the update entry at adapter
	 * position 1 is child 1 minus the first visible position. If that row is scrolled out of view,
	 * getChildAt gives null and the try catches the failure.
	 */
	public void cancelUpdateAnimation()
	{
		// cancel update animation on update item
		int visiblePosition = drawerList.getFirstVisiblePosition();
		try
		{
			View view = drawerList.getChildAt(1 - visiblePosition);
			ImageView img = (ImageView) view.findViewById(R.id.drawer_item_icon);
			img.clearAnimation();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Uses the same child lookup as cancelUpdateAnimation but has no try of its own; a failure
	 * reaches the caller's try in the drawer listener or in mHandler.
	 */
	public void startUpdateAnimation()
	{
		// start update animation on update item
		int visiblePosition = drawerList.getFirstVisiblePosition();
		View view = drawerList.getChildAt(1 - visiblePosition);
		ImageView img = (ImageView) view.findViewById(R.id.drawer_item_icon);
		img.setDrawingCacheEnabled(true);

        // 20000 degrees over 300 s keeps the icon turning until cancelUpdateAnimation clears it.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        img.startAnimation(secanimation);
	}
	
	/**
	 * Closes the drawer and rebuilds its rows, so a changed place list shows up.
	 */
	public void closedrawer()
	{
		drawerLayout.closeDrawer(Gravity.RIGHT);
		initDrawer();
	}
	
	/**
	 * Message codes: 1 closes and rebuilds the drawer, 2 and 3 start and stop the update spinner,
	 * 4 reloads hourly data and closes the drawer, 5 repaints current weather and the dial. Any
	 * other code does nothing.
	 */
	private void initHandler()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					switch (msg.what)
					{
						case 1:
							closedrawer();
						break;
						case 2:
							startUpdateAnimation();
						break;
						case 3:
							cancelUpdateAnimation();
						break;
						// Case 4 goes through fetchHourly(0), so the hourly task runs again with
						// its loading overlay.
						case 4:
							fetchHourly(0);
							drawerLayout.closeDrawer(Gravity.RIGHT);
						break;
						// Case 5 reads the current weather again but redraws the dial from the
						// hourly lists already held, converting units from preferences anew.
						case 5:
							showCurrent(current_city);
							setHourlyIcons();
						break;
					}
				}catch(Exception ex){ex.printStackTrace();}
			}
		};
	}
	
	/**
	 * Analytics session tracking follows the activity's start and stop.
	 */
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
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// the clock's timer ends with the screen
		if(tik_timer!=null)
		{
			tik_timer.cancel();
		}
	}
	
	/**
	 * Loads the hourly lists off the UI thread and then paints the dial. As an inner class it
	 * reads and writes the activity's fields directly; the weak reference is used only to check
	 * the activity before showing a dialog.
	 */
	public class initasyn extends AsyncTask<Void, Void, Boolean>
	{
		final Context context = MainActivity.this;
	    private final WeakReference<MainActivity> MainActivityWeakRef;
	
	    public initasyn(MainActivity mainActivity)
	    {
	        MainActivityWeakRef = new WeakReference<MainActivity>(mainActivity);
	    }

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// get hourly information
			showHourly(current_city);
			// The result is always true, and onPostExecute does not read it.
			return true;
		}

		/**
		 * Runs on the UI thread before the background step: starts the spinner and raises the
		 * loading layout above the dial.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// start loading animation
				rotateLoading();
				loadinglayout.setVisibility(View.VISIBLE);
				loadinglayout.bringToFront();
		
				// PrefClass.updating is a static flag; when it is 1, a toast and the updating
				// label are shown.
				if(PrefClass.updating==1)
				{
					Toast.makeText(context, cnv.reshape(context,"نرم افزار در حال به روز رسانی می باشد"), Toast.LENGTH_LONG).show();
					txt_updating.setVisibility(View.VISIBLE);
				}
			}catch(Exception ex){ex.printStackTrace();}
		}

		/**
		 * Runs on the UI thread after showHourly, so the lists are complete. Shows a stale-data
		 * dialog when getUpdate is 1, hides the loading layout, re-enables input, and paints the
		 * dial. Five seconds later it starts the background services and sends queued analytics
		 * hits.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				if(pref.getUpdate(context)==1)
				{
					// Checked through the weak reference, so the dialog is only built for an
					// activity that still exists and is not finishing.
					if (MainActivityWeakRef.get() != null && !MainActivityWeakRef.get().isFinishing())
					{
						// show 12 hour no-update alert
						AlertDialog ad=new AlertDialog.Builder(context).create();
				        ad.setMessage(cnv.reshape(context,"کاربر گرامی، به نظر میرسد حداقل به مدت 12 ساعت است که اطلاعات آب و هوا را به روز رسانی نکرده اید. این مساله می تواند به دلیل عدم اتصال شما به اینترنت یا مشکلات دیگر بوده باشد. لذا اطلاعاتی که هم اکنون مشاهده می نمایید غیر معتبر هستند. لطفا پس از بررسی اتصال خود به اینترنت، از منوی کشویی نرم افزار، اطلاعات آب و هوا را به روز رسانی نمایید. اگر مایل هستید که اطلاعات آب و هوای شهر خود را بدون نیاز به اینترنت و با استفاده از پیامک دریافت کنید، از منوی کشویی برنامه به بخش فروشگاه مراجعه نموده و بسته هواشناس آفلاین را دریافت نمایید."));
				        ad.setTitle(cnv.reshape(context,"به روز رسانی"));
				        ad.setIcon(android.R.drawable.ic_menu_info_details);
				        ad.setButton(cnv.reshape(context,"قبول"), new DialogInterface.OnClickListener() {
				            
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ad.dismiss();
							}
				            
				        });
				        if(ad!=null)
				        {
					        ad.show();
					        Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
					        TextView textView = (TextView) ad.findViewById(android.R.id.message);
					        textView.setTypeface(face);
				        }
					}
				}
				
				loadinglayout.setVisibility(View.INVISIBLE);
				loading_img.clearAnimation();
				// click turns true before setHourlyIcons, so input is re-enabled even if painting
				// throws.
				click=true;
				setHourlyIcons();
				
				if(handler!=null)
				{
					handler.postDelayed(new Runnable() 
					{
						public void run()
						{
							// start apiService service in the background
							if(isApiServiceRunning()==false)
							{
								try
								{
									Intent service = new Intent(context, apiService.class);
									startService(service);
								}catch(Exception ex){ex.printStackTrace();}
							}
							if(pref!=null)
							{
								// Notification status 1 turns notifications on. A stopped
								// NotifService is started with a delay of 10000; a running one
								// gets 3000 and is told through message 1.
								int notif=pref.getNotifStatus(context);
								if(notif==1)
								{
									// if notifService is not running, start it and set its delay
									if(isNotifServiceRunning()==false)
									{
										if(pref!=null)
										{
											pref.setNotifDelay(MainActivity.this, 10000);
											Intent service2 = new Intent(context, NotifService.class);
											startService(service2);
										}
									}
									else
									{						
										if(pref!=null)
										{
											// notifService is already running, change its delay to 3000
											int notifcheck=pref.getNotifStatus(context);
											if(notifcheck==1)
											{
												if(pref!=null)
												{
													try
													{
														// Preferences are written before the message is
														// sent, so the service finds the new delay when it
														// handles message 1.
														pref.setNotifDelay(context, 3000);
														if(mHandler!=null)
														{
															if(NotifService.mHandler!=null)
															{
																try
																{
																	 NotifService.mHandler.sendEmptyMessage(1);
																}catch(Exception ex){ ex.printStackTrace();}
															}
														}
													}catch(Exception ex){ex.printStackTrace();}
												}
											}
										}
									}
								}
							}
							
							// dispatch Analytics
							GAServiceManager.getInstance().dispatchLocalHits();
						}
					}, 5000);
				}
			}catch(Exception ex){ex.printStackTrace();}
		}
	}
}
