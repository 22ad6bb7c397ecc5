/*
 * Signs a user in by phone number and password, or goes straight to HomeActivity when a phone
 * number is already stored in the default shared preferences. onCreate either redirects or builds
 * the form. onClick checks that both fields are filled and that connection() reports true, then
 * starts LoginUser. LoginUser shows a progress dialog, posts both values to the login endpoint off
 * the UI thread and reads the integer "success" from the JSON reply. On 1 it stores the
 * credentials and opens HomeActivity, on 0 it shows the invalid-password message, and on anything
 * else it shows a server-error toast.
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

public class Login extends Activity implements View.OnClickListener {
	EditText mobilenumber, password;
	/**
	 * phonenumber and userpassword are captured in onClick and then read by
	 * LoginUser.doInBackground on the background thread.
	 */
	String phonenumber, userpassword, pwd;

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	Button forgetpwd;
	Button login;
	private SharedPreferences shrdpref;

	ConnectiveCheckingActivity connection;

	// login endpoint
	private static String url_Login_User = "https://www.appvendor.example/service/login.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	TextView Invalidpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so it sits above both branches.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		shrdpref = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored phone number counts as being logged in; this key is written after a successful
		// login here and after registration in Register.
		if (shrdpref.getString("phonenumbershared", null) != null) {
			Intent home = new Intent(this, HomeActivity.class);
			startActivity(home);
			// Finishing keeps Login off the back stack, so Back from HomeActivity does not return
			// to the form.
			finish();
		} else {
			setContentView(R.layout.login);

			mobilenumber = (EditText) findViewById(R.id.mobilenumber_login);
			mobilenumber.setHintTextColor(Color.GRAY);
			password = (EditText) findViewById(R.id.password_in_login);
			password.setHintTextColor(Color.GRAY);

			login = (Button) findViewById(R.id.Loginbtn);
			connection = new ConnectiveCheckingActivity(this);
			Invalidpwd = (TextView) findViewById(R.id.Invalidpwdd);

			forgetpwd = (Button) findViewById(R.id.forgetpassword);

			login.setOnClickListener(this);
			forgetpwd.setOnClickListener(this);

			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("Login");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Loginbtn:
			phonenumber = mobilenumber.getText().toString();
			userpassword = password.getText().toString();
			// Only emptiness is checked here; the number's format is left to the server.
			if (!phonenumber.equals("") && !userpassword.equals("")) {
				// When connection() is false, showalert() runs and no request is sent.
				if (connection.connection()) {
					new LoginUser().execute();
				} else {
					connection.showalert();
				}
			} else {
				Toast.makeText(this, "Enter all the fields", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.forgetpassword:
			// The current number text, possibly empty, is handed to Forgetpassword under the
			// "Mobi" extra, and Login finishes.
			String mob = mobilenumber.getText().toString();
			Intent it = new Intent(this, Forgetpassword.class);
			it.putExtra("Mobi", mob);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}

	class LoginUser extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work completes.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Logging in");
			pDialog.setIndeterminate(false);
			// A cancelable dialog can be dismissed with Back, but the task keeps running and
			// onPostExecute still acts on the result.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("PHONENUMBER", phonenumber));
			params.add(new BasicNameValuePair("PASSWORD", userpassword));

			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url_Login_User,
					"POST", params);

			// check for success tag
			try {
				success = json.getInt(TAG_SUCCESS);
				Log.i("Success", String.valueOf(success));

			} catch (JSONException e) {
				e.printStackTrace();
				// -1 stands for a reply with no integer "success", so onPostExecute takes the
				// server-error branch.
				success = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (success == 1) {
				SharedPreferences.Editor editshared = shrdpref.edit();
				// The stored values are read again from the fields at completion time, not taken
				// from the strings that were sent.
				editshared.putString("phonenumbershared",
						mobilenumber.getText().toString());
				editshared.putString("passwordshared", password.getText()
						.toString());
				editshared.commit();
				Log.i("Success", String.valueOf(success)
						+ "LOGINED SUCCESSFULLY");
				Login.this.finish();
				Intent i = new Intent(Login.this, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and removes
				// any activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (success == 0) {

				Invalidpwd.setText("Invalid Password");
				Invalidpwd.setVisibility(View.VISIBLE);
				Toast.makeText(Login.this,
						"Phonenumber or Password are incorrect!",
						Toast.LENGTH_SHORT).show();

				Log.i("Success", String.valueOf(success));
			} else {
				Toast.makeText(Login.this, "Server error, please try again",
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after every branch, including the error ones.
			pDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns to MainActivity and finishes this screen instead of popping to the
		// previous one.
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

}
