/*
 * Shows the home layout and, when its play button is tapped, starts the game screen; it keeps no
 * state of its own.
 */
package com.zenrorix.geniecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity.this is needed because a bare this here is the anonymous listener,
                // which is not a Context.
                startActivity(new Intent(HomeActivity.this, GameActivity.class));
            }
        });
    }
}
