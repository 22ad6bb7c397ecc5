/*
 * Robolectric tests for the tapping round in GameActivity against a local GameServer. A round is
 * played by tapping whichever of four buttons is visible and then advancing the main looper clock
 * past the timer. After that, the score dialog appears, and a score of 15 or more is posted. Media
 * players are recorded through a create listener and given a fake 100 ms length, so tests can
 * check that every sound is released.
 */
package com.zenrorix.geniecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorix.geniecharge.server.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final int[] BUTTONS = {R.id.btn_top_left, R.id.btn_top_right, R.id.btn_bottom_left, R.id.btn_bottom_right};
    private GameServer server;
    private SharedPreferences pref;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        TestNetwork.connect(true);
        // Every sound reports 100 ms, so idling 100 ms after the round lets all of them finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Unlike the account screens' static fields, this endpoint is an instance field, so it is
        // set on the created activity.
        game.url_insert_candidate = server.url("app/insertcandidate_new.php");
        pref = PreferenceManager.getDefaultSharedPreferences(game);
        // The posted PHONENUMBER comes from this preference, so it is stored before any round
        // ends.
        pref.edit().putString("phonenumbershared", "9876543210").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void winningRoundPostsScore() {
        int ad = shadowOf(((ImageView) game.findViewById(R.id.img_ad)).getDrawable()).getCreatedFromResId();
        assertTrue(ad >= R.drawable.ad1 && ad <= R.drawable.ad5);
        // 16 taps clears the minimum of 15, so this round is posted.
        play(16);

        assertEquals("You have scored 16 points\n\nPlay more and increase your chance of winning", scoreText());
        assertEquals(1, server.candidates.size());
        Map<String, String> entry = server.candidates.get(0);
        assertEquals("9876543210", entry.get("PHONENUMBER"));
        assertEquals("16", entry.get("CLICKS"));
        assertEquals(16, pref.getInt("count", 0));
        assertTrue(pref.getBoolean("answered", false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 17 players for 16 taps, one more than the taps, and each must have reached END.
        assertEquals(17, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void shortRoundRefreshAndHome() {
        play(3);
        // Three taps fall short, so nothing is posted and answered stays unset, though count still
        // records 3.
        assertEquals("You have scored 3 points\n\nGet a minimum score of 15 to get the winning chance", scoreText());
        assertTrue(server.candidates.isEmpty());
        assertEquals(3, pref.getInt("count", 0));
        assertFalse(pref.contains("answered"));

        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        // Refresh dismisses the dialog, resets the tap counter i to 0 and shows btn_top_left again
        // for a new round.
        score.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(score.isShowing());
        assertEquals(0, game.i);
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_top_left).getVisibility());

        TestNetwork.connect(false);
        play(4);
        // Even a round below the posting minimum checks the network: this alert is the second
        // dialog shown, while the latest is still the score dialog.
        assertEquals("No Internet Connection", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getTitle());
        assertEquals(4, pref.getInt("count", 0));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_home).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backAsksBeforeQuitting() {
        shownButton().performClick();
        game.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to quit the Game?", shadowOf(quit).getMessage());
        // The negative button only dismisses the dialog; the game stays open.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After destroy and a second of clock, no count is stored, so a quit round leaves no score
        // in preferences.
        assertFalse(pref.contains("count"));
    }

    /** Taps the shown button the given number of times, then lets the timer run out. */
    private void play(int taps) {
        for (int tap = 0; tap < taps; tap++) {
            shownButton().performClick();
        }
        // One second of looper time is enough for the round's timer to end and the score dialog to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View shownButton() {
        for (int id : BUTTONS) {
            if (game.findViewById(id).getVisibility() == View.VISIBLE) {
                return game.findViewById(id);
            }
        }
        // fail throws, so the null return is never reached.
        fail("no button shown");
        return null;
    }

    private static String scoreText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_score)).getText().toString();
    }
}
