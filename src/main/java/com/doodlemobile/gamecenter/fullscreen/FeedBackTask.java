/*
 * Reports how a full-screen promotion was handled and updates the locally cached promotion from
 * the server's reply, on an AsyncTask worker thread. The constructor captures the game, whether it
 * was clicked, and the installed package list. doInBackground first updates the game's counter. It
 * then either saves the game through FullScreenGameCache, or posts feedback and applies the
 * server's retcode to that same cache.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.ImageCache;
import com.doodlemobile.gamecenter.net.DHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackTask extends AsyncTask<String, Integer, String> {

	private static final String FEEDBACK_URL = "http://feature.gamecenter.example/feature_server/fullScreen/feedBack.php";
	private static final int OK = 1;
	private static final int NONE = 0;
	private static final int MODIFY = 2;
	private static final int ERROR = -1;
	private FullScreenGame presentGame;
	private boolean hasClicked;
	private String installedPackages;
	
	public FeedBackTask(FullScreenGame game, boolean clicked) {
		this.presentGame = game;
		this.hasClicked = clicked;
		// Read here, on the thread that creates the task, rather than in doInBackground.
		this.installedPackages = DoodleMobileAnaylise.getAllInstalledDMPkgName();
	}
	
	/**
	 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
	 */
	protected String doInBackground(String... unused) {
		
		if (presentGame != null) {
			// A click resets the counter to 0; otherwise it grows by one per showing, e.g. 3
			// becomes 4.
			presentGame.timesCounter = hasClicked ? 0 : presentGame.timesCounter + 1;
			
			// When isEntired() is false, the updated counter is only saved locally and no request
			// is sent.
			if (!presentGame.isEntired()) {
				FullScreenGameCache.getInstance().saveFullScreenGame(this.presentGame);
				return null;
			}
		}
		
		int trys = 0;
		String rsp = null;
		// At most two attempts: the loop stops on the first non-null response or once trys reaches
		// 2.
		do {
			
			rsp = DHttpClient.post(FEEDBACK_URL, 
				new BasicNameValuePair("deviceId", DoodleMobileAnaylise.getDeviceId_static()), 
				new BasicNameValuePair("language", DoodleMobileAnaylise.getLanguage_static()), 
				new BasicNameValuePair("locale", DoodleMobileAnaylise.getLocale_static()),
				new BasicNameValuePair("sysversion", DoodleMobileAnaylise.getAndroidVersion()),
				new BasicNameValuePair("thisgame", presentGame.packageName),
				new BasicNameValuePair("gameindex", String.valueOf(presentGame.gameIndex)),
				new BasicNameValuePair("clicked",  hasClicked ? "1" : "0"),
				new BasicNameValuePair("installedGames", this.installedPackages));
			trys++;
			
		} while(rsp == null && trys < 2);
		if (rsp == null) {
			Log.w("FeedBackTask", "response is null");
		} else {
			Log.w("FeedBackTask", "response:" + rsp);

			try {
				JSONObject json = new JSONObject(rsp);
				int retcode = json.getInt("retcode");
				Log.w("FeedBackTask", json.getString("message"));
				switch(retcode){
				// The server's game object replaces the cached one as it is, so counters kept on
				// presentGame are lost unless the reply carries them. getFullScreenGame then
				// defaults them to 0 and 1.
				case MODIFY:
					JSONObject gameObject = json.getJSONObject("game");
					FullScreenGameCache.getInstance().saveFullScreenGameStr(gameObject.toString());
					
					ImageCache ic = ImageCache.getInstance(Platform.getActivity());
					String iUri = gameObject.getString("image");
					// The image is downloaded only when the image cache does not already hold that
					// URI.
					if (!ic.isExist(iUri)) {
						Bitmap bm = DHttpClient.downloadImage(iUri);
						ic.put(iUri, bm);
					}
					break;
				// NONE clears both stored copies of the game, while OK leaves the cache untouched.
				case NONE:
					FullScreenGameCache.getInstance().delete();
					break;
				case OK:
				}
			} catch (JSONException e) {
				
				Log.e("FeedBackTask", e.getMessage());
			}
			Log.i("FeedBackTask", "end");
		}	
		return null;
	}
}
