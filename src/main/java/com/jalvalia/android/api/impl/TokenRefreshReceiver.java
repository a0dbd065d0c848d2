/*
 * Refreshes an OAuth access token when the alarm broadcast arrives. onReceive takes a partial wake
 * lock, makes sure a cookie handler exists, and starts a thread that posts
 * grant_type=refresh_token with the auth_token, refresh_token and token_url extras. On status 200
 * the thread stores the new tokens and re-arms the alarm with the same extras, to fire
 * ALARM_LEAD_MS before the new expiry. On any other status, or a bad response body, it clears the
 * stored token entries. The wake lock is released when the thread finishes.
 */
package com.jalvalia.android.api.impl;

import com.google.common.collect.ImmutableMap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvalia.android.preferences.ObscureSharedPreferences;
import com.jalvalia.android.utils.PersistentCookieStore;


import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

public class TokenRefreshReceiver extends BroadcastReceiver
{
   private static final String TAG = TokenRefreshReceiver.class.getSimpleName();
   /** How long before the token expires the refresh alarm fires: two minutes. */
   static final long ALARM_LEAD_MS = 120000;
   /**
    * Set in onReceive and released by the refresh thread in its finally block.
    */
   private PowerManager.WakeLock wl;

   private void releaseWakeLock(PowerManager.WakeLock wl)
   {
      if (wl != null)
         wl.release();

   }
   
   /**
    * Clears the token, time and expiry entries; the stored refresh_token is left as it is.
    */
   private void removePreferences(ObscureSharedPreferences.Editor editor)
   {
      editor.putString("auth_token", null);
      editor.putString("current_time", null);
      editor.putString("token_expiration", null);
      editor.apply();
   }

   @Override
   public void onReceive(final Context context, final Intent intent)
   {

      Log.i(TAG, "Alarm Received");
      // AlarmManager puts EXTRA_ALARM_COUNT on the intents it delivers, so only alarm deliveries
      // start a refresh.
      if (intent.hasExtra(Intent.EXTRA_ALARM_COUNT))
      {
         PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "auth_token");
         wl.acquire();

         // HttpURLConnection uses the default CookieHandler, so the refresh request sends and
         // keeps cookies through PersistentCookieStore.
         if (CookieHandler.getDefault() == null)
         {
            CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
         }

         // The network call runs off the main thread, where onReceive runs; the wake lock keeps
         // the CPU awake until the thread ends.
         new Thread(new Runnable()
         {

            @SuppressWarnings ("unchecked")
            @Override
            public void run()
            {
               ObscureSharedPreferences preferences = ObscureSharedPreferences.getPrefs(context,
                     context.getPackageName(),
                     Context.MODE_PRIVATE);
               
               Map<String, Object> resultMap = null;
               ObscureSharedPreferences.Editor editor = preferences.edit();
               ImmutableMap.Builder<String, Object> h = new ImmutableMap.Builder<>();
               h.put("Authorization", "bearer " + intent.getExtras().getString("auth_token"));
               ImmutableMap<String, Object> headers = h.build();
               Map<String, Object> param = new HashMap<String, Object>();
               param.put("grant_type", "refresh_token");
               param.put("refresh_token", intent.getExtras().getString("refresh_token"));
               Log.i(TAG, "Started Refresh thread");
               String tokenUrl = intent.getExtras().getString("token_url");
               ServiceCall ws = new ServiceCall(tokenUrl, "POST", param, headers, false);
               resultMap = ws.executeRequest();
               
               // toString then parseInt handles both the Integer status and the String "503"
               // fallback from executeRequest.
               int code = Integer.parseInt(resultMap.get("code").toString());

               Log.v(TAG, "Token refresh response code :" + code);
               
               String response = resultMap.get("response").toString();
               Log.v(TAG, "Token refresh response received");
               try
               {
                  if (code == 200)
                  {
                     ObjectMapper mapper = new ObjectMapper();
                     
                     try
                     {
                        Map<String, Object> result = mapper.readValue(response,
                              new TypeReference<Map<String, Object>>() {
                        });
                        if (result == null)
                        {
                           Log.v(TAG, "Unable to processed as result is null");
                           return;
                        }
                        // A missing access_token, expires_in or refresh_token throws here and
                        // reaches the catch below, which clears the stored entries.
                        String auth_token = result.get("access_token").toString();
                        long expiresIn = Long.valueOf(result.get("expires_in").toString());
                        String refreshToken = result.get("refresh_token").toString();
   
                        editor = preferences.edit();
                        editor.putString("auth_token", auth_token);
                        editor.putString("refresh_token", refreshToken);
                        editor.putLong("token_expiration", expiresIn);
                        // The write time in milliseconds is stored next to expires_in, which is in
                        // seconds.
                        editor.putLong("current_time", System.currentTimeMillis());
                        editor.apply();
   
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
   
                        Intent myIntent = new Intent(context, TokenRefreshReceiver.class);
                        myIntent.putExtra("auth_token", auth_token);
                        myIntent.putExtra("refresh_token", refreshToken);
                        myIntent.putExtra("token_url", tokenUrl);
                        myIntent.setAction("com.jalvalia.action.tokenrefresh");
                        // Request code 1 with FLAG_CANCEL_CURRENT replaces any pending refresh
                        // alarm for the same intent, so only one stays scheduled.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent,
                              PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // For expires_in 3600: now + 3,600,000 − 120,000 = now + 3,480,000 ms,
                        // i.e. 58 minutes. An expires_in of 120 or less gives a time that is now
                        // or already past.
                        long alarmTime = System.currentTimeMillis() + (expiresIn * 1000) - ALARM_LEAD_MS;
                        Log.i(TAG, "Alarm Set at: " + alarmTime);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                     }
                     catch (Exception e)
                     {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                        Log.d(TAG, "Failed to refresh Auth token");
                        removePreferences(editor);
                     }
                  }
                  else
                  {
                     removePreferences(editor);
                  }
               }
               finally
               {
                  // Runs on every path, including the early return when the parsed result is null.
                  releaseWakeLock(wl);
               }
            }
         }).start();
      }

      // Runs for every broadcast, alarm or not, and stops lower-priority receivers of an ordered
      // broadcast from getting it.
      abortBroadcast();
   }

}
