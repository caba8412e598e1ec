/*
 * Loads the store for the registered email through ApiClass; the answer arrives on marketHandler
 * and showMarket parses it into items and access flags. A row tap goes through choose, which may
 * send the user to registration first or, for a type 1 item, to the province list, keeping the
 * item in pending until a city is picked. buy pays through billing, stores the purchase and asks
 * ApiClass to report it. The report's outcome comes back on mHandler, and a success reloads the
 * store.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import billing.BazaarBilling;

/**
 * The store: lists the server's items for the user's email, pays for one through billing and
 * reports the paid purchase to the server (ApiClass.setPurchase).
 */
public class MarketActivity extends Activity {
	/**
	 * ApiClass and CityAdapter send: 1 purchase being reported, 2/5 purchase of type 0/1 reported,
	 * 3 store not loaded, 4 report timed out, 6 city chosen for a type 1 item.
	 */
	public static Handler mHandler;
	/** Receives the store JSON as msg.obj. */
	public static Handler marketHandler;
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	ListView market_list;
	RelativeLayout l_ad, loadinglayout;
	ImageView loading_img;
	TextView txt_title, txt_title_desc;
	/**
	 * Filled by showMarket in the server's order; a tapped row's position indexes it directly.
	 */
	public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/** The type 1 item waiting for its city. */
	public JSONObject pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		GAServiceManager.getInstance().dispatchLocalHits();
		// Both handlers exist before loadMarket, so the answer to the request made below has
		// somewhere to go.
		initHandler();
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");

		market_list = (ListView) findViewById(R.id.market_list);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);

		txt_title.setTypeface(face);
		txt_title_desc.setTypeface(face);
		txt_title.setText(cnv.reshape(MarketActivity.this, "فروشگاه"));
		txt_title_desc.setText(cnv.reshape(MarketActivity.this, "خرید امکانات و بسته های نرم افزار"));

		// Flag 1 hides the ad area at once from the stored value, before the server answers.
		if (pref.getShowAd(this) == 1) {
			l_ad.setVisibility(View.GONE);
		}

		market_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(items.get(position));
			}
		});

		loadMarket();
	}

	/** Shows the overlay and asks the server for the store. */
	public void loadMarket() {
		start_loading();
		new ApiClass().getMarket(this, pref.getEmail(this));
	}

	/** A row tap: registration first, then a city for type 1 items, then payment. */
	public void choose(JSONObject item) {
		// An empty stored email sends the user to registration; the item is not kept, so the user
		// taps it again afterwards.
		if (pref.getEmail(this).equals("")) {
			Toast.makeText(this, cnv.reshape(this, "برای خرید ابتدا ایمیل و شماره موبایل خود را وارد نمایید"), Toast.LENGTH_LONG).show();
			startActivityForResult(new Intent(this, RegisterActivity.class), 0);
			return;
		}
		if (item.optInt("type") == 1) {
			pending = item;
			// Stored before the province list opens; the purchase resumes only when message 6
			// arrives.
			pref.setCityAdd(this, 2);
			Intent myIntent = new Intent(this, ProvinceActivity.class);
			// CLEAR_TOP finishes any province screen already in the stack and every screen above
			// it.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent, 0);
		} else {
			buy(item);
		}
	}

	/** Pays through billing; a paid purchase is stored and reported to the server. */
	public void buy(JSONObject item) {
		String sku = item.optString("sku");
		int type = item.optInt("type");
		// null means the payment did not complete; otherwise paid[0], paid[1] and paid[2] are
		// stored as the order id, the token and the time.
		String[] paid = BazaarBilling.purchase(this, sku);
		if (paid == null) {
			Toast.makeText(this, cnv.reshape(this, "پرداخت انجام نشد"), Toast.LENGTH_LONG).show();
			return;
		}
		String arg1 = "";
		if (type == 1) {
			// For a type 1 item, arg1 holds the city stored by the pick; other items leave it
			// empty.
			arg1 = String.valueOf(pref.getMarketCity(this));
		}
		// Stored before the report, so a failed report leaves an unreported row that getPurchase
		// can return later.
		new DatabaseClass().addPurchase(this, pref.getEmail(this), pref.getPhone(this), sku,
				paid[2], paid[0], paid[1], arg1, "", "");
		new ApiClass().setPurchase(this, type);
	}

	/** Applies the user's access flags and lists the items. */
	public void showMarket(String data) {
		// The overlay is hidden before parsing, so a bad answer still frees the screen.
		stop_loading();
		items.clear();
		try {
			JSONObject json = new JSONObject(data);
			// optInt gives 0 for a missing key, which clears that flag.
			pref.setShareAccess(this, json.optInt("share"));
			pref.setOfflineAccess(this, json.optInt("offline"));
			pref.setShowAd(this, json.optInt("noad"));
			// If this throws, the flags set above stay and the list shows whatever items were
			// added before the failure.
			JSONArray list = json.getJSONArray("items");
			for (int i = 0; i < list.length(); i++) {
				items.add(list.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pref.getShowAd(this) == 1) {
			l_ad.setVisibility(View.GONE);
		}
		market_list.setAdapter(new MarketAdapter(this, R.layout.market_item_list, items));
	}

	private void initHandler() {
		// Static and replaced on each create, so senders reach the newest store screen.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					start_loading();
					break;
				case 2:
				// Both codes thank the user and reload the store, which also fetches the updated
				// flags.
				case 5:
					Toast.makeText(MarketActivity.this, cnv.reshape(MarketActivity.this, "خرید شما با موفقیت ثبت شد. با تشکر از شما"), Toast.LENGTH_LONG).show();
					loadMarket();
					break;
				case 3:
					stop_loading();
					break;
				case 4:
					stop_loading();
					Toast.makeText(MarketActivity.this, cnv.reshape(MarketActivity.this, "ثبت خرید انجام نشد. لطفا اتصال اینترنت خود را بررسی نمایید"), Toast.LENGTH_LONG).show();
					break;
				case 6:
					if (pending != null) {
						buy(pending);
						// Cleared after buy, so a repeated message 6 does not pay twice.
						pending = null;
					}
					break;
				}
			}
		};
		marketHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null obj becomes "null", which fails to parse as an object and leaves an empty
				// list.
				showMarket(String.valueOf(msg.obj));
			}
		};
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

	public void start_loading() {
		loadinglayout.setVisibility(View.VISIBLE);
		loadinglayout.bringToFront();
		RotateAnimation anim = new RotateAnimation(0.0f, 20000.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// Turns 20000 degrees over 300000 ms and holds the end angle until stop_loading clears it.
		anim.setDuration(300000);
		anim.setFillAfter(true);
		loading_img.startAnimation(anim);
	}

	public void stop_loading() {
		loadinglayout.setVisibility(View.INVISIBLE);
		loading_img.clearAnimation();
	}
}
