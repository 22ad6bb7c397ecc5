/*
 * Start screen that routes its login and register buttons through one shared click listener, and
 * schedules the midnight reset alarm each time it is created.
 */
package com.zenrorix.geniecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        // arm the daily reset for the coming midnight
        OneTimeAlarmReceiver.setAlarm(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two buttons get this listener, so any id other than btn_login can only be
        // btn_register and opens Register.
        startActivity(new Intent(this, v.getId() == R.id.btn_login ? Login.class : Register.class));
    }
}
