/*
 * Builds drawer rows in which positions 0 to 8 are fixed menu items with their own icons and later
 * positions are saved cities. For fixed items the text is taken from values as it stands. For
 * cities the value is a city id whose name is looked up in the database, reshaped and shown with a
 * location icon. Position 8 also shows the row's divider.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<String> {
	
    Context context;
    int layoutResourceId;

    ArrayList<String> values = new ArrayList<String>();
    public ConversationClass cnv = new ConversationClass();

    
 
    public NavigationAdapter(Context context, int layoutResourceId,
            ArrayList<String> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;
       
    }
 
	public View getView(int position, View convertView, ViewGroup parent) {
        
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		// A new row is inflated on each call, so the icon and divider visibility start from the
		// layout defaults every time.
		View row = inflater.inflate(layoutResourceId, parent, false);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"yekan.ttf"); 
        
        TextView textView = (TextView) row.findViewById(R.id.drawer_item_text);
        ImageView imageView = (ImageView) row.findViewById(R.id.drawer_item_icon);
        LinearLayout divider = (LinearLayout) row.findViewById(R.id.item_divider);
        
        textView.setTypeface(typeface);
        // The tag starts as the Integer position and is replaced by the id String for city rows,
        // so code reading it must handle both types.
        textView.setTag(position);
        
        
        
        if(position==8){
        	
        	divider.setVisibility(View.VISIBLE);
        	
        }
        
        if(position==0){
            imageView.setImageResource(R.drawable.ic_home);
            
         }
        
        if(position==1){
            imageView.setImageResource(R.drawable.ic_update);
            
         }
        
        if(position==2){
            imageView.setImageResource(R.drawable.ic_world);
            
         }
        
        if(position==3){
            imageView.setImageResource(R.drawable.ic_time);
            
         }
        
        if(position==4){
            imageView.setImageResource(R.drawable.ic_disconnect);
            
         }
        
        if(position==5){
            imageView.setImageResource(R.drawable.ic_message);
            
         }
        
        if(position==6){
            imageView.setImageResource(R.drawable.ic_store);
            
         }
        
        if(position==7){
            imageView.setImageResource(R.drawable.ic_settings);
            
         }
        
        
        if(position==8){
            imageView.setImageResource(R.drawable.ic_about);
            
         }
       
        
        // With 11 values, positions 9 and 10 are cities; each such value must parse as an int or
        // parseInt throws.
        if(position>8){
        	
        	DatabaseClass db = new DatabaseClass();
			String cityname = db.getCityName(context, Integer.parseInt(values.get(position)));
        	
            textView.setText(cnv.reshape(context,cityname));
            textView.setTag(values.get(position));
            imageView.setImageResource(R.drawable.location);
            
            
        }else{
        	// Fixed item text is shown as given, without reshape.
        	textView.setText(values.get(position));
        }
        
        return row;
        
        
        
    }
	
	
	
    
	
}
