package com.app.weatherclock;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// SKELETON: to be filled in.
public class MessageAdapter extends ArrayAdapter<String> {
	public MessageAdapter(Context context, int layoutResourceId, ArrayList<String> values) {
		super(context, layoutResourceId, values);
	}
}
