/*
 * Collects a mobile number, name, email, password, security answer and network provider and
 * registers them with the register endpoint, or goes to HomeActivity when a phone number is
 * already stored. Text watchers flag a bad phone number or email while the user types, and the
 * email watcher keeps a valid address in valid_email. onClick requires every field to be filled, a
 * connection, a 10-character number and a non-null valid_email, then shows a consent dialog.
 * Submit starts RegisterUser, which posts the fields in the background and branches on the reply's
 * "success". On 1 it stores the credentials and opens HomeActivity, and on 2 it marks the user as
 * already registered.
 */
package com.zenrorix.geniecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.geniecharge.support.ConnectiveCheckingActivity;
import com.zenrorix.geniecharge.support.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {
	EditText mobilenumber, name, emailid, passwordd, securityanswer,operator;
	/**
	 * These are snapshotted in onClick for RegisterUser; valid_email is set only by Is_Valid_Email
	 * and serves onClick as the email-is-valid flag.
	 */
	String securityans, phonenumber, username, userpassword, useremailid, valid_email;
	TextView securityquestion, Alreadyreg;
	Button Registerbtn;
	ConnectiveCheckingActivity connection;

	JSONParser jsonParser = new JSONParser();
	private SharedPreferences shrdpref;
	private ProgressDialog pDialog;
	/**
	 * Kept on the activity: written by RegisterUser.doInBackground and read in its onPostExecute.
	 */
	int success;

	private static String url_Register_User = "https://www.appvendor.example/service/register.php";
	
	private static final String TAG_SUCCESS = "success";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    shrdpref= PreferenceManager.getDefaultSharedPreferences(this);
		// This is the same stored-login check as in Login, so a registered user never sees this
		// form again.
		if(shrdpref.getString("phonenumbershared", null)!=null)
		{
			Intent home=new Intent(this,HomeActivity.class);
			startActivity(home);
			finish();
		}
		else{
		setContentView(R.layout.register);
		
		mobilenumber = (EditText) findViewById(R.id.mobilenumber);
		mobilenumber.setHintTextColor(Color.GRAY);
		name = (EditText) findViewById(R.id.Name);
		name.setHintTextColor(Color.GRAY);
		emailid = (EditText) findViewById(R.id.emailid);
		emailid.setHintTextColor(Color.GRAY);
		passwordd = (EditText) findViewById(R.id.password);
		passwordd.setHintTextColor(Color.GRAY);
		Registerbtn = (Button) findViewById(R.id.register);
		
		securityquestion = (TextView) findViewById(R.id.SECURITYQUESTION);
		securityanswer = (EditText) findViewById(R.id.SECURITYANSWER);
		securityanswer.setHintTextColor(Color.GRAY);
		Alreadyreg= (TextView) findViewById(R.id.Alreadyregister);
		connection=new ConnectiveCheckingActivity(this);
		Registerbtn.setOnClickListener(this);
		
	    TextView tv_title=(TextView)findViewById(R.id.tv_title);
			tv_title.setText("Register");
		
		emailid.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Runs after every edit, so valid_email always follows the latest text; an empty
				 // field fails the pattern and sets it to null.
				 Is_Valid_Email(emailid);
				
			}
		});
		
		mobilenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is skipped so that clearing the number shows no error.
				if (s.length()>0) {
				   
					is_phone(mobilenumber);
				}
				
			}
		});
		// prefill the provider field with the network operator name
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		operator = (EditText) findViewById(R.id.provider);
		// The prefilled name stays editable; if it comes back empty, onClick refuses to proceed
		// until the user types a provider.
		operator.setText(manager.getNetworkOperatorName());
		// The selection index equals the text's length, which puts the cursor after the prefilled
		// name.
		operator.setSelection(manager.getNetworkOperatorName().length());
		}
	}

	public void is_phone(EditText et)
	{
	  String mob=et.getText().toString();

	  // With matches(), the whole string must be exactly ten digits: "9876543210" passes, while
	  // "+919876543210" or "98765 43210" fail.
	  Pattern ptrn = Pattern.compile("\\d{10}");

	  Matcher match = ptrn.matcher(mob);

	  // The error is only set, never cleared here; Android removes a setError message on the next
	  // text change, and this check then runs again.
	  if(!match.matches()) {
	    et.setError(Html.fromHtml("<font color=" + "'red'" + ">Invalid PhoneNumber</font>"));
	  }
	}

	private void Is_Valid_Email(EditText emailid) {
		if(emailid.getText().toString()==null)
		{
			emailid.setError(Html.fromHtml("<font color=" + "'red'" + ">Invalid Email Address</font>"));
			valid_email=null;
		}
		else if (isEmailValid(emailid.getText().toString())==false){
			 emailid.setError(Html.fromHtml("<font color=" + "'red'" + ">Invalid Email Address</font>"));
			 valid_email=null;
		}
		else
			valid_email=emailid.getText().toString();
	}

	private boolean isEmailValid(String email) {
		 return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	@Override
	public void onClick(View view) {
		phonenumber = mobilenumber.getText().toString();
		username = name.getText().toString();
		userpassword = passwordd.getText().toString();
		useremailid = emailid.getText().toString();
		securityans = securityanswer.getText().toString();

		
		// All six fields, provider included, must be non-empty before connectivity is checked.
		if (!phonenumber.equals("") && !username.equals("")
				&& !userpassword.equals("") && !useremailid.equals("")
				&& !securityans.equals("") && !operator.getText().toString().equals("")) {
			if (connection.connection()) {
				// Only the length is checked here; the digits-only rule lives in is_phone, which
				// just shows an error.
				if(phonenumber.length() == 10 && valid_email !=null)
				{
					alert();
				}
				else
				{
					Toast.makeText(this, "Phonenumber or Email-Id Invalid", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				connection.showalert();
			}

		} else {
			Toast.makeText(this, "Enter all the fields", Toast.LENGTH_SHORT)
					.show();
		}

	}

	

	/**
	 * Builds a consent dialog; only Submit sends the request. setCancelable(false) forces a choice
	 * between Submit and Cancel.
	 */
	public void alert() {
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		    dialog.setTitle("I Agree");
		    LinearLayout layout = new LinearLayout(this);
     	    layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
     	    layout.setOrientation(LinearLayout.VERTICAL);

     	    final TextView text = new TextView(this);
     	    text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
     	    text.setTextColor(Color.WHITE);
     	    text.setTextSize(18);
     	    // the trailing "Terms and Conditions" (20 chars) becomes a link
     	    SpannableString ss = new SpannableString("I understand that my number will not be used/shared with anyone for any purpose and i am willingly providing my details to this service provider.\n"+"Terms and Conditions");
     	    // Counting from the end keeps the link on the closing words whatever the consent
     	    // sentence says; only a change to the link text itself needs a new count.
     	    ss.setSpan(new URLSpan("http://app.appvendor.example"), ss.length()-20, ss.length(), 0);
     	    text.setText(ss);
     	   // LinkMovementMethod is what makes the URLSpan respond to taps; without it the link is
     	   // drawn but inert.
     	   text.setMovementMethod(LinkMovementMethod.getInstance());
     	    layout.addView(text);
     	    dialog.setView(layout);

		    dialog.setCancelable(false);
		    dialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            new RegisterUser().execute();
		        }
		    });
		    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel finishes the whole Register screen, discarding what was typed, rather
					// than going back to the form.
					finish();
				}
			});
		    dialog.create().show();
		
	}
	

	class RegisterUser extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Register.this);
			pDialog.setMessage("Registering your details");
			pDialog.setIndeterminate(false);
			// Unlike Login's dialog, this one cannot be dismissed, so the user waits for the
			// server's reply.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("PHONENUMBER", phonenumber));
			params.add(new BasicNameValuePair("NAME", username));
			params.add(new BasicNameValuePair("PASSWORD", userpassword));
			params.add(new BasicNameValuePair("EMAILID", useremailid));
			params.add(new BasicNameValuePair("SECURITYANSWER", securityans));
			// PROVIDER is read from the operator field at send time, not from a value captured in
			// onClick.
			params.add(new BasicNameValuePair("PROVIDER", operator.getText().toString()));

			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url_Register_User,
					"POST", params);

			// check for success tag
			try {
				success = json.getInt(TAG_SUCCESS);

			} catch (JSONException e) {
				e.printStackTrace();
				// -1 marks a reply without an integer "success" and leads to the server-error
				// toast.
				success = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (success == 1) {
				Log.i("Success", String.valueOf(success)
						+ "INSERTED SUCCESSFULLY");
				SharedPreferences.Editor editshared=shrdpref.edit();
				// These are the same keys Login writes, so the next launch of Login or Register
				// goes straight to HomeActivity.
				editshared.putString("phonenumbershared", mobilenumber.getText().toString());
				editshared.putString("passwordshared", passwordd.getText().toString());
				editshared.commit();
				Register.this.finish();
				startActivity(new Intent(Register.this,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} 
			else if(success == 2){
				// Code 2 reveals the already-registered label and leaves the form open for the
				// user.
				Alreadyreg.setVisibility(View.VISIBLE);
				Toast.makeText(Register.this, "Already Registered", Toast.LENGTH_SHORT).show();
				Log.i("Success", String.valueOf(success)
						+ "ALREADY REGISTERED");
			}
			else if(success== 0){
				// Code 0 is only logged; the user sees no message apart from the dialog closing.
				Log.i("Success", String.valueOf(success)
						+ "NOT REGISTERED");
			}
			else {
				Toast.makeText(Register.this, "Server error, please try again", Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after every branch.
			pDialog.dismiss();
		}

	}
	@Override
	public void onBackPressed() {
		// Back always returns to MainActivity, the same way as in Login.
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

}
