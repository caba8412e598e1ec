/*
 * Runs in the background to refresh stored weather for saved locations and to poll a server for
 * new notifications, which it then stores and shows. onStartCommand schedules a repeating task
 * that posts its work to the main thread. That work sends the saved locations to ApiClass and
 * starts check_notif, which sends the last stored notification number and reads an "update" flag.
 * On "yes", fetch_last_func starts get_notif, which saves the returned notification in the
 * database and raises a system notification chosen by its type. Both tasks share countdownTimer
 * and publish themselves in check_notif_2 and get_notif_2 so a one-minute countdown can cancel
 * them, while serverdata, newnotif and last_notif_no carry values between main-thread and
 * background steps.
 */
package com.app.weatherclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class apiService extends Service {
	public String serverdata;
	public PrefClass pref = new PrefClass();
	public String newnotif;
	public String last_notifs;
	public int last_notif_no;
	public DatabaseClass db = new DatabaseClass();
	/**
	 * Shared by both tasks; get_notif is started from check_notif's onPostExecute only after
	 * check_notif has cancelled its own countdown, so overwriting this field there loses no
	 * running timer.
	 */
	CountDownTimer countdownTimer;
	Timer timer;
	public ArrayList<String> locations = new ArrayList<String>();
	/**
	 * Set in the task's own onPreExecute, which runs before doInBackground, so it is not null when
	 * doInBackground reads it.
	 */
	public AsyncTask<Void, Integer, Boolean> check_notif_2 = null;
	public AsyncTask<Void, Integer, Boolean> get_notif_2 = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Forwards to the deprecated onStart callback, which is why the class suppresses
		// deprecation warnings.
		super.onStart(intent, startId);
		// Cancelling the old timer keeps repeated start commands from stacking several hourly
		// schedules.
		if (timer != null)
			timer.cancel();
		// Created on the thread that runs onStartCommand; the Timer's own thread posts to it, so
		// the refresh and the AsyncTask launches run on that thread instead of the timer thread.
		final Handler handler = new Handler();
		// First run comes 10 seconds after start, then every 60 * 60 * 1000 = 3,600,000 ms.
		timer = new Timer();
		// Every hour, when online: refresh the weather of saved locations and check for new notifications
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!pref.isOnline(getApplicationContext()))
							return;
						try {
							WeatherClass location = new WeatherClass();
							locations = location.getLocations(getApplicationContext());
							int size = locations.size();
							// Joins location entries with commas and no trailing comma, e.g.
							// ["a","b","c"] becomes "a,b,c"; with no saved locations no weather
							// request is made.
							String locs = "";
							if (!locations.isEmpty()) {
								for (int i = 0; i < size; i++) {
									locs = locs + locations.get(i);
									if (i != (size - 1)) {
										locs = locs + ",";
									}
								}
								ApiClass api = new ApiClass();
								api.updateWeatherService(
										getApplicationContext(), locs);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// From Honeycomb on, plain execute() runs tasks one at a time, so the
							// thread pool executor is used to let this task run alongside others.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								new check_notif()
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new check_notif().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 10000, 60 * 60 * 1000);
		// START_STICKY lets the system recreate the service after killing it; the intent is
		// unused, so a null restart intent is harmless.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * True only when the string parses as a JSON object; a JSONException is swallowed and yields
	 * false.
	 */
	public boolean jsonValidate(String test) {
		boolean valid = false;
		try {
			new JSONObject(test);
			valid = true;
		} catch (JSONException ex) {
		}
		return valid;
	}

	class check_notif extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// The task returns true whenever it was not cancelled at entry, even if the request
			// fails, so onPostExecute still runs and stops the countdown.
			Boolean result = false;
			if (check_notif_2.isCancelled()) {
				return false;
			} else {
				result = true;
			}
			if (pref.isOnline(getApplicationContext())) {
				RestClient client = new RestClient(
						"http://api-host.example/api/management/check_last.php");
				// Uses the number that onPreExecute read from the database on the main thread.
				client.AddParam("last", String.valueOf(last_notif_no));
				try {
					client.Execute(RestClient.RequestMethod.GET);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (client.getResponse() != null) {
					// The response is checked after pref.encodejson, but the raw response is what
					// gets stored.
					if (jsonValidate(pref.encodejson(client.getResponse()))) {
						serverdata = client.getResponse();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			check_notif_2 = this;
			// Read before the request so both this check and a following get_notif send the same
			// last number.
			last_notif_no=db.get_last_notif_no(apiService.this);
			// Cancel the request if it has not finished within a minute
			countdownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (!check_notif_2.isCancelled()) {
						check_notif_2.cancel(true);
					}
				}
			};
			countdownTimer.start();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				countdownTimer.cancel();
				if (jsonValidate(pref.encodejson(serverdata))) {
					// Replaces the stored JSON with just the flag, e.g. {"update":"yes"} becomes
					// "yes".
					serverdata = parse_if_update(serverdata);
					if (serverdata.equals("yes")) {
						fetch_last_func();
					}
				}
			}
		}
	}

	/**
	 * Returns "no" for null input, unparseable text, or a missing "update" key, since getString
	 * throws JSONException in that case.
	 */
	public static String parse_if_update(String jsonResponse) {
		String update = "no";
		if (jsonResponse != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(jsonResponse);
				if (json != null) {
					update = json.getString("update");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (update == null) {
				update = "no";
			}
		}
		return update;
	}

	/**
	 * Relies on last_notif_no left by the check_notif run that triggered it.
	 */
	public void fetch_last_func() {
		if (pref.isOnline(apiService.this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new get_notif().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new get_notif().execute();
		}
	}

	class get_notif extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			if (get_notif_2.isCancelled()) {
				return false;
			} else {
				result = true;
			}
			if (pref.isOnline(getApplicationContext())) {
				RestClient client = new RestClient(
						"http://api-host.example/api/management/get_last.php");
				// Asks for the notification following the last stored number.
				client.AddParam("last", String.valueOf(last_notif_no));
				try {
					client.Execute(RestClient.RequestMethod.GET);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (client.getResponse() != null) {
					if (jsonValidate(pref.encodejson(client.getResponse()))) {
						// Left null when the request fails or the body is not valid JSON, because
						// onPreExecute cleared it.
						newnotif = client.getResponse();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			get_notif_2 = this;
			// a failed fetch must not leave the previous message to be stored and shown again
			newnotif = null;
			// Cancel the request if it has not finished within a minute
			countdownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (!get_notif_2.isCancelled()) {
						get_notif_2.cancel(true);
					}
				}
			};
			countdownTimer.start();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				countdownTimer.cancel();
				if (jsonValidate(pref.encodejson(newnotif))) {
					// The response's id, type, title and content fields are pulled out through
					// jsonClass.getNotifData.
					last_notifs = newnotif;
					jsonClass json = new jsonClass();
					String notif_id = json.getNotifData(
							getApplicationContext(), last_notifs, "id");
					String notif_type = json.getNotifData(
							getApplicationContext(), last_notifs, "type");
					String notif_title = json.getNotifData(
							getApplicationContext(), last_notifs, "title");
					String notif_content = json.getNotifData(
							getApplicationContext(), last_notifs, "content");
					// Every notification is saved to the database before any type is handled; the
					// id must be numeric or Integer.parseInt throws.
					db.addNotif(getApplicationContext(),
							Integer.parseInt(notif_id), notif_type,
							notif_title, notif_content);
					// Each type branch below posts with notification id 1, so a new notification
					// replaces any earlier one; FLAG_AUTO_CANCEL removes it when tapped and
					// FLAG_INSISTENT keeps the alert sound repeating until the user responds.
					if (notif_type.equals("bazaar")) {
						NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						Intent notificationIntent = new Intent();
						notificationIntent.setAction(Intent.ACTION_VIEW);
						notificationIntent
								.addCategory(Intent.CATEGORY_BROWSABLE);
						// The content field is used as a package id in a bazaar details URI.
						notificationIntent.setData(Uri.parse("bazaar://details?id="
								+ notif_content));
						// Request code 0 and no flags are used for every branch, so nothing
						// distinguishes these PendingIntents beyond the intent itself.
						PendingIntent pIntent = PendingIntent.getActivity(
								getApplicationContext(), 0, notificationIntent,
								0);

						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = "دانلود نرم افزار جدید";
						CharSequence contentTitle = "دانلود نرم افزار جدید";
						CharSequence contentText = notif_title;
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(
								getApplicationContext(), contentTitle,
								contentText, pIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL
								| Notification.FLAG_INSISTENT;
						nm.notify(1, notification);
					}
					if (notif_type.equals("link")) {
						NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						Intent notificationIntent = new Intent();
						notificationIntent.setAction(Intent.ACTION_VIEW);
						// The content field is opened directly as a URI by any app that handles
						// ACTION_VIEW.
						notificationIntent.setData(Uri.parse(notif_content));
						PendingIntent pIntent = PendingIntent.getActivity(
								getApplicationContext(), 0, notificationIntent,
								0);

						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = notif_title;
						CharSequence contentTitle = notif_title;
						CharSequence contentText = "برای مشاهده لینک کلیک نمایید";
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(
								getApplicationContext(), contentTitle,
								contentText, pIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL
								| Notification.FLAG_INSISTENT;
						nm.notify(1, notification);
					}
					if (notif_type.equals("text")) {
						NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						// The message id goes to preferences instead of the intent, so
						// NotifContentActivity receives no extras from this notification.
						pref.setCurrentNotif(getApplicationContext(),
								Integer.parseInt(notif_id));
						Intent notificationIntent = new Intent(
								getApplicationContext(),
								NotifContentActivity.class);
						PendingIntent pIntent = PendingIntent.getActivity(
								getApplicationContext(), 0, notificationIntent,
								0);

						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = notif_title;
						CharSequence contentTitle = notif_title;
						CharSequence contentText = "برای مشاهده پیام کلیک نمایید";
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(
								getApplicationContext(), contentTitle,
								contentText, pIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL
								| Notification.FLAG_INSISTENT;
						nm.notify(1, notification);
					}
					if (notif_type.equals("market")) {
						NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						Intent notificationIntent = new Intent(
								getApplicationContext(), MarketActivity.class);
						PendingIntent pIntent = PendingIntent.getActivity(
								getApplicationContext(), 0, notificationIntent,
								0);

						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = notif_title;
						CharSequence contentTitle = notif_title;
						CharSequence contentText = notif_content;
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(
								getApplicationContext(), contentTitle,
								contentText, pIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL
								| Notification.FLAG_INSISTENT;
						nm.notify(1, notification);
					}
					if (notif_type.equals("webview")) {
						NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						Intent notificationIntent = new Intent(
								getApplicationContext(), LinkActivity.class);
						// The link is saved to preferences before posting; the LinkActivity intent
						// carries no data of its own.
						pref.setLink(getApplicationContext(), notif_content);
						PendingIntent pIntent = PendingIntent.getActivity(
								getApplicationContext(), 0, notificationIntent,
								0);

						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = notif_title;
						CharSequence contentTitle = notif_title;
						CharSequence contentText = "برای مشاهده کلیک کنید";
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(
								getApplicationContext(), contentTitle,
								contentText, pIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL
								| Notification.FLAG_INSISTENT;
						nm.notify(1, notification);
					}
					// System messages show nothing; a title of "mainad" stores the numeric content
					// through setShowMainAd, and other titles are ignored.
					if (notif_type.equals("sys")) {
						if (notif_title.equals("mainad")) {
							pref.setShowMainAd(getApplicationContext(),
									Integer.parseInt(notif_content));
						}
					}
				}
			}
		}
	}
}
