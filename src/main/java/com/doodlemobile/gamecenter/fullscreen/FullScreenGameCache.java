/*
 * Keeps the single promoted full-screen game as a JSON string, stored in an external-storage file
 * when an SD card is present and in shared preferences. When neither store holds one, it fetches
 * the game from the server. getFullScreenGame parses the string into a FullScreenGame,
 * saveFullScreenGame serialises one back, and delete clears both stores. All access goes through
 * one lazily created instance bound to Platform's activity context, and FeedBackTask uses that
 * same instance to rewrite or remove the stored game.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.content.Context;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DMCache;
import com.doodlemobile.gamecenter.cache.ExternalStorageIO;
import com.doodlemobile.gamecenter.cache.IFileIO;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.net.DHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenGameCache extends DMCache {

	/**
	 * One key names both the file and the preference entry.
	 */
	private static final String KEY_RANK_ID = "rankweight";
	private static final String KEY_INDEX = "index";
	private static final String KEY_IMAGEURI = "image";
	private static final String KEY_PACKAGE = "package";
	private static final String KEY_TIMES_COUNTER = "timescounter";
	private static final String KEY_ENTIRE_TIMES = "entiretimes";

	private static final String GET_FULLSCREEN_HOST = "http://feature.gamecenter.example/feature_server/fullScreen/get.php";

	private static FullScreenGameCache instance = null;
	private Context context;
	private JSONObject jsonGame = null;
	/**
	 * Null when there is no SD card, in which case only preferences are used.
	 */
	IFileIO fileIO = null;

	private FullScreenGameCache(Context context) {
		this.context = context;
		if (this.hasSDCard()) {
			fileIO = new ExternalStorageIO();
		}
	}
	
	/**
	 * Built on first call, so Platform must already hold an activity by then.
	 */
	public static FullScreenGameCache getInstance(){
		if (instance == null) {
			instance = new FullScreenGameCache(Platform.getActivity());
		}
		
		return instance;
	}
	
	public FullScreenGame getFullScreenGame(){
		String gameJson = getFullScreenGameStr();
		FullScreenGame game = null;
		
		try{
			if(gameJson == null){
				Log.w("getFullScreenGame", "get rank string failed!");
				return null;
			}
			
			jsonGame = new JSONObject(gameJson);
			game = new FullScreenGame();
			
			game.packageName = jsonGame.getString(KEY_PACKAGE);
			game.imageURI = jsonGame.getString(KEY_IMAGEURI);
			game.gameIndex = jsonGame.getInt(KEY_INDEX);
			
			// Missing counters default to 0 and 1, as happens after FeedBackTask stores a server
			// game object that lacks them.
			game.entireTimes = jsonGame.has(KEY_ENTIRE_TIMES) ? jsonGame.getInt(KEY_ENTIRE_TIMES) : 0;
			game.timesCounter = jsonGame.has(KEY_TIMES_COUNTER) ? jsonGame.getInt(KEY_TIMES_COUNTER) : 1;
			
		}catch(JSONException e){
			// Missing required keys or malformed text end here with null. This includes the empty
			// string that getFullScreenGameStr can return.
			Log.w("getFullScreenGame", e.getMessage());
			game = null;
		}
		
		return game;
	}
	
	public void saveFullScreenGame(FullScreenGame game) {
		String jsonStr = null;
		JSONObject json=new JSONObject();
		try {
			
			json.put(KEY_PACKAGE, game.packageName);
			json.put(KEY_IMAGEURI, game.imageURI);
			json.put(KEY_INDEX, game.gameIndex);
			json.put(KEY_ENTIRE_TIMES, game.entireTimes);
			json.put(KEY_TIMES_COUNTER, game.timesCounter);
			jsonStr = json.toString();
		} catch (JSONException e) {
			Log.w("Platform", "JSONException when saving full screen game:" + e.getMessage());
		}
		
		// Nothing is written if serialisation threw.
		if (jsonStr != null && jsonStr.length() > 0) {
			this.saveFullScreenGameStr(jsonStr);
		}
	}
	
	public void saveFullScreenGameStr(String jsonStr) {
		if (jsonStr != null) {
			// Writes go to both stores, so either one can serve a later read.
			if(fileIO != null)
				fileIO.saveFile(KEY_RANK_ID, jsonStr.getBytes());
			
			PreferencesCache.getInstance(context).putString(KEY_RANK_ID, jsonStr);
		}
	}

	private String getFullScreenGameStr(){
				
		//get game from Cache file
		String json = null;
		
		// Lookup order is file, then preferences, then network. The first non-null value wins, so
		// a stored file hides any preference value.
		if(fileIO != null && fileIO.hasFile(KEY_RANK_ID))
		{
			byte[] result;
			result = fileIO.getFile(KEY_RANK_ID);			
			if(result != null)
			{
				json = new String(result);

				Log.i("getFullScreenGame", "from SDcard");
			}
		}
		
		if (json == null) 
		{
			PreferencesCache pc = PreferencesCache.getInstance(context);
			
    		if(pc.isExist(KEY_RANK_ID))
    		{
    			json = pc.getString(KEY_RANK_ID);
    			
				Log.i("getFullScreenGame", "from SharedPreferences");
			}
		}
		
		if(json == null)
		{
			String rsp = null;

			int trys = 0;
			// Up to two posts, stopping at the first non-null response.
			do {
				
				rsp = DHttpClient.post(GET_FULLSCREEN_HOST, 
						new BasicNameValuePair("deviceId", DoodleMobileAnaylise.getDeviceId_static()), 
						new BasicNameValuePair("language", DoodleMobileAnaylise.getLanguage_static()), 
						new BasicNameValuePair("locale", DoodleMobileAnaylise.getLocale_static()),
						new BasicNameValuePair("sysversion", DoodleMobileAnaylise.getAndroidVersion()),
						new BasicNameValuePair("installedGames", DoodleMobileAnaylise.getAllInstalledDMPkgName()));
				
				trys++;
				
			} while(rsp == null && trys < 2);
			if(rsp!=null && rsp.length()!=0)
			{
				try{
					JSONObject jsonRoot = new JSONObject(rsp);
					
					int retcode = jsonRoot.getInt("retcode");
					Log.i("getFullScreenGame", jsonRoot.getString("message"));
					// Only retcode 1 yields a game; any other code returns null without touching
					// either store.
					if (retcode == 1) {
						json = jsonRoot.getJSONObject("game").toString();
					} else {
						return null;
					}

				}catch(JSONException e){
					Log.w("getFullScreenGame", "game str resolved failed");	
					return null;
				}
			}
			else
			{
				// Reached when the response is null or empty, so json stays null or becomes empty
				// and is not saved below.
				json = rsp;
			}
			
			if(json != null && json.length() != 0){
				// Unlike saveFullScreenGameStr, a network result goes to just one store: the file
				// when available, otherwise preferences.
				if(fileIO != null){
					fileIO.saveFile(KEY_RANK_ID, json.getBytes());
				}
				else{
					
					PreferencesCache.getInstance(context).putString(KEY_RANK_ID,json);
				}
			}

			Log.i("getFullScreenGame", "from net");
		}
		Log.i("getFullScreenGame", "here " + json);
		return json;
	}
	
	public void delete()
	{
		if(fileIO != null)
			fileIO.deleteFile(KEY_RANK_ID);
		PreferencesCache pc = PreferencesCache.getInstance(context);
		// Both stores are cleared, so the next read falls through to the network.
		if(pc.isExist(KEY_RANK_ID))
		{
			pc.delete(KEY_RANK_ID);
		}
	}
	
}
