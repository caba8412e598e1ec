/*
 * Shows the help pages in a ViewPager with a register button and a continue button, whose bar is
 * visible only on page index 10. In help mode 0, continue opens ProvinceActivity and closes help.
 * In mode 1 the continue label and background change, and continue only closes help. Both buttons
 * run the list animation first and act when it ends. The register button opens RegisterActivity
 * only when the stored email is empty and otherwise shows a toast.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HelpActivity extends Activity {
	
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	
	ImageView loading_img;
	RelativeLayout l_next;
	TextView txt_send;
	TextView txt_cancel;
	RelativeLayout register_btn;
	RelativeLayout continue_btn;
	
	public int firstrun;
	public int database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		
		
		l_next = (RelativeLayout) findViewById(R.id.l_next);
		register_btn = (RelativeLayout) findViewById(R.id.register_btn);
		continue_btn = (RelativeLayout) findViewById(R.id.continue_btn);
		
		txt_send = (TextView) findViewById(R.id.txt_send);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel); 
		
		   
	    
		// The font load is guarded so that a failure leaves the default typeface and onCreate
		// continues.
		try {    
			  Typeface typeface = Typeface.create(Typeface.createFromAsset(getAssets(),"yekan.ttf"), Typeface.NORMAL); 
		        txt_send.setTypeface(typeface); 
		        txt_cancel.setTypeface(typeface);
	    }catch(Exception e){
	        e.printStackTrace(); 
	    } 
		
		
		// Labels pass through reshape before display; help mode 1 overwrites the continue label
		// just below.
		txt_send.setText(cnv.reshape(HelpActivity.this,"ادامه"));
		txt_cancel.setText(cnv.reshape(HelpActivity.this," ورود "));
		
		
		if(pref.getHelpMode(HelpActivity.this)==1){
			txt_send.setText(cnv.reshape(HelpActivity.this,"خروج"));
			continue_btn.setBackgroundResource(R.drawable.starttime);
		}
		
		
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImageAdapter adapter = new ImageAdapter(HelpActivity.this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int index) {
            	
            }
            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {
            }
 
            @Override
            public void onPageSelected(int index)
            {
            	
            	// Page indices are zero-based, so the bar appears only on the eleventh page and
            	// hides again when the user pages away.
            	if(index==10){
            		l_next.setVisibility(View.VISIBLE);
            		
            	}else{
            		l_next.setVisibility(View.GONE);
            	}
            	
            }
        });
        
        register_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation anim = AnimationUtils.loadAnimation(HelpActivity.this,R.anim.listanim);
		    	
		    	anim.setAnimationListener(new Animation.AnimationListener() {
		    	        
		    	        @Override
		    	        public void onAnimationStart(Animation animation) {
		    	       
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationRepeat(Animation animation) {
		    	        
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationEnd(Animation animation) {
		    	        	
		    	        	
		    	        	
		    	        	
		    	        	// equals is called on the returned value, so getEmail must not return
		    	        	// null here.
		    	        	if(pref.getEmail(HelpActivity.this).equals("")){
		    	        		
		    	        		
		    	        		
						          	            Intent intent = new Intent(HelpActivity.this, RegisterActivity.class);
						          	        	// Help stays open behind RegisterActivity, unlike
						          	        	// the continue path, which finishes.
						          	        	startActivityForResult(intent, 0); 
		    	        	}else{
		    	        		Toast.makeText(HelpActivity.this,cnv.reshape(HelpActivity.this, "شما قبلا وارد شده اید."),Toast.LENGTH_LONG).show();
		    	        	}
		    	        		
		    	        	
		    	        }
		    	});
		    	
				register_btn.startAnimation(anim); 
				
			}
		});
        
        
        
        
        continue_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation anim = AnimationUtils.loadAnimation(HelpActivity.this,R.anim.listanim);
		    	
		    	anim.setAnimationListener(new Animation.AnimationListener() {
		    	        
		    	        @Override
		    	        public void onAnimationStart(Animation animation) {
		    	       
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationRepeat(Animation animation) {
		    	        
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationEnd(Animation animation) {
		    	        	
		    	        	
		    	        	
		    	        	// The help mode is read when the animation ends, not when the tap
		    	        	// happens; any mode other than 0 only closes this screen.
		    	        	if(pref.getHelpMode(HelpActivity.this)==0){
		    	        		
					  				Intent intent = new Intent(HelpActivity.this, ProvinceActivity.class);
					  				startActivityForResult(intent, 0);
					  				
					  				// finish runs right after ProvinceActivity is started, so help
					  				// is removed from the back stack and Back from the province
					  				// screen does not return here.
					  				finish();
		    	        	}else{
		    	        		finish();
		    	        	}
		    	        		
		    	        	
		    	        }
		    	});
		    	
				continue_btn.startAnimation(anim); 
				
			}
		});
        
        
		
	}
	

}
