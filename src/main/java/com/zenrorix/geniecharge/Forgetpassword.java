/*
 * Lets a user who cannot log in regain access by sending their mobile number and security answer
 * to the server. If the default preferences already hold "phonenumbershared", the screen is
 * skipped and HomeActivity opens at once. Otherwise the form is shown, and a tap on the confirm
 * button starts the ForgetUser background task. That task posts both values and reads the integer
 * "success" from the reply. On 1 it stores the number under the same key, which makes later
 * launches skip this screen too.
 */
package com.zenrorix.geniecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.geniecharge.support.ConnectiveCheckingActivity;
import com.zenrorix.geniecharge.support.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgetpassword extends Activity implements View.OnClickListener {

    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private static String url_Forget_User = "https://www.appserver.example/app/forget.php";
    private static final String TAG_SUCCESS = "success";
    /**
     * The field texts are copied here on each click so the background task reads these strings
     * instead of touching the views from its worker thread.
     */
    String mno, sa;
    EditText MN, secans;
    private SharedPreferences shrdpref;
    Button loginfp;
    TextView Invalidsecans;
    ConnectiveCheckingActivity connection;
    Intent home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        shrdpref = PreferenceManager.getDefaultSharedPreferences(this);
        home = new Intent(this, HomeActivity.class);

        // A stored number means the user is already past login or recovery, so the activity
        // forwards to home and finishes without inflating its layout.
        if (shrdpref.getString("phonenumbershared", null) != null) {
            connection = new ConnectiveCheckingActivity(this);
            startActivity(home);
            finish();
        } else {
            setContentView(R.layout.forgetpassword);
            connection = new ConnectiveCheckingActivity(this);

            secans = (EditText) findViewById(R.id.SECANS);
            Invalidsecans = (TextView) findViewById(R.id.invalidsecans);
            MN = (EditText) findViewById(R.id.mobilenumber_forget);
            MN.setHintTextColor(Color.GRAY);
            // Prefills the number the caller passed under "Mobi"; when the extra is absent the
            // field starts empty.
            MN.setText(getIntent().getStringExtra("Mobi"));
            loginfp = (Button) findViewById(R.id.confirm);
            loginfp.setOnClickListener(this);

            TextView txt_header = (TextView) findViewById(R.id.tv_title);
            txt_header.setText("ForgetPassword");
        }
    }

    @Override
    public void onClick(View v) {

        mno = MN.getText().toString();
        sa = secans.getText().toString();

        // Both fields must be non-empty before connectivity is even checked; for example, a number
        // with a blank answer only shows the toast.
        if (!mno.equals("") && !sa.equals("")) {
            if (connection.connection()) {
                new ForgetUser().execute();
            } else {
                connection.showalert();
            }
        } else {
            Toast.makeText(this, "Enter all the fields", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent go_to_login = new Intent(this, Login.class);
        // CLEAR_TOP closes any activities above an existing Login in this task, so going back from
        // here does not pile up screens.
        go_to_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(go_to_login);
        finish();
    }

    class ForgetUser extends AsyncTask<String, String, String> {

        /**
         * Carries the server result from doInBackground to onPostExecute; AsyncTask makes the
         * value written on the worker thread visible on the UI thread.
         */
        int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Forgetpassword.this);
            pDialog.setMessage("Registering your details");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<>();


            params.add(new BasicNameValuePair("PHONENUMBER", mno));
            params.add(new BasicNameValuePair("SECURITYANSWER", sa));

            JSONObject json = jsonParser.makeHttpRequest(url_Forget_User, "POST", params);

            try {
                success = json.getInt(TAG_SUCCESS);
                Log.i("Success", String.valueOf(success));

            } catch (JSONException e) {
                e.printStackTrace();
                // -1 marks an unparseable reply so onPostExecute shows the server-error toast; 0
                // is kept for a wrong answer.
                success = -1;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (success == 1) {
                Log.i("Success", String.valueOf(success) + "Correct Answer");
            /* Correct answer: store the phone number in the preferences and take the user to the home screen */
                SharedPreferences.Editor editshared = shrdpref.edit();
                // This is the key onCreate checks, so once it is saved every later launch of this
                // screen goes straight to home.
                editshared.putString("phonenumbershared", MN.getText().toString());
                // commit writes synchronously, so the key is already saved when HomeActivity
                // starts.
                editshared.commit();
                startActivity(home);
                finish();

            } else if (success == 0) {
            /* Wrong security answer */
                Invalidsecans.setText("Wrong Answer");
                Log.i("Success", String.valueOf(success));

            } else {
                Toast.makeText(Forgetpassword.this, "Server error, please try again", Toast.LENGTH_SHORT).show();
            }
            // Runs for all three outcomes, so the progress dialog never stays up after the request
            // finishes.
            pDialog.dismiss();

        }
    }
}
