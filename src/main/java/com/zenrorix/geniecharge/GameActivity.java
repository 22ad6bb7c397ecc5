/*
 * Runs a timed tapping game in which each tap hides the tapped corner button and shows one other,
 * chosen by the parity of the tap count i. Every tap cancels the pending check and calls timer(),
 * which posts a new check one second later. When that check finds the round over, it hides all
 * buttons and shows an interstitial if online. It then calls add(), which saves a new best under
 * "count" and submits scores of 15 or more through InsertCandidate. add() also opens a score
 * dialog whose refresh button resets i for a new round, and whose home button leaves the game.
 */
package com.zenrorix.geniecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorix.geniecharge.support.ConnectiveCheckingActivity;
import com.zenrorix.geniecharge.support.JSONParser;
import com.zenrorix.geniecharge.support.LogUtils;
import com.zenrorix.geniecharge.support.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity{

    Button btn_top_left, btn_top_right, btn_bottom_left, btn_bottom_right;
    TextView txt_score ;
    ImageView img_ad;
    /**
     * Loaded in onCreate and reloaded after every show, so an ad can be ready at the next round
     * end.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest mAdRequest;
    Handler handle = new Handler();
    Runnable runnable;
    /**
     * Taps in the current round; it is both the score and the parity that picks the next corner,
     * and only the refresh button resets it to 0.
     */
    int i = 0;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    /**
     * Each tap leaves only its own corner's flag true; the timer check combines that flag with the
     * parity of i to decide whether the round ends.
     */
    boolean top_right = false, top_left = false, bottom_left = false, bottom_right = false;
    Random rand;
    /**
     * n is the number of ad drawables; nextInt(n) + 1 ranges over 1 to 5, so image names run from
     * ad1 to ad5.
     */
    int n =5, rndInt, id;
    String imgName;
    Utils util;
    /**
     * True while the score dialog is open, so the end-of-round check does not call add() a second
     * time.
     */
    boolean alert = false;
    boolean a_start = false;
    /**
     * Set by the end-of-round check and awaited by the refresh button before a new round starts.
     */
    boolean show_ad = false;
    int mStart = 1;
    ConnectiveCheckingActivity con;
    ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    String url_insert_candidate = "https://www.appserver.example/app/insertcandidate_new.php";
    /**
     * Every tap and round end creates a new MediaPlayer; this listener releases each one when its
     * sound finishes.
     */
    MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        edit = pref.edit();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        mAdRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(mAdRequest);

        con = new ConnectiveCheckingActivity(this);

        txt_score = (TextView) findViewById(R.id.txt_score);

        btn_top_left = (Button) findViewById(R.id.btn_top_left);
        img_ad = (ImageView) findViewById(R.id.img_ad);

        util = new Utils(this);
        rand = new Random();

        // Example: nextInt(5) returning 2 gives rndInt 3 and the resource name "ad3";
        // getIdentifier returns 0 if no drawable has that name.
        rndInt = rand.nextInt(n) + 1;

        imgName = "ad" + rndInt;
        id = getResources().getIdentifier(imgName, "drawable", getPackageName());
        img_ad.setImageResource(id);

        // The listener uses the other three buttons, which are looked up further down; it can only
        // fire after onCreate returns, so they are set by then.
        btn_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending one-second check, so a tap within the second keeps the round
                // alive; timer() below posts a fresh one.
                handle.removeCallbacks(runnable);
                MediaPlayer mediaPlayer = MediaPlayer.create(GameActivity.this, R.raw.click);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(release);
                i++;
                top_right = false;
                top_left = true;
                bottom_left = false;
                bottom_right = false;

                LogUtils.i("top_left " + i);

                // Example: the first tap of a round takes i from 0 to 1, which is odd, so
                // bottom_right shows. The timer check then ends the round a second later unless
                // bottom_right is tapped first.
                if (i % 2 == 0) {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.VISIBLE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.GONE);
                } else {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.VISIBLE);
                }
                timer();
            }
        });

        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle.removeCallbacks(runnable);
                MediaPlayer mediaPlayer = MediaPlayer.create(GameActivity.this, R.raw.click);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(release);
                i++;
                LogUtils.i("top_right " + i);

                top_right = true;
                top_left = false;
                bottom_left = false;
                bottom_right = false;

                // With an odd i, the timer check does not match top_right, so it keeps re-posting
                // and the round waits for the next tap instead of timing out. With an even i, the
                // round ends after one second.
                if (i % 2 == 0) {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.VISIBLE);
                } else {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.VISIBLE);
                    btn_bottom_right.setVisibility(View.GONE);
                }
                timer();
            }
        });

        btn_bottom_left = (Button) findViewById(R.id.btn_bottom_left);
        btn_bottom_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle.removeCallbacks(runnable);
                MediaPlayer mediaPlayer = MediaPlayer.create(GameActivity.this, R.raw.click);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(release);
                i++;
                LogUtils.i("bottom_left " + i);
                top_right = false;
                top_left = false;
                bottom_left = true;
                bottom_right = false;

                // The timer check always matches bottom_left, so whichever corner appears, the
                // next tap must come within a second.
                if (i % 2 == 0) {
                    btn_top_left.setVisibility(View.VISIBLE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.GONE);
                } else {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.VISIBLE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.GONE);
                }
                timer();

            }
        });

        btn_bottom_right = (Button) findViewById(R.id.btn_bottom_right);
        btn_bottom_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle.removeCallbacks(runnable);
                MediaPlayer mediaPlayer = MediaPlayer.create(GameActivity.this, R.raw.click);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(release);

                i++;
                LogUtils.i("bottom_right " + i);

                top_right = false;
                top_left = false;
                bottom_left = false;
                bottom_right = true;

                // As with bottom_left, the check always matches bottom_right, so both branches
                // leave one second for the next tap.
                if (i % 2 == 0) {
                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.VISIBLE);
                    btn_bottom_right.setVisibility(View.GONE);
                } else {
                    btn_top_left.setVisibility(View.VISIBLE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.GONE);
                }
                timer();
            }
        });
    }

    /**
     * Records the score if it is a new best, then opens the non-cancelable score dialog.
     */
    public void add() {
        // "count" holds the best score so far; only a higher i overwrites it and can trigger a
        // submission. Example: with 18 stored, a round ending at 16 saves and sends nothing, but
        // the dialog still shows.
        if (pref.getInt("count", 0) < i) {
            edit.putInt("count", i);
            edit.commit();
            if(con.connection()) {
                // Scores below 15 are saved locally but never sent; "answered" is set as soon as
                // the upload starts, not when the server confirms it.
                if (i >= 15) {
                    new InsertCandidate().execute();
                    edit.putBoolean("answered", true);
                    edit.commit();
                }
            } else {
                // When offline, the new best stays stored under "count" but is not submitted.
                con.showalert();
            }
        }

        LayoutInflater li = LayoutInflater.from(this);
        View mPrompt = li.inflate(R.layout.activity_score, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(mPrompt).setTitle("SCORE");
        alertDialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView txt_score = (TextView) mPrompt.findViewById(R.id.txt_score);
        ImageView btn_home = (ImageView) mPrompt.findViewById(R.id.btn_home);
        ImageView btn_refresh = (ImageView) mPrompt.findViewById(R.id.btn_refresh);
        // Marks the dialog as open, so the end-of-round check skips add() until refresh clears the
        // flag.
        alert = true;

        if( i < 15) {
            txt_score.setText("You have scored " + i + " points\n\nGet a minimum score of 15 to get the winning chance");
        } else {
            txt_score.setText("You have scored " + i + " points\n\nPlay more and increase your chance of winning");
        }

        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new round starts only once show_ad is true; until then this runnable
                // re-posts itself every 50 ms on handler.
                runs = new Runnable() {
                    @Override
                    public void run() {
                        if (show_ad) {
                            if (!a_start) {
                                a_start = true;
                            } else {
                                a_start = false;
                            }
                            // Returns to the starting state, with only top_left visible and i at
                            // 0, so the first tap of the next round takes the top_left branch.
                            btn_top_left.setVisibility(View.VISIBLE);
                            btn_top_right.setVisibility(View.GONE);
                            btn_bottom_left.setVisibility(View.GONE);
                            btn_bottom_right.setVisibility(View.GONE);

                            alertDialog.dismiss();
                            i = 0;
                            alert = false;
                            LogUtils.i("add i value " + i);
                            LogUtils.i(top_left + " top " + top_right + " bottom " + bottom_left + " " + bottom_right);

                            show_ad = false;
                            handler.removeCallbacks(runs);
                        } else {
                            handler.postDelayed(runs, 50);
                            LogUtils.i("show_ad " + show_ad);
                        }
                    }
                };
                handler.postDelayed(runs, 50);
            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any 50 ms polling before closing, so runs does not act on the dismissed
                // dialog afterwards.
                handler.removeCallbacks(runs);
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Kept apart from handle and runnable, so the refresh polling and the game check can be
     * cancelled independently.
     */
    Handler handler = new Handler();
    Runnable runs;

    /**
     * Called after every tap: it shows a new random ad image and replaces runnable with a fresh
     * end-of-round check due in one second.
     */
    public void timer() {

        if (!a_start) {
            a_start = true;

        }

        rndInt = rand.nextInt(n) + 1;
        imgName = "ad" + rndInt;
        id = getResources().getIdentifier(imgName, "drawable", getPackageName());
        img_ad.setImageResource(id);

        LogUtils.i(" handler outside ");
        if (i == 25) {
            LogUtils.i(" Achievements " + i);
        }

        runnable = new Runnable() {
            @Override

            public void run() {

                // The condition is true after any tap on bottom_left or bottom_right, after
                // top_right with an even i, and after top_left with an odd i. For example,
                // top_left with i = 2 leaves it false, so the check only polls again.
                if ((i % 2 == 0 && top_right) || (bottom_left) || (i % 2 == 1 && top_left) || (bottom_right)) {
                    LogUtils.i(" handler inside ");

                    // The flags are cleared, so the next round starts with no corner marked.
                    top_right = false;
                    top_left = false;
                    bottom_left = false;
                    bottom_right = false;

                    btn_top_left.setVisibility(View.GONE);
                    btn_top_right.setVisibility(View.GONE);
                    btn_bottom_left.setVisibility(View.GONE);
                    btn_bottom_right.setVisibility(View.GONE);

                    // Shows the ad only if it is already loaded, then requests another one for the
                    // next round end.
                    if(con.connection()) {
                        showInterstitial();
                        mAdRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(mAdRequest);
                    }
                    // Set before add() so the refresh button's waiting runnable can start the next
                    // round.
                    show_ad = true;

                    if (!alert) {
                        a_start = false;
                        MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.finish);
                        mp.start();
                        mp.setOnCompletionListener(release);
                        add();
                        handle.removeCallbacks(runnable);
                    }
                    LogUtils.i("handler " + i % 2);
                    LogUtils.i(top_left + " top " + top_right + " bottom " + bottom_left + " " + bottom_right);
                } else {
                    // The round is not over, so the check runs again in one second; this repeats
                    // until a tap cancels it.
                    handle.postDelayed(runnable, 1000);
                }
            }
        };
        handle.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending check so it does not run against a destroyed activity.
        handle.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation rather than closing the game at once.
        showAlert();
    }

    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Are you sure want to quit the Game?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showInterstitial() {
        // If no ad has finished loading, nothing is shown and the flow continues without one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Uploads the stored best score with the user's number; it runs only from add() when a new
     * best of 15 or more is reached while online.
     */
    class InsertCandidate extends AsyncTask<String, String, String> {

        /**
         * Stays 0 if the reply cannot be parsed, so only a reply of 1 logs success.
         */
        int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GameActivity.this);
            pDialog.setMessage("Inserting Details. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until the upload completes.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // The number Forgetpassword stores under "phonenumbershared"; it is sent as an empty
            // string if none is stored.
            String phonenumber = pref.getString("phonenumbershared", "");
            // Sends the stored best, which add() has just set to the current i.
            String clicks = pref.getInt("count", 0) + "";

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("PHONENUMBER", phonenumber));
            params.add(new BasicNameValuePair("CLICKS", clicks));

            Log.i("Datas", params.toString());
            JSONObject json = jsonParser.makeHttpRequest(url_insert_candidate, "POST", params);

            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.i("file_url", success + "");
            if (success == 1) {
                Log.i("Success", String.valueOf(success) + "INSERTED SUCCESSFULLY");
            }
            // The progress dialog is dismissed whatever the server returned.
            pDialog.dismiss();
        }
    }
}
