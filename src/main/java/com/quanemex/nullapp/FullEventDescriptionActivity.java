package com.quanemex.nullapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullEventDescriptionActivity extends AppCompatActivity {

    int id, max_registration, chapter_id, event_type_id, venue_id;
    String calendar_eventId, created_at, description, name, notification_state, registration_end_time, registration_instructions,
            registration_start_time, slug, start_time, end_time, updated_at;
    boolean accepting_registration, can_show_on_archive, can_show_on_homepage, ispublic, ready_for_announcement, ready_for_notification,
            ready_for_reminders, sessionAlive;
    boolean bool_RSVPFlag_button;
    SharedPreferences sharedpreferences;

    TextView lbl_name,lbl_date,lbl_time,lbl_description,lbl_slug,lbl_registrationOpen,lbl_registrationEndDate, lbl_inviteOnly ;
    WebView webViewDescription;
    Button btn_RSVP, btn_CancelRSVP;
    String eventRegistrationId,registrationCount;
    int reminderTime_preferenceValue;
    String isVisibleStatus,gov_id_number,gov_id_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_event_description);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);     // ENABLING THE BACK BUTTON ARROW


        lbl_name = (TextView)findViewById(R.id.fulleventDescription_lbl_name);
        lbl_date = (TextView)findViewById(R.id.fulleventDescription_lbl_date);
        lbl_time = (TextView)findViewById(R.id.fulleventDescription_lbl_time);
        lbl_description = (TextView)findViewById(R.id.fulleventDescription_lbl_description);
        lbl_slug = (TextView)findViewById(R.id.fulleventDescription_lbl_slug);
        lbl_registrationOpen = (TextView)findViewById(R.id.fulleventDescription_lbl_registrationOpen);
        lbl_registrationEndDate = (TextView)findViewById(R.id.fulleventDescription_lbl_registrationEndDate);
        lbl_inviteOnly = (TextView)findViewById(R.id.fulleventDescription_lbl_inviteOnly);
        btn_RSVP = (Button) findViewById(R.id.fulleventDescription_btn_RSVP);
        btn_CancelRSVP = (Button) findViewById(R.id.fulleventDescription_btn_CancelRSVP);
        webViewDescription = (WebView) findViewById(R.id.fulleventDescription_webView_description);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Fabrica.otf");
        lbl_description.setTypeface(typeFace);
        lbl_slug.setTypeface(typeFace);
        lbl_registrationOpen.setTypeface(typeFace);
        lbl_registrationEndDate.setTypeface(typeFace);

        // Both buttons stay hidden until parseJSON() knows whether registration is open.
        btn_RSVP.setVisibility(View.GONE);
        btn_CancelRSVP.setVisibility(View.GONE);


        // loading the user preferences
        sharedpreferences = getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);

        // retrieving the is RSVP Status from intent
        // retrieving the registration id from the intent
        Intent intent_sentby = getIntent();
        // The default is true, so an intent without "RSVP_status" treats the user as registered
        // and shows Cancel RSVP if registration is open.
        bool_RSVPFlag_button = intent_sentby.getBooleanExtra("RSVP_status",true);
        // The registration id goes into the cancel URL until a successful RSVP replaces it.
        eventRegistrationId = intent_sentby.getStringExtra("RSVP_eventCounter");
        registrationCount = intent_sentby.getStringExtra("registeredCount");

        // checking internet, if available, > fetching event details, else ask to check internet
        if (checkInternet()){
            fetchEventDetails();
        } else {
            Toast.makeText(FullEventDescriptionActivity.this,"Please Connect to Internet",Toast.LENGTH_LONG).show();
            FullEventDescriptionActivity.this.finish();
        }

    }

    // the session check and the reminder preference are refreshed on every start
    @Override
    protected void onStart() {
        super.onStart();
        // This check runs on every start, so returning from login or settings refreshes
        // sessionAlive and the button labels.
        validate_accessToken();

        // retrieving the reminderTime Preference Value
        reminderTime_preferenceValue = sharedpreferences.getInt(MainActivity.ReminderTime,30);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // ACTION WHEN BACK BUTTON (android.R.id.home) IS PRESSED
            case android.R.id.home:
                FullEventDescriptionActivity.this.finish();
                return true;

            // ACTION WHEN SETTINGS BUTTON (R.id.menu_settings) IS PRESSED
            case R.id.menu_settings:
                startActivity(new Intent(FullEventDescriptionActivity.this,SettingsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // check internet
    public boolean checkInternet(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if ((ni != null) && (ni.isConnectedOrConnecting())){
            return true;
        } else {
            return false;
        }
    }


    // checking if the access token is still valid; the token is sent in the headers
    public void validate_accessToken(){
        String urlString = MainActivity.DOMAIN + "/api/is_authenticated";   // DOMAIN is from MainActivity


        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // session is alive
                sessionAlive = true;
                // Only the labels change here; whether each button is visible is decided in
                // parseJSON() and by the RSVP responses.
                btn_CancelRSVP.setText("Cancel RSVP");
                btn_RSVP.setText("RSVP");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sessionAlive = false;
                btn_CancelRSVP.setText("Login First");
                btn_RSVP.setText("Login First");

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<String, String>();
                header.put("X-Access-Token", MainActivity.access_token_value);
                return header;
            }
        };

        // Getting the shared RequestQueue
        RequestQueue requestQueue = MainActivity.requestQueue(getApplicationContext());
        // Adding the stringRequest Class object to the requestQueue
        requestQueue.add(stringRequest);

    }


    // function to fetchEventDetails json values from END POINT - Parameters - Event ID
    public void fetchEventDetails(){
        // retrieving the event identified by ID - /events/:eventId.json
        MainActivity.URL_EventDetails = MainActivity.DOMAIN + "/events/" + MainActivity.eventId + ".json";
        try {
            StringRequest stringRequest = new StringRequest(MainActivity.URL_EventDetails,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                parseJSON(response);
                            } catch (JSONException e) {
                                Toast.makeText(FullEventDescriptionActivity.this,"JSON Parsing error \n\n" + e.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(FullEventDescriptionActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                        }
                    });

            RequestQueue requestQueue = MainActivity.requestQueue(this);
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
        }
    }


    // reading the event details JSON and updating the UI
    public void parseJSON(String jsonresponse_output) throws JSONException {

        JSONObject fetchedEventDetails = new JSONObject(jsonresponse_output);

        // setting the id, chapter_id etc, which will be used in RSVP process in various methods
        chapter_id = fetchedEventDetails.getInt("chapter_id");
        event_type_id = fetchedEventDetails.getInt("event_type_id");
        id = fetchedEventDetails.getInt("id");
        max_registration = fetchedEventDetails.getInt("max_registration");

        venue_id = fetchedEventDetails.getInt("venue_id");
        calendar_eventId = fetchedEventDetails.getString("calendar_event_id");
        created_at = fetchedEventDetails.getString("created_at");
        description = fetchedEventDetails.getString("description");
        name = fetchedEventDetails.getString("name");
        notification_state = fetchedEventDetails.getString("notification_state");
        registration_end_time = fetchedEventDetails.getString("registration_end_time");
        registration_instructions = fetchedEventDetails.getString("registration_instructions");
        registration_start_time = fetchedEventDetails.getString("registration_start_time");
        slug = fetchedEventDetails.getString("slug");
        start_time = fetchedEventDetails.getString("start_time");
        end_time = fetchedEventDetails.getString("end_time");
        updated_at = fetchedEventDetails.getString("updated_at");
        accepting_registration = fetchedEventDetails.getBoolean("accepting_registration");
        can_show_on_archive = fetchedEventDetails.getBoolean("can_show_on_archive");
        can_show_on_homepage = fetchedEventDetails.getBoolean("can_show_on_homepage");
        ispublic = fetchedEventDetails.getBoolean("public");
        ready_for_announcement = fetchedEventDetails.getBoolean("ready_for_announcement");
        ready_for_notification = fetchedEventDetails.getBoolean("ready_for_notifications");
        ready_for_reminders = fetchedEventDetails.getBoolean("ready_for_reminders");
        // reading only "invitation required" from event_type sub object
        JSONObject jsonObject_event_type = fetchedEventDetails.getJSONObject("event_type");
        if(jsonObject_event_type.getBoolean("invitation_required")){
            // registrationCount comes from the intent extras. If it is missing, the label shows
            // the text "null".
            lbl_inviteOnly.setText("Reg. Count: "+registrationCount+"/"+max_registration+"\nInvite Only via RSVP");      // added Counting to this Field
        } else {
            lbl_inviteOnly.setText("Open to Everybody");
        }



        JSONArray jsonArray_event_sessions = fetchedEventDetails.getJSONArray("event_sessions");
        // looping through each session object for adding the values to description
        for (int i=0;i<jsonArray_event_sessions.length();i++){
            // retrieve each entry
            JSONObject jsonObject_sessionindividual = jsonArray_event_sessions.getJSONObject(i);
            // Each session adds its name, then its details, to the same description string that is
            // shown in lbl_description and also sent to the calendar.
            description = description + "\n\n\n -x-x- " + jsonObject_sessionindividual.getString("name") + " -x-x-";        // to add the Session name
            // reading description,presentation_url,session_type,start_time,end_time,video_url from event_session
            // and the speaker - user - name

            String event_sessions_description = jsonObject_sessionindividual.getString("description");
            event_sessions_description = "\nAbstract: " + event_sessions_description;

            String presentation_url = jsonObject_sessionindividual.getString("presentation_url");
            String session_type = jsonObject_sessionindividual.getString("session_type");
            String event_sessions_start_time = jsonObject_sessionindividual.getString("start_time");
            String event_sessions_end_time = jsonObject_sessionindividual.getString("end_time");
            String video_url = jsonObject_sessionindividual.getString("video_url");
            JSONObject sessionUserjsonObject = jsonObject_sessionindividual.getJSONObject("user");
            String speakerName = sessionUserjsonObject.getString("name");



            // condition to add the session abstract
            if (event_sessions_description.length() > 1 || !event_sessions_description.isEmpty()) {
                description  = description + "\n" + event_sessions_description;
            }

            // condition to add the presentation
            if (presentation_url.length() > 1 || !presentation_url.isEmpty()) {
                description  = description + "\nPresentation URL: " + presentation_url;
            }


            // condition to add the session_type
            if (session_type.length() > 1 || !session_type.isEmpty()) {
                description  = description + "\nSession Type: " + session_type;
            }

            // condition to add the start_time
            if (event_sessions_start_time.length() > 1 || !event_sessions_start_time.isEmpty()) {
                // trying to format the date
                try {
                    // "HH" reads and shows the hour on the 24-hour clock, so 14:05 stays 14:05.
                    SimpleDateFormat date_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date_dateValue = date_SDF.parse(event_sessions_start_time);
                    event_sessions_start_time = (String) DateFormat.format("HH:mm",date_dateValue);
                    description  = description + "\nStart Time: " + event_sessions_start_time;
                } catch (ParseException e) {
                    e.printStackTrace();
                    description  = description + "\nStart Time: " + event_sessions_start_time;
                }
            }


            // condition to add the end_time
            if (event_sessions_end_time.length() > 1 || !event_sessions_end_time.isEmpty()) {
                // trying to format the date
                try {
                    SimpleDateFormat date_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date_dateValue = date_SDF.parse(event_sessions_end_time);
                    event_sessions_end_time = (String) DateFormat.format("HH:mm",date_dateValue);
                    description  = description + "\nEnd Time: " + event_sessions_end_time;
                } catch (ParseException e) {
                    e.printStackTrace();
                    description  = description + "\nEnd Time: " + event_sessions_end_time;
                }
            }

            // condition to add the video_url
            if (video_url.length() > 1 || !video_url.isEmpty()) {
                description  = description + "\nVideo URL: " + video_url;
            }

            // condition to add the speakerName, skipping placeholder speakers
            if (speakerName.length() > 1 && !speakerName.toLowerCase().contains("place holder")  && !speakerName.isEmpty()) {
                description  = description + "\nSpeaker: " + speakerName;
            }
        }


        // accepting_registration true > bool_RSVPFlag_button true - Cancel RSVP Visible, Invisible RSVP
        // accepting_registration true > bool_RSVPFlag_button false - Cancel RSVP Invisible, Visible RSVP
        // else - Both Buttons Invisible

        if (accepting_registration && !bool_RSVPFlag_button){
            // interested to register
            btn_RSVP.setVisibility(View.VISIBLE);
            btn_CancelRSVP.setVisibility(View.GONE);
        } else if (accepting_registration && bool_RSVPFlag_button) {
            // already registered, offering cancellation
            btn_RSVP.setVisibility(View.GONE);
            btn_CancelRSVP.setVisibility(View.VISIBLE);
        } else {
            btn_RSVP.setVisibility(View.GONE);
            btn_CancelRSVP.setVisibility(View.GONE);
            Toast.makeText(FullEventDescriptionActivity.this,"Registration Not Open",Toast.LENGTH_LONG).show();
        }


        // updating the UI TextView's  with the required information
        lbl_name.setText(name);

        // formatting existing start & end times for display only
        try {
            SimpleDateFormat date_SDF1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date_dateValue1 = date_SDF1.parse(start_time);
            Date date_dateValue2 = date_SDF1.parse(end_time);

            lbl_time.setText("Time: "+DateFormat.format("HH:mm",date_dateValue1)+" to "
                    +DateFormat.format("HH:mm",date_dateValue2));
        } catch (Exception e) {
            lbl_time.setText("Time: "+start_time+" to "+end_time);
        }


        lbl_description.setText(description);

    }




    // function to go to RSVP Activity
    public void addEvent(View view) throws ParseException {

        // If the session is not alive, this screen closes and the login screen opens instead of
        // the RSVP form.
        if (sessionAlive) {
            // calling the activity to user input / RSVP
            Intent intent = new Intent(FullEventDescriptionActivity.this,RSVPUserInputActivity.class);
            startActivityForResult(intent,1);
        } else {
            // calling the activity to login
            startActivity(new Intent(FullEventDescriptionActivity.this,LoginActivity.class));
            FullEventDescriptionActivity.this.finish();
            Toast.makeText(FullEventDescriptionActivity.this,"Please Login",Toast.LENGTH_LONG).show();
        }




    }

    // function to retrieve the gov_id_type and gov_id_number & isVisible after the user RSVP's and assign the values to global variables
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is 1, so this branch runs only when the input screen returns a result
        // code of 1; RESULT_OK is -1 and RESULT_CANCELED is 0, so neither of those standard codes
        // reaches onlineRSVP().
        if (requestCode == resultCode){
            // sending the HTTP post request to register the user to the event
            gov_id_type = data.getStringExtra("gov_id_type");
            gov_id_number = data.getStringExtra("gov_id_number");
            isVisibleStatus = data.getStringExtra("isVisible");
            onlineRSVP();
        } else {
            Toast.makeText(FullEventDescriptionActivity.this,"Please Enter Details for RSVP",Toast.LENGTH_SHORT).show();
        }
    }


    // function to online register by entering text
    public void onlineRSVP(){

        // block to pass the gov_id and gov_id_type
        JSONObject jsonObject_subRequest = new JSONObject();
        try {
            jsonObject_subRequest.put("visible",isVisibleStatus);
            jsonObject_subRequest.put("gov_id_type",gov_id_type);
            jsonObject_subRequest.put("gov_id_number",gov_id_number);
        } catch (JSONException e) {
        }

        JSONObject jsonObject_request = new JSONObject();
        try {
            jsonObject_request.put("event_registration",jsonObject_subRequest);
        } catch (JSONException e) {
        }


        // The registration is posted under the numeric id read in parseJSON(), so this needs the
        // event details to have loaded first.
        MainActivity.URL_RSVP = MainActivity.DOMAIN + "/events/"+ id +"/event_registrations";


        // Creating newJSON request to RSVP
        JsonObjectRequest newJSONRequest = new JsonObjectRequest(Request.Method.POST, MainActivity.URL_RSVP, jsonObject_request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // getting the "id" value of present userEvent in the output response
                    eventRegistrationId = response.getString("id");

                    // as user is registered, switching to the cancel button
                    if (Integer.parseInt(eventRegistrationId) > 0){
                        btn_RSVP.setVisibility(View.GONE);
                        btn_CancelRSVP.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),"Registered Successfully", Toast.LENGTH_LONG).show();

                        // sending the user to register to calendar based on reminderTime
                        try {
                            // adding to calendar only if reminder time is greater than 0 mins
                            if (reminderTime_preferenceValue > 0){
                                register_to_calendar();
                            }
                        } catch (ParseException e) {
                            Toast.makeText(getApplicationContext(),"JSON Parsing error \n\n" + response.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"JSON Parsing error \n\n" + response.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"RSVP Failure", Toast.LENGTH_LONG).show();
                btn_RSVP.setVisibility(View.VISIBLE);
                btn_CancelRSVP.setVisibility(View.GONE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<String, String>();
                header.put("Content-Type","application/json");
                header.put("Accept", "application/json");

                // passing the access token in the headers
                header.put("X-Access-Token", MainActivity.access_token_value);
                return header;
            }
        };


        // Getting the shared RequestQueue
        RequestQueue requestQueue = MainActivity.requestQueue(getApplicationContext());
        // Adding the request object to the requestQueue
        requestQueue.add(newJSONRequest);

    }

    public void register_to_calendar() throws ParseException {

        Calendar beginTime, endTime;

        String title = name;
        // The location is the numeric sum of venue_id and chapter_id, for example 4 + 7 gives 11;
        // it is not a place name.
        int location = venue_id + chapter_id;

        String start_dateTime = start_time;
        String end_dateTime = end_time;

        beginTime = Calendar.getInstance();
        endTime = Calendar.getInstance();

        // This pattern stops at minutes, unlike the "yyyy-MM-dd'T'HH:mm:ss" pattern used
        // elsewhere, and parse() ignores any trailing seconds. "HH" is the 0 to 23 hour field, so
        // "2024-05-01T12:30" stays 12:30 and "T00:15" is hour 0 of the morning.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Date dateResult1 = format.parse(start_dateTime);
        beginTime.setTime(dateResult1);

        Date dateResult2 = format.parse(end_dateTime);
        endTime.setTime(dateResult2);


        // on Ice Cream Sandwich and above the CalendarContract insert intent is used, below that the legacy edit intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

            // "minutes" is a plain extra, not a CalendarContract constant; the calendar app may or
            // may not read it.
            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra("minutes", reminderTime_preferenceValue)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            startActivity(intent);
        } else {

            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", beginTime.getTimeInMillis());
                intent.putExtra("allDay", false);
                intent.putExtra("reminder", reminderTime_preferenceValue);
                intent.putExtra("endTime", endTime.getTimeInMillis());
                intent.putExtra("title", title);

                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                startActivity(intent);
            } catch (Exception e) {
            }
        }



    }

    // cancel RSVP function
    public void cancelRSVP(View view) {

        // only a logged in user can cancel the registration
        if (sessionAlive) {
            // The last path segment is eventRegistrationId, which is either the value passed
            // in the intent or the id from the latest RSVP response.
            MainActivity.URL_CancelRSVP = MainActivity.DOMAIN + "/events/" + id + "/event_registrations/" + eventRegistrationId;


            StringRequest stringRequest = new StringRequest(Request.Method.DELETE, MainActivity.URL_CancelRSVP, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(getApplicationContext(), "RSVP Cancelled Successfully", Toast.LENGTH_LONG).show();
                    btn_RSVP.setVisibility(View.VISIBLE);
                    btn_CancelRSVP.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    // On failure the registration is assumed to be still in place, so Cancel RSVP
                    // stays visible.
                    btn_RSVP.setVisibility(View.GONE);
                    btn_CancelRSVP.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("Content-Type","application/json");
                    header.put("Accept", "application/json");

                    // passing the access token in the headers
                    header.put("X-Access-Token", MainActivity.access_token_value);
                    return header;
                }
            };


            // Getting the shared RequestQueue
            RequestQueue requestQueue = MainActivity.requestQueue(getApplicationContext());
            // Adding the stringRequest Class object to the requestQueue
            requestQueue.add(stringRequest);

        } else {
            // starting the activity
            Intent intent = new Intent(FullEventDescriptionActivity.this, LoginActivity.class);
            startActivity(intent);
            FullEventDescriptionActivity.this.finish();

            Toast.makeText(FullEventDescriptionActivity.this,"Please Login",Toast.LENGTH_LONG).show();
        }
    }



}
