/*
 * Checks for new upcoming events on a repeating alarm and notifies the user about them. Each
 * broadcast reads the ids seen last time from a private file, re-arms a one-shot alarm for half an
 * hour later and, when online, fetches the event list. parseJSON compares the ids against the file
 * contents, sends one notification naming the new events, and rewrites the file. The fields carry
 * the context and file contents from onReceive to the asynchronous response.
 */
package com.quanemex.nullapp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBroadcastReceiver extends BroadcastReceiver
{
    Context cxt;
    /**
     * The file's contents: ids written as "$id#" one after another, for example "$12#$15#".
     */
    String fileEventNumber = "";
    String eventNumbers = "";
    String notificationMessage = "";
    FileOutputStream fOut;
    FileInputStream fIn;
    boolean flagNewEvent = false;
    /**
     * 30 minutes in seconds: 30*60 = 1800, multiplied by 1000 below to give 1,800,000 ms.
     */
    int timeInterval = 30*60;   //time in seconds
    @Override
    public void onReceive(Context context, Intent intent)
    {
        cxt = context;
        try {
            fIn = cxt.openFileInput("LastUpdatedUpcomingEvents.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fIn);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators; the file is written with none, so it holds a
            // single line.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            fileEventNumber = sb.toString();
            fIn.close();
            inputStreamReader.close();
            bufferedReader.close();
        }
        catch (FileNotFoundException f) {
            try {
                fOut = cxt.openFileOutput("LastUpdatedUpcomingEvents.txt", Context.MODE_PRIVATE);
                fOut.write("".getBytes());
                fOut.close();
            } catch (IOException e) {   e.printStackTrace();   }
            catch (Exception e) {   e.printStackTrace();    }
        }   catch (IOException e) {   e.printStackTrace();    }
        catch (Exception e) {   e.printStackTrace();    }

        //Re-schedule the alarm
        Intent myIntent = new Intent(cxt, MyBroadcastReceiver.class);
        // The same intent and request code give back the same PendingIntent, so the set call
        // replaces any pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt.getApplicationContext(), 234324243, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so each run must schedule the next; it is done before the network
        // check, so offline runs keep the chain going.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval*1000, pendingIntent);

        if(checkInternet())
            fetchUpcoming();
    }

    public boolean checkInternet() {
        ConnectivityManager conMgr = (ConnectivityManager)
                cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public void fetchUpcoming() {
        try {
            StringRequest request = new StringRequest(MainActivity.DOMAIN + "/upcoming.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                parseJSON(response);
                            } catch (JSONException e) {
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            MainActivity.requestQueue(cxt).add(request);
        }
        catch (Exception e) {   }
    }

    /**
     * Expects a JSON array of event objects. Each getX throws JSONException when its key is
     * missing or of the wrong type, so one bad item ends the pass before any notification or file
     * write, and fetchUpcoming's listener drops the exception.
     */
    public void parseJSON(String jsonString) throws JSONException {
        JSONArray jArray = new JSONArray(jsonString);
        flagNewEvent = false;
        eventNumbers = "";
        notificationMessage = "";

        for(int i=0;i<jArray.length();i++){
            JSONObject item = jArray.getJSONObject(i);
            int id = item.getInt("id");
            String name = item.getString("name");
            String description = item.getString("description");
            int chapter_id = item.getInt("chapter_id");
            String chapter = item.getString("chapter");
            int registration_count = item.getInt("registration_count");
            String start_time = item.getString("start_time");
            String end_time = item.getString("end_time");

            // Wrapping each id in "$" and "#" makes contains match whole ids: the file "$12#" does
            // not contain "$1#", so event 1 still counts as new.
            eventNumbers = eventNumbers + "$"+id+"#";

            if (!fileEventNumber.contains("$"+id+"#")) {
                notificationMessage += name + "\n";
                flagNewEvent = true;
            }
        }

        // One notification lists the names of all new events, one per line.
        if(flagNewEvent)
        {
            sendNotification(notificationMessage);
        }

        try {
            // The file is overwritten with the ids in this response, so an event that drops out of
            // the list and comes back later is reported again.
            fOut = cxt.openFileOutput("LastUpdatedUpcomingEvents.txt", Context.MODE_PRIVATE);
            fOut.write(eventNumbers.getBytes());
            fOut.close();
        } catch (Exception e) {   }
    }

    public void sendNotification(String msg)
    {
        Intent resultIntent = new Intent(cxt, SplashScreenActivity.class);
        resultIntent.putExtra("title", "Null Event");
        resultIntent.putExtra("text", msg);
        // FLAG_UPDATE_CURRENT puts this message into the extras of the existing PendingIntent, and
        // the fixed notification id 0 replaces any earlier notification, so only the latest batch
        // is shown.
        PendingIntent pIntent = PendingIntent.getActivity(cxt, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap picture = BitmapFactory.decodeResource(cxt.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(cxt)
                .setLargeIcon(picture).setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("New Null Event")
                .setContentTitle("Null Event")
                .setContentText(msg)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification.build());
    }

}
