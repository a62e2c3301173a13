/*
 * Fetches upcoming sessions from the server as JSON, lets the user filter them by chapter with a
 * spinner, and opens a detail screen for the tapped row. On start it may schedule a one-shot
 * broadcast and checks connectivity. It then sends two Volley requests: one for the sessions,
 * which parseJSON stores in parallel lists by server order, and one with a token header for the
 * user's registrations. Each spinner selection rebuilds the row list the adapter shows from those
 * parallel lists. On destroy it may invalidate the stored access tokens, depending on the
 * remember-me preference.
 */
package com.quanemex.nullapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index i of each session list refers to the same element of the last sessions response, so all of
 * them must be cleared and appended together.
 */
public class UpcomingActivity extends AppCompatActivity{
    /**
     * Java fields default to 0, so the initializer changes nothing. totalEventCount is the number
     * of sessions stored by the last parse and is the bound of both row-building loops.
     */
    int sessionId, sessionChapterID, sessionRegistrationCount,totalEventCount = 0;
    /**
     * Scratch fields that parseJSON overwrites for each JSON element before appending the values
     * to the lists.
     */
    String sessionName, sessionDescription,sessionChapter=null, sessionStartTime,sessionEndTime;
    /**
     * arrayList_all_userRegisteredEvents and arrayList_all_userRegistrationIds are paired by
     * position: the event id at position p belongs to the registration id at position p.
     */
    ArrayList<Integer> arrayList_sessionId,arrayList_chapterID,arrayList_registrationCount,arrayList_all_userRegisteredEvents;
    ArrayList<Integer> arrayList_all_userRegistrationIds;
    ArrayList<String> arrayList_sessionName, arrayList_sessionDescription,arrayList_startTime,arrayList_endTime;
    /**
     * arraylist_spinner_chapters gets "All" in onCreate and is never cleared, so chapter names
     * seen in any earlier fetch by this instance stay as spinner entries.
     */
    ArrayList<String> arraylist_SessionChapters, arraylist_spinner_chapters;
    /**
     * The adapter receives this list object when it is built, so rows change by clearing and
     * refilling this same list, never by assigning a new one.
     */
    public ArrayList<ListModel1> CustomListViewValuesArr =new ArrayList<ListModel1>();
    Spinner spinner_chapter;
    ListView listView;
    Resources res;
    CustomAdapter1 adapter;
    /**
     * Set to this activity in onCreate and handed to the adapter.
     */
    public UpcomingActivity CustomListView = null;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spinner_chapter = (Spinner) findViewById(R.id.upcoming_spinner_chapterFilter);
        listView = (ListView) findViewById(R.id.upcoming_listView);
        // The same preferences file as MainActivity, which onDestroy reads for the remember-me
        // flag and writes the token keys into.
        sharedpreferences = getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        res = getResources();
        CustomListView = this;
        // The adapter is bound to the still-empty row list here. It is only attached to the
        // ListView when a spinner selection builds rows.
        adapter = new CustomAdapter1( CustomListView, CustomListViewValuesArr, res);
        // These lists hold the session data fetched from the server
        arrayList_sessionName = new ArrayList<>();
        arrayList_sessionDescription = new ArrayList<>();
        arrayList_startTime = new ArrayList<>();
        arrayList_endTime = new ArrayList<>();
        arrayList_sessionId = new ArrayList<>();
        arrayList_chapterID = new ArrayList<>();
        arrayList_registrationCount = new ArrayList<>();
        arrayList_all_userRegisteredEvents = new ArrayList<>();
        arrayList_all_userRegistrationIds = new ArrayList<>();
        arraylist_SessionChapters = new ArrayList<>();
        arraylist_spinner_chapters = new ArrayList<>();
        // Added before any fetch, so "All" is spinner position 0 and picks the unfiltered branch
        // of the selection listener.
        arraylist_spinner_chapters.add("All");
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible again, for example on returning from
        // the detail screen. Both fetches are repeated then, and the parsers clear the earlier
        // data first.
        super.onStart();
        // The alarm is scheduled only on Android 7.0 (API 24) and above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            registerBroadcast();
        }
        // With no network neither request is sent, so no rows or registrations are loaded until a
        // later onStart.
        if(checkInternet()){
            fetchUpcoming();
            fetchUserRegisteredEvents();
        }
        else {
            Toast.makeText(this,"Please Connect to Internet",Toast.LENGTH_LONG).show();
        }
        // Runs whether or not a network is available.
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Tokens are invalidated here unless remember_me holds a value containing neither "no" nor
        // "1", or the activity is only being recreated, as when the device turns. Writing "Yes"
        // means that on the next destroy, the token is kept unless the flag has been changed again.
        if (!isChangingConfigurations() && (sharedpreferences.getString(MainActivity.RememberMe, "no").contains("no")||
                sharedpreferences.getString(MainActivity.RememberMe, "no").contains("1"))){
            MainActivity.access_token_value = null;
            editor.putString(MainActivity.AccessToken,"DEAD");
            editor.putString(MainActivity.RememberMe, "Yes");
            editor.putString(MainActivity.Keystore_AccessToken,"DEAD");
        }
        // commit writes synchronously, even when the condition above wrote nothing.
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens SettingsActivity. The up arrow finishes this activity, returning to
        // whatever started it. Any other item goes to the superclass.
        int id = item.getItemId();
        switch (id){
            case R.id.menu_settings:{
                Intent intent = new Intent(UpcomingActivity.this,SettingsActivity.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home:
                finish(); // close this activity
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void registerBroadcast() {
        Intent broadcastReceiver = new Intent(this,MyBroadcastReceiver.class);
        // With the same request code, intent and flags 0, every call gets the same PendingIntent
        // back, so AlarmManager.set replaces any alarm already scheduled for it instead of adding
        // another.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(getApplicationContext(),234324243,broadcastReceiver,0);
        AlarmManager alarmManager=(AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires about one second after now by wall-clock time and can wake the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);
    }

    public boolean checkInternet(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network. A connecting network counts as online, so the
        // requests may still fail and reach the error listeners.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void fetchUpcoming() {
        // The URL is stored in MainActivity's static field before use. The request is a plain GET
        // with no extra headers.
        MainActivity.URL_Upcoming = MainActivity.DOMAIN + "/upcoming.json";
        try {
            RequestQueue requestQueue = MainActivity.requestQueue(UpcomingActivity.this);
            // Volley delivers both listeners on the main thread, which lets parseJSON touch the
            // spinner and list views directly.
            StringRequest stringRequest = new StringRequest(MainActivity.URL_Upcoming,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String stringResponse) {
                            try {
                                // Malformed JSON and network errors are shown in a toast. The
                                // spinner then never gets an adapter and the list stays empty.
                                parseJSON(stringResponse);
                            } catch (JSONException jex) {
                                Toast.makeText(UpcomingActivity.this,"JSON Parsing error \n\n" + jex.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Shows the VolleyError's toString, which names the error class and
                            // its message.
                            Toast.makeText(UpcomingActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                        }
                    });
            // Any exception while building or queueing the request is swallowed with no message.
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    public void parseJSON(String stringResponse) throws JSONException {
        // Throws if the body is not a JSON array, before any list is cleared, so the previous
        // sessions stay in place.
        JSONArray jsonArray = new JSONArray(stringResponse);
        // Each fetch replaces the sessions of the one before, so the rows follow the server.
        arrayList_sessionId.clear();
        arrayList_sessionName.clear();
        arrayList_sessionDescription.clear();
        arrayList_chapterID.clear();
        arraylist_SessionChapters.clear();
        arrayList_registrationCount.clear();
        arrayList_startTime.clear();
        arrayList_endTime.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            // During the loop totalEventCount equals the number of sessions fully stored. If
            // element k throws, the lists hold k entries and totalEventCount is k, so the row
            // loops stay within the lists.
            totalEventCount = i;
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // A missing key or a value of the wrong type throws JSONException and stops the parse
            // at this element.
            sessionId = jsonObject.getInt("id");
            sessionName = jsonObject.getString("name");
            sessionDescription = jsonObject.getString("description");
            sessionChapterID = jsonObject.getInt("chapter_id");
            sessionChapter = jsonObject.getString("chapter");
            sessionRegistrationCount = jsonObject.getInt("registration_count");
            sessionStartTime = jsonObject.getString("start_time");
            sessionEndTime = jsonObject.getString("end_time");
            // adding the result to arrays
            arrayList_sessionId.add(sessionId);
            arrayList_sessionName.add(sessionName);
            arrayList_sessionDescription.add(sessionDescription);
            arrayList_chapterID.add(sessionChapterID);
            arraylist_SessionChapters.add(sessionChapter);
            // The spinner list starts with "All" and gets each chapter name once, in first-seen
            // order.
            if (!arraylist_spinner_chapters.contains(sessionChapter)){
                arraylist_spinner_chapters.add(sessionChapter);
            }
            arrayList_registrationCount.add(sessionRegistrationCount);
            arrayList_startTime.add(sessionStartTime);
            arrayList_endTime.add(sessionEndTime);
        }
        // Final count after a full parse. For a 3-element array the loop leaves 2 and this sets 3.
        totalEventCount = jsonArray.length();
        // A new adapter is built over the spinner list on every successful parse.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arraylist_spinner_chapters);
        spinner_chapter.setAdapter(arrayAdapter);
        // The listener reads the lists when an item is selected, not when they are parsed, so it
        // always uses the data from the latest parse.
        spinner_chapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A chapter named "All" is never added as its own entry because contains finds the
                // first entry, so its sessions show only under this branch.
                if (spinner_chapter.getSelectedItem().toString().equals("All")) {
                    CustomListViewValuesArr.clear();
                    for (int counter=0; counter < totalEventCount; counter++) {
                        final ListModel1 sched = new ListModel1();
                        sched.setSessionId(arrayList_sessionId.get(counter));
                        sched.setSessionName(arrayList_sessionName.get(counter));
                        sched.setChapterName(arraylist_SessionChapters.get(counter));
                        sched.setSessionDescription(arrayList_sessionDescription.get(counter));
                        sched.setChapterId(arrayList_chapterID.get(counter));
                        sched.setChapterName(arraylist_SessionChapters.get(counter));
                        try{
                            // "HH" is the 0 to 23 hour field that the server's times use. Any
                            // parse failure falls back to the raw server strings below.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date date_start_time_format = inputFormat.parse(arrayList_startTime.get(counter));
                            Date date_end_time_format = inputFormat.parse(arrayList_endTime.get(counter));
                            // Start renders as, for example, "05-Mar, Tue, 14:30" and end as
                            // "16:30", on the 24-hour clock.
                            CharSequence formattedDate = DateFormat.format("dd-MMM, EE, HH:mm", date_start_time_format);
                            CharSequence end_time = DateFormat.format("HH:mm", date_end_time_format);
                            // DateFormat.format returns a String for a plain String pattern, so
                            // the cast holds. Any exception here, including from the cast, is
                            // caught below and falls back to the raw strings.
                            sched.setSessionStartDate((String) formattedDate);
                            sched.setSessionEndDate((String) end_time);
                        }catch (Exception efg){
                            sched.setSessionStartDate(arrayList_startTime.get(counter));
                            sched.setSessionEndDate(arrayList_endTime.get(counter));
                        }
                        sched.setRegistrationCount(arrayList_registrationCount.get(counter));
                        CustomListViewValuesArr.add(sched);
                    }
                    // The adapter is set again after each refill, which makes the ListView redraw
                    // from the rebuilt row list.
                    listView.setAdapter(adapter);
                } else {
                    // Filtered branch: same row building as above, limited to sessions whose
                    // chapter equals the selected entry.
                    CustomListViewValuesArr.clear();
                    for (int counter=0; counter < totalEventCount; counter++) {
                        // Matching uses the whole chapter name, so only the selected chapter's
                        // sessions are listed.
                        if (spinner_chapter.getSelectedItem().toString().equals(arraylist_SessionChapters.get(counter))){
                            final ListModel1 sched = new ListModel1();
                            sched.setSessionId(arrayList_sessionId.get(counter));
                            sched.setSessionName(arrayList_sessionName.get(counter));
                            sched.setChapterName(arraylist_SessionChapters.get(counter));
                            sched.setSessionDescription(arrayList_sessionDescription.get(counter));
                            sched.setChapterId(arrayList_chapterID.get(counter));
                            sched.setChapterName(arraylist_SessionChapters.get(counter));
                            try{
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Date date_start_time_format = inputFormat.parse(arrayList_startTime.get(counter));
                                Date date_end_time_format = inputFormat.parse(arrayList_endTime.get(counter));
                                CharSequence formattedDate = DateFormat.format("dd-MMM, EE, HH:mm", date_start_time_format);
                                CharSequence end_time = DateFormat.format("HH:mm", date_end_time_format);
                                sched.setSessionStartDate((String) formattedDate);
                                sched.setSessionEndDate((String) end_time);
                            }catch (Exception efg){
                                sched.setSessionStartDate(arrayList_startTime.get(counter));
                                sched.setSessionEndDate(arrayList_endTime.get(counter));
                            }
                            sched.setRegistrationCount(arrayList_registrationCount.get(counter));
                            CustomListViewValuesArr.add(sched);
                        }
                    }
                    // Rebinds after filtering. If no session matches, the list shows no rows.
                    listView.setAdapter(adapter);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void fetchUserRegisteredEvents(){
        // The registrations request carries the current in-memory token from MainActivity in the
        // X-Access-Token header.
        MainActivity.URL_UserRegisteredEvents = MainActivity.DOMAIN + "/api/user/registrations";
        try {
            RequestQueue requestQueue = MainActivity.requestQueue(UpcomingActivity.this);
            StringRequest stringRequest = new StringRequest(MainActivity.URL_UserRegisteredEvents,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String stringResponse) {
                            try {
                                parseJSON_registeredEvents(stringResponse);
                            } catch (JSONException jex) {
                                Toast.makeText(UpcomingActivity.this,"JSON Parsing error \n\n" + jex.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored. The registration lists keep what the previous
                        // parse left, which is empty on the first run, so rows then open as not
                        // registered.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Reads the token when Volley builds the request, not when this method runs.
                    headers.put("X-Access-Token", MainActivity.access_token_value);
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    public void parseJSON_registeredEvents(String stringResponse) throws JSONException {
        // A body that is not an array throws here, before the clear, leaving the earlier
        // registrations untouched.
        JSONArray jsonArray = new JSONArray(stringResponse);

        // Each fetch replaces the registrations of the one before, so a cancelled one drops out.
        arrayList_all_userRegisteredEvents.clear();
        arrayList_all_userRegistrationIds.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Each element needs integer "event_id" and "id". They are appended together to keep
            // the two lists paired.
            arrayList_all_userRegisteredEvents.add(jsonObject.getInt("event_id"));
            arrayList_all_userRegistrationIds.add(jsonObject.getInt("id"));
        }
    }

    public void onItemClick(int mPosition){
        // mPosition indexes the currently displayed, possibly filtered rows, not the server order.
        // For example, with a chapter filter active, position 0 is the first session of that
        // chapter.
        ListModel1 listModel = CustomListViewValuesArr.get(mPosition);
        // The tapped session's id is stored in MainActivity's static field before the detail
        // screen starts.
        MainActivity.eventId = listModel.getSessionId();
        Intent intent = new Intent(UpcomingActivity.this, FullEventDescriptionActivity.class);
        if (arrayList_all_userRegisteredEvents.contains(MainActivity.eventId)){
            // indexOf finds the first match. With events [12, 40] and registration ids [301, 355],
            // tapping session 40 gives position 1 and sends "355" as RSVP_eventCounter.
            int position = arrayList_all_userRegisteredEvents.indexOf(MainActivity.eventId);
            intent.putExtra("RSVP_status",true);
            // Both extras are sent as Strings, so the receiving screen must read them with
            // getStringExtra.
            intent.putExtra("registeredCount","" + listModel.getRegistrationCount());
            intent.putExtra("RSVP_eventCounter",String.valueOf(arrayList_all_userRegistrationIds.get(position)));
            // After a registered session is opened, both lists stay empty until the next
            // registrations fetch, which runs in onStart.
            arrayList_all_userRegistrationIds.clear();
            arrayList_all_userRegisteredEvents.clear();
        }
        else {
            // Not registered: RSVP_eventCounter is not sent in this case.
            intent.putExtra("registeredCount","" + listModel.getRegistrationCount());
            intent.putExtra("RSVP_status",false);
        }
        startActivity(intent);
    }

    public void checkPermissions(){
        // Requests are triggered if any of the four permissions is missing. All four are asked for
        // in one request with code 1, so that onRequestPermissionsResult handles them in one case.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) 
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) 
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR},1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:{
                // The arrays can be empty if the request is interrupted, so no toast appears then.
                // Otherwise there is one toast per denied permission, up to four in a row.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(UpcomingActivity.this,"Please Enable Storage Permission from Settings. \nPermission Required for Notification & Calender Reminder",Toast.LENGTH_LONG).show();
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            }

            default:{
                // Request codes other than 1 are not handled here.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
