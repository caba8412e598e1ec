/*
 * Fills one store row per JSON item. getView inflates the layout given to the constructor, gives
 * every text the bundled font, and passes each shown string through ConversationClass.reshape
 * before setting it. The item at the row's position is read with optString and optInt, so a
 * missing key shows as empty text instead of throwing.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Adapter for the store list. Each entry is one store item as the server sends it:
 * {"sku","title","description","type","amount","price"}.
 */
public class MarketAdapter extends ArrayAdapter<JSONObject> {
	Context context;
	int layoutResourceId;
	/**
	 * This is the same list the superclass was built with, so getView's values.get(position)
	 * indexes the same entries the list view counts.
	 */
	ArrayList<JSONObject> values = new ArrayList<JSONObject>();

	public MarketAdapter(Context context, int layoutResourceId, ArrayList<JSONObject> values) {
		super(context, layoutResourceId, values);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(layoutResourceId, parent, false);

		TextView title = (TextView) row.findViewById(R.id.market_item_title);
		TextView desc = (TextView) row.findViewById(R.id.market_item_desc);
		TextView type = (TextView) row.findViewById(R.id.market_item_type);
		TextView amount = (TextView) row.findViewById(R.id.market_item_amount);
		TextView price = (TextView) row.findViewById(R.id.market_item_price);
		ImageView icon = (ImageView) row.findViewById(R.id.market_item_icon);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
		title.setTypeface(face);
		desc.setTypeface(face);
		type.setTypeface(face);
		amount.setTypeface(face);
		price.setTypeface(face);

		ConversationClass cnv = new ConversationClass();
		// optString returns an empty string for a missing key and optInt below returns 0, so an
		// item without "type" shows the feature text.
		JSONObject item = values.get(position);
		title.setText(cnv.reshape(context, item.optString("title")));
		desc.setText(cnv.reshape(context, item.optString("description")));
		// Type 1 items are bought for one city, type 0 items unlock a feature of the app.
		if (item.optInt("type") == 1) {
			type.setText(cnv.reshape(context, "برای یک شهر"));
		} else {
			type.setText(cnv.reshape(context, "فعال سازی قابلیت"));
		}
		// The label and the price suffix are joined before reshaping, so the whole line is shaped
		// as one string; an absent amount or price leaves just the label or the unit.
		amount.setText(cnv.reshape(context, "تعداد: " + item.optString("amount")));
		price.setText(cnv.reshape(context, item.optString("price") + " تومان"));
		icon.setImageResource(R.drawable.ic_market_item);

		return row;
	}
}
