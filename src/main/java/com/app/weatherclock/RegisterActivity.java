/*
 * Collects an email address and a mobile number and saves them through PrefClass.setEmail and
 * setPhone when send is tapped. onCreate gives every text and both input fields the bundled font
 * and sets their reshaped labels, hints and notes. The two click listeners then either store and
 * close, or just close. Analytics tracking starts and stops with the screen's visibility.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Registration: the user's email and mobile number, stored in PrefClass. Send refuses an empty
 * field; cancel closes the screen without storing anything.
 */
public class RegisterActivity extends Activity {

	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();

	EditText email;
	EditText phone;
	RelativeLayout send_btn;
	RelativeLayout cancel_btn;
	TextView txt_send,txt_cancel,txt_title,txt_title_desc,tos_title,tos_item1,tos_item2,tos_item3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");

		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		send_btn = (RelativeLayout) findViewById(R.id.send_btn);
		cancel_btn = (RelativeLayout) findViewById(R.id.cancel_btn);
		txt_send = (TextView) findViewById(R.id.txt_send);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);
		tos_title = (TextView) findViewById(R.id.tos_title);
		tos_item1 = (TextView) findViewById(R.id.tos_item1);
		tos_item2 = (TextView) findViewById(R.id.tos_item2);
		tos_item3 = (TextView) findViewById(R.id.tos_item3);

		// EditText extends TextView, so the two input fields share the font loop with the labels.
		TextView[] texts = {email,phone,txt_send,txt_cancel,txt_title,txt_title_desc,tos_title,tos_item1,tos_item2,tos_item3};
		for(TextView t : texts){
			t.setTypeface(face);
		}

		txt_title.setText(cnv.reshape(RegisterActivity.this,"ورود"));
		txt_title_desc.setText(cnv.reshape(RegisterActivity.this,"ایمیل و شماره موبایل خود را وارد نمایید"));
		// Hints go through reshape like the labels, so the placeholder text is shaped the same
		// way.
		email.setHint(cnv.reshape(RegisterActivity.this,"ایمیل"));
		phone.setHint(cnv.reshape(RegisterActivity.this,"شماره موبایل"));
		tos_title.setText(cnv.reshape(RegisterActivity.this,"نکات مهم"));
		tos_item1.setText(cnv.reshape(RegisterActivity.this,"ایمیل وارد شده باید دقیقا همان ایمیلی باشد که با آن در کافه بازار عضو هستید."));
		tos_item2.setText(cnv.reshape(RegisterActivity.this,"شماره موبایل برای ارسال محتوای محصولات خریداری شده به شما به کار می رود."));
		tos_item3.setText(cnv.reshape(RegisterActivity.this,"ایمیل و شماره موبایل شما همراه با خریدهایتان برای سرور نرم افزار ارسال می شود."));
		txt_send.setText(cnv.reshape(RegisterActivity.this,"ثبت"));
		txt_cancel.setText(cnv.reshape(RegisterActivity.this,"انصراف"));

		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mail = email.getText().toString().trim();
				String mobile = phone.getText().toString().trim();
				// Both fields are needed; with either empty nothing is stored.
				if(mail.equals("") || mobile.equals("")){
					// The screen stays open so the user can fill in the missing field.
					Toast.makeText(RegisterActivity.this, cnv.reshape(RegisterActivity.this,"لطفا ایمیل و شماره موبایل خود را وارد نمایید"), Toast.LENGTH_LONG).show();
				}else{
					pref.setEmail(RegisterActivity.this, mail);
					pref.setPhone(RegisterActivity.this, mobile);
					// finish runs only after both values are stored, so a close through send means
					// the pair was saved.
					finish();
				}
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker start and stop are paired with onStart and onStop, so each visible stretch
		// of this screen is reported once.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
