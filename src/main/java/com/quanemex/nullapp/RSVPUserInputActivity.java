/*
 * Collects a government ID type, an ID number and a visibility choice, returns them to the calling
 * activity as string extras, and closes.
 */
package com.quanemex.nullapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

public class RSVPUserInputActivity extends Activity {

    String RSVP_govIDType = "";
    String RSVP_govIDNumber = "";
    String RSVP_isVisible = "";
    EditText txtGovIdType;
    EditText txtGovIdNumber;
    ToggleButton toggleButtonVisibleStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsvpuser_input);

        txtGovIdType = (EditText) findViewById(R.id.txt_RSVPUserInput_GovIdType);
        txtGovIdNumber = (EditText) findViewById(R.id.txt_RSVPUserInput_GovIdValue);
        toggleButtonVisibleStatus = (ToggleButton) findViewById(R.id.toggle_RSVPUserInput_Visible);
    }

    /**
     * Visibility is sent as the text "true" or "false"; the two fields are passed as typed,
     * including when they are empty.
     */
    public void submit(View view)
    {
        if(toggleButtonVisibleStatus.isChecked())   RSVP_isVisible = "true";
        else    RSVP_isVisible = "false";

        RSVP_govIDType = txtGovIdType.getText().toString();
        RSVP_govIDNumber = txtGovIdNumber.getText().toString();

        Intent returnIntent=new Intent();
        returnIntent.putExtra("gov_id_type",RSVP_govIDType);
        returnIntent.putExtra("gov_id_number",RSVP_govIDNumber);
        returnIntent.putExtra("isVisible",RSVP_isVisible);
        // The result code is 1, not RESULT_OK, so the caller has to compare against 1.
        setResult(1, returnIntent);
        finish();
    }
}
