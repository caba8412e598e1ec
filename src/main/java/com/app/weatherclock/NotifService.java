/*
 * Keeps an ongoing status-bar notification with the Persian date and current weather, refreshed on
 * a 15-minute Timer while the service runs. Each start command cancels any earlier Timer and
 * schedules a task that posts back to a Handler. When the notification preference is non-zero,
 * showNotif runs and posts notification id 5. Its title comes from PersianDate, its text from
 * WeatherClass data plus a status label from getStatus, and its icon is looked up by name among
 * the drawables. The static mHandler lets other components ask for an immediate refresh (message
 * 1) or removal (message 2). onDestroy cancels both the notification and the Timer.
 */
package com.app.weatherclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotifService extends Service {

	/**
	 * Refilled by getFirstHour in showNotif; element 1 is read as the weather icon code.
	 */
	public ArrayList<String> hourlydata = new ArrayList<String>();
	/**
	 * Element 0 is converted as the temperature, element 1 as wind speed, and element 2 as a
	 * fraction scaled by 100 to a percent.
	 */
	public ArrayList<String> current_info = new ArrayList<String>();
	public PrefClass pref = new PrefClass();
	public int i = 1;
	/**
	 * Set only inside showNotif, so the cancel calls in the handler and in onDestroy do nothing
	 * until this instance has posted a notification.
	 */
	NotificationManager nm;
	int notif;
	Timer timer;
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		initHandler();
		
		// Created on the thread running onStartCommand, which is the main thread for a service, so
		// showNotif runs there rather than on the Timer's background thread.
		final Handler handler = new Handler();
		// A new start command replaces the previous Timer, so the stored delay applies anew.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The preference is read on every tick, so setting it to 0 stops new posts
						// without stopping the Timer; an already shown notification stays.
						if(pref.getNotifStatus(NotifService.this)!=0){
							showNotif();
						}
					}
				});
			}
		};

		// The stored value is passed straight to Timer.schedule as the first-run delay, which is
		// in milliseconds.
		// repeat every 15 minutes
		timer.schedule(task,pref.getNotifDelay(getApplicationContext()),900000L);
		// START_STICKY asks the system to restart the service after it is killed; the intent is
		// never read, so a restart with a null intent still reschedules.
		return START_STICKY;
	}

	
	public void showNotif() {
			
		try {
			
			Calendar cal = Calendar.getInstance();
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			String sourcedate = dateFormat.format(cal.getTime());
			PersianDate per_date = new PersianDate();
			
			String dayname = per_date.getShamsiDayName(sourcedate);
			String monthday = per_date.getShamsiday(sourcedate);
			String monthname = per_date.getShamsiMonth(sourcedate);
			String year = per_date.getShamsiyear(sourcedate);
			
			String share_date=dayname+" "+monthday+" "+monthname+" "+year;
			
			
			WeatherClass currentweather = new WeatherClass();
			String weather_content;
			String weather_temp;
			ConversationClass cnv = new ConversationClass();
			//getting forcast data				
			int cityid = pref.getCurrentCity(this);
			current_info = currentweather.getCurrentWeather(this, cityid);
			
			// With no current weather data the method returns without posting or changing the
			// existing notification.
			if (current_info != null && !current_info.isEmpty() && pref != null) {
				// Unit 1 selects Celsius; any other value gives Fahrenheit.
				if (pref.getUnit(this) == 1) {
					weather_temp=cnv.toCelsius(current_info.get(0))+" درجه سانتیگراد";
				} else {
					weather_temp=cnv.toFahrenheit(current_info.get(0))+" درجه فارنهایت";
				}

				if (pref.getSpeedUnit(this) == 1) {
					String.valueOf(cnv.toKM(String.valueOf(current_info.get(1)))+" کیلومتر در ساعت");
				} else {
					String.valueOf(cnv.toKM(String.valueOf(current_info.get(1)))+" مایل در ساعت");
				}

				String.valueOf(Math.round(Double.parseDouble((current_info.get(2))) * 100)+" درصد");
				
				DateFormat dateFormat2 = new SimpleDateFormat("HH");
				// Hour of day from 0 to 23, e.g. 14 at 2:30 pm, passed with the city to
				// getFirstHour.
				int ctime=Integer.parseInt(dateFormat2.format(cal.getTime()));
				
				hourlydata = currentweather.getFirstHour(this, cityid,ctime);	
				String icn = hourlydata.get(1);
				String status=getStatus(icn);
				weather_content=cnv.reshape(this, status+" و "+weather_temp);
							
				
				// Drawable names cannot contain hyphens, so the four hyphenated icon codes are
				// renamed; other codes such as rain are looked up unchanged.
				if(icn.equals("clear-day")){icn="clear_day";}
				if(icn.equals("clear-night")){icn="clear_night";}
				if(icn.equals("partly-cloudy-night")){icn="partlycloudynight";}
				if(icn.equals("partly-cloudy-day")){icn="partlycloudy";}
				
				// getIdentifier returns 0 when no drawable has that name.
				int resID = getResources().getIdentifier(icn , "drawable",getPackageName());
				
				nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
			    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    // Tapping the notification opens MainActivity as a launcher start, clearing any
			    // activities above it.
			    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),0,notificationIntent, 0); 
			    
				int icon=resID;
				CharSequence contentText = weather_content;
				CharSequence contentTitle = share_date;
				CharSequence tickerText = "";
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText, when);
				
				notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, pIntent);
				// Ongoing plus no-clear keeps the user from dismissing it, so only nm.cancel(5)
				// removes it. Reusing id 5 makes each run replace the previous notification.
				notification.flags = Notification.FLAG_ONGOING_EVENT
						|Notification.FLAG_NO_CLEAR;
				nm.notify(5, notification);
			}
		} catch (Exception e) {
			
			// Any failure, e.g. an empty hourly list or a non-numeric humidity value, is logged
			// and that tick posts nothing; the Timer keeps running.
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps an icon code to a Persian status label. The checks are independent ifs and at most one
	 * matches. Any unknown code falls back to the initial partly-cloudy label.
	 */
	public String getStatus(String icn) {
		String ret_string="نیمه ابری";
		

		if (icn.equals("clear-day")) {
			ret_string = "آفتابی";
		}
		if (icn.equals("clear-night")) {
			ret_string = "صاف";
		}

		if (icn.equals("rain")) {
			ret_string = "بارانی";
		}

		if (icn.equals("snow")) {
			ret_string = "برفی";
		}
		if (icn.equals("sleet")) {
			ret_string = "برف و باران";
		}
		if (icn.equals("wind")) {
			ret_string = "بادی";
		}
		if (icn.equals("fog")) {

			ret_string = "مه";
		}
		if (icn.equals("cloudy")) {
			ret_string = "ابری";
		}
		
		if (icn.equals("partly-cloudy-day")) {
			ret_string = "نیمه ابری";
		}
		
		if (icn.equals("partly-cloudy-night")) {
			ret_string = "نیمه ابری";
		}
		
		return ret_string;
	
	}
	
	/**
	 * Replaced on every start command, so senders must read mHandler when they send a message.
	 */
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					showNotif();
					break;
				case 2:
					if(nm!=null){
						nm.cancel(5);
					}

				default:
					break;
				}
			}
		};
	}

	/**
	 * Static so other components can message the service; it stays null until the first
	 * onStartCommand.
	 */
	public static Handler mHandler;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once the service is destroyed, nothing stays posted or scheduled.
		if(nm!=null){
			nm.cancel(5);	
		}
		if(timer!=null){
			timer.cancel();
		}
	}

}
