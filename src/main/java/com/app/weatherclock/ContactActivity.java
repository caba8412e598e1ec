/*
 * Collects an email and a message, checks that both are filled and that the device is online, then
 * sends them in a send_contact task. The task's result chooses between a success toast that closes
 * the screen and an error toast that keeps the screen open for another try. useremail and
 * usermessage are fields so that the background task reads the values trimmed at the time of the
 * tap.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Contact screen: sends the user's email and message to the server.
 */
public class ContactActivity extends Activity {

	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();

	TextView txt_title, txt_title_desc, txt_email, txt_message, txt_send, txt_cancel;
	EditText email, message;
	RelativeLayout send_btn, cancel_btn;
	public String useremail, usermessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		// One typeface object from the assets is shared by all eight text views.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"yekan.ttf");

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);
		txt_email = (TextView) findViewById(R.id.txt_email);
		txt_message = (TextView) findViewById(R.id.txt_message);
		txt_send = (TextView) findViewById(R.id.txt_send);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		email = (EditText) findViewById(R.id.email);
		message = (EditText) findViewById(R.id.message);
		send_btn = (RelativeLayout) findViewById(R.id.send_btn);
		cancel_btn = (RelativeLayout) findViewById(R.id.cancel_btn);

		txt_title.setTypeface(typeface);
		txt_title_desc.setTypeface(typeface);
		txt_email.setTypeface(typeface);
		txt_message.setTypeface(typeface);
		txt_send.setTypeface(typeface);
		txt_cancel.setTypeface(typeface);
		email.setTypeface(typeface);
		message.setTypeface(typeface);

		txt_title.setText(cnv.reshape(this, "تماس با ما"));
		txt_title_desc.setText(cnv.reshape(this, "با ما در ارتباط باشید"));
		txt_email.setText(cnv.reshape(this, "ایمیل"));
		txt_message.setText(cnv.reshape(this, "پیام"));
		txt_send.setText(cnv.reshape(this, "ارسال"));
		txt_cancel.setText(cnv.reshape(this, "انصراف"));

		// A registered email is filled in for the user.
		email.setText(pref.getEmail(this));

		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means input of only spaces counts as empty and is refused.
				useremail = email.getText().toString().trim();
				usermessage = message.getText().toString().trim();

				if(useremail.equals("") || usermessage.equals("")){
					Toast.makeText(ContactActivity.this, cnv.reshape(ContactActivity.this, "لطفا ایمیل و پیام خود را وارد نمایید"), Toast.LENGTH_LONG).show();
				}else if(!pref.isOnline(ContactActivity.this)){
					Toast.makeText(ContactActivity.this, cnv.reshape(ContactActivity.this, "اتصال اینترنتی یافت نشد"), Toast.LENGTH_LONG).show();
				}else{
					// From Honeycomb on, execute() runs tasks one at a time on a shared serial
					// executor; the thread pool lets this send run beside other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new send_contact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new send_contact().execute();
				}
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes without sending, and the typed text is dropped.
				finish();
			}
		});
	}

	// Sends the email and message; a response means the server took it.
	class send_contact extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			RestClient client = new RestClient(
					"http://api-host.example/api/management/contact.php");
			client.AddParam("email", useremail);
			client.AddParam("message", usermessage);
			// Any failure from Execute is printed and swallowed; the result then depends only on
			// whether a response was set.
			try {
				client.Execute(RestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success means only that some response came back; its content is not read.
			return client.getResponse() != null;
		}

		@Override
		protected void onPostExecute(Boolean succeed) {
			// Runs on the main thread, so the toasts and finish are made there.
			if (succeed) {
				Toast.makeText(ContactActivity.this, cnv.reshape(ContactActivity.this, "پیام شما با موفقیت ارسال شد"), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(ContactActivity.this, cnv.reshape(ContactActivity.this, "مشکلی پیش آمده است"), Toast.LENGTH_LONG).show();
			}
		}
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
