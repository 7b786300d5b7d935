/*
 * Shows a beacon information screen with a title, text, the beacon_on image and an OK button.
 * Pressing OK records in BeaconsManager that the screen has been shown and closes the activity,
 * which is the only way to leave it because back presses are ignored.
 */
package com.meldavo.beacons;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * Beacons info screen. It is similar to settings page but with ok button instead
 * of flipping switch
 */
public class BeaconsStartScreenActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacons_start_screen);

        //Set content colors
        TextView beaconTitle = (TextView) findViewById(R.id.beaconsTitle);
        beaconTitle.setTextColor(Color.parseColor("#248CFF"));
        beaconTitle.setText(LocalizationManager.getString("ibeacons_info_screen_title"));

        TextView beaconContent = (TextView) findViewById(R.id.beaconContent);
        beaconContent.setTextColor(Color.parseColor("#999999"));
        beaconContent.setText(LocalizationManager.getString("ibeacons_info_screen_text"));

        ImageView beaconImage = (ImageView) findViewById(R.id.beaconImage);
        // The image is always the on state here, because this screen has no switch to reflect.
        beaconImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.beacon_on));


        Button acceptBeacons = (Button) findViewById(R.id.accept_activate_beacons);
        acceptBeacons.setOnClickListener(this);
        acceptBeacons.setText(LocalizationManager.getString("ok"));
        acceptBeacons.setTextColor(Color.parseColor("#ffffff"));
        acceptBeacons.setBackgroundColor(Color.parseColor("#248CFF"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The flag goes to the event shared preferences and is read back by
        // isBeaconStartScreenDisplayed, which returns false until this has run.
        BeaconsManager.getInstance(getApplicationContext()).setBeaconStartScreenDisplayed(true);
        finish();
    }

    //The screen can only be left with the ok button, so back press is ignored
    @Override
    public void onBackPressed() {
    }
}
