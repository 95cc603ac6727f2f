/*
 * Shows a promoted game as a full-window image overlay on top of an Activity's content, and turns
 * taps and the back key into close or open-store actions. Callers build it, call prepare() to add
 * the fading-in image, then show() to attach it and count the showing. Close requests go out as
 * message 1 on the Platform handler, and feedBack() later reports whether the store area was
 * tapped. Hit areas are fixed rectangles computed once from the display size in the constructor.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class FullScreen extends RelativeLayout {
	
	private Activity activity;
	private FullScreenGame game;
	private Bitmap image = null;
	private Rect downloadRect;
	private Rect closeRect;
	private DisplayMetrics metrics;
	/**
	 * Set only by a tap in the download area, and passed to FeedBackTask by feedBack().
	 */
	private boolean hasClicked = false;
	/**
	 * Per-package show count loaded and incremented in show(). The click log reuses it, so it is
	 * still 0 if a tap arrives before show().
	 */
	private int showtimes = 0;
	
	
	public FullScreen(Activity activity,  FullScreenGame game, Bitmap image) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.image = image;
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Orientation is judged from raw pixel size. For example, landscape 800x480 gives close
		// (720,0)-(800,96) and download (133,320)-(400,480).
		if(isLanscape()){
			closeRect = new Rect(metrics.widthPixels*9/10, 0, metrics.widthPixels, metrics.heightPixels/5);
			downloadRect = new Rect(metrics.widthPixels/6, metrics.heightPixels *2/3,
					metrics.widthPixels/2, metrics.heightPixels);
		}
		else{
			// Portrait 480x800 gives close (384,0)-(480,80) in the top-right corner and download
			// (0,640)-(240,800) in the bottom-left.
			closeRect = new Rect(metrics.widthPixels*4/5, 0, metrics.widthPixels, metrics.heightPixels/10);
			downloadRect = new Rect(0, metrics.heightPixels *4/5,
					metrics.widthPixels/2, metrics.heightPixels);
		}
		// Focus in touch mode lets the key handlers below receive the back key.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}
	
	public FullScreen prepare(){
		ImageView iv = new ImageView(activity);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// The bitmap is stretched as the background to fill the whole view.
		BitmapDrawable bd = new BitmapDrawable(image);
		iv.setBackgroundDrawable(bd);
		addView(iv);
		
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setInterpolator(new AccelerateInterpolator());
		aa.setDuration(250);
		iv.startAnimation(aa);
			
		return this;
	}
	
	public void show(){
		this.setVisibility(VISIBLE);
		this.activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The stored count is read, incremented and written back before logging, so the label
		// counts showings across sessions. Above 20, every showing shares a single label.
		showtimes = DGlobalPrefences.getFullScreenShowTimes(game.packageName);
		showtimes++;
		DGlobalPrefences.setFullScreenShowTimes(game.packageName, showtimes);
		if (showtimes > 20) {
			DoodleMobileAnaylise.logEvent(2, game.packageName, "Appear", "FullScreen_" + game.packageName +"_show=20more", false);
		} else {
			DoodleMobileAnaylise.logEvent(2, game.packageName, "Appear", "FullScreen_" + game.packageName +"_show=" + showtimes, false);
		}
	}
	
	public void feedBack() {
		new FeedBackTask(game, hasClicked).execute();
	}
	
	public boolean isShowing(){
		return this.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Called when the user touches the screen in touch mode.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		//hit check
		if(event.getAction() == MotionEvent.ACTION_UP){
			// Taps are judged only on release. A release outside both areas does nothing but is
			// still consumed.
			if(inRect(event, closeRect)){
				Platform.getHandler().sendEmptyMessage(1);
			}
			else if (inRect(event, downloadRect)) {
				hasClicked = true;
				
				try{
		        	// If the URI cannot be opened, a toast is shown and the overlay stays visible.
		        	// The click is still logged and the close message is still sent.
		        	Uri marketUri = Uri.parse(game.getMarketURI());
					Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW, marketUri);
					this.activity.startActivity(marketIntent);
					this.setVisibility(GONE);
					
				} catch (Exception e)
				{
	        	    Toast.makeText(activity,"Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
	        	    e.printStackTrace();
				}
				if (showtimes > 20) {
				DoodleMobileAnaylise.logEvent(2, game.packageName, "Clicks", "FullScreen_" + game.packageName +"_show=20more", false);
				} else {
					DoodleMobileAnaylise.logEvent(2, game.packageName, "Clicks", "FullScreen_" + game.packageName +"_show=" + showtimes, false);
				}
				Platform.getHandler().sendEmptyMessage(1);
			}

		}
		
		return true;
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean result = true;

        switch (keyCode) 
        {
		
        // Back sends the same message 1 as the close area, while other keys keep their default
        // handling.
        case KeyEvent.KEYCODE_BACK:		
			Platform.getHandler().sendEmptyMessage(1);
			break;
		
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean result = true;

        switch (keyCode) 
        {
		
        case KeyEvent.KEYCODE_BACK:
        	// consumed here, dismissal happens on key up
			break;
		
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	private boolean isLanscape(){
		return metrics.widthPixels > metrics.heightPixels;
	}
	
	/**
	 * Strict comparisons exclude the edges, so a tap exactly at x == rect.left misses.
	 */
	private boolean inRect(MotionEvent event,Rect rect){
		return event.getX() > rect.left && event.getX() < rect.right &&
		event.getY() > rect.top && event.getY() < rect.bottom;
	}
	
	
}
