/*
 * Robolectric tests that drive the register, login and forgot-password screens against a local
 * GameServer. They check what reaches the server, what lands in default shared preferences and
 * which screen opens next. Each test starts a fresh server, points the screens' static endpoint
 * fields at it and marks the network connected. Because TestNetwork runs AsyncTask work inline,
 * the main looper only needs idling for the result step. Helpers fill forms for one fixed user,
 * seed that user on the server, and assert that a screen started HomeActivity and finished.
 */
package com.zenrorix.geniecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrorix.geniecharge.server.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "9876543210";
    private GameServer server;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        // The endpoint fields are static, so every test must repoint them at its own server's new
        // port.
        TestNetwork.point(Register.class, "url_Register_User", server.url("service/register.php"));
        TestNetwork.point(Login.class, "url_Login_User", server.url("service/login.php"));
        TestNetwork.point(Forgetpassword.class, "url_Forget_User", server.url("app/forget.php"));
        TestNetwork.connect(true);
        Context app = RuntimeEnvironment.getApplication();
        // The register helper checks that the provider field comes prefilled with this operator
        // name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Jio");
        pref = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerPostsUserAndOpensHome() {
        Register screen = register(PHONE, "asha@mail.example");
        screen.findViewById(R.id.register).performClick();
        // Nothing is posted until the agreement dialog's positive button is tapped.
        AlertDialog agree = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("I Agree", shadowOf(agree).getTitle());
        agree.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the request's result step on the main thread, which saves the preferences
        // and starts Home.
        shadowOf(Looper.getMainLooper()).idle();

        // The server keeps the whole posted form under PHONENUMBER, so these keys are the field
        // names Register sends.
        Map<String, String> user = server.users.get(PHONE);
        assertEquals("Asha", user.get("NAME"));
        assertEquals("Jio", user.get("PROVIDER"));
        assertEquals("school", user.get("SECURITYANSWER"));
        assertEquals(PHONE, pref.getString("phonenumbershared", null));
        assertEquals("secret", pref.getString("passwordshared", null));
        assertOpensHome(screen);
    }

    @Test
    public void registerRefusals() {
        // With the user already seeded, GameServer.register answers success 2, which the screen
        // shows as Already Registered and saves nothing for.
        seedUser();
        Register screen = register(PHONE, "asha@mail.example");
        screen.findViewById(R.id.register).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already Registered", ShadowToast.getTextOfLatestToast());
        assertNull(pref.getString("phonenumbershared", null));

        // Nine digits, one short of PHONE, is refused locally before any request.
        text(screen, R.id.mobilenumber).setText("987654321");
        screen.findViewById(R.id.register).performClick();
        assertEquals("Phonenumber or Email-Id Invalid", ShadowToast.getTextOfLatestToast());
        text(screen, R.id.mobilenumber).setText(PHONE);
        text(screen, R.id.emailid).setText("asha@");
        screen.findViewById(R.id.register).performClick();
        assertEquals("Phonenumber or Email-Id Invalid", ShadowToast.getTextOfLatestToast());
        // The email is still asha@ here, so getting the empty-field message shows that check runs
        // before the number and email check.
        text(screen, R.id.provider).setText("");
        screen.findViewById(R.id.register).performClick();
        assertEquals("Enter all the fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithRegisteredUserOpensHome() {
        seedUser();
        Login screen = login("secret");
        assertEquals(PHONE, pref.getString("phonenumbershared", null));
        assertEquals("secret", pref.getString("passwordshared", null));
        assertOpensHome(screen);
    }

    @Test
    public void loginRefusalsAndSignedInShortcut() {
        seedUser();
        // A wrong password makes GameServer.matches answer 0, and no phone number is saved.
        login("wrong");
        assertEquals("Phonenumber or Password are incorrect!", ShadowToast.getTextOfLatestToast());
        assertNull(pref.getString("phonenumbershared", null));
        login("");
        assertEquals("Enter all the fields", ShadowToast.getTextOfLatestToast());
        // With the server stopped the connection fails, JSONParser hands back an empty object, and
        // the screen reports a server error.
        server.stop();
        login("secret");
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(pref.getString("phonenumbershared", null));

        // A stored phone number alone counts as signed in: the next Login opens Home without any
        // tap.
        pref.edit().putString("phonenumbershared", PHONE).commit();
        Login signedIn = Robolectric.buildActivity(Login.class).setup().get();
        assertOpensHome(signedIn);
    }

    @Test
    public void forgotPasswordTakesTypedNumberAndChecksAnswer() {
        seedUser();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        text(login, R.id.mobilenumber_login).setText(PHONE);
        login.findViewById(R.id.forgetpassword).performClick();
        // The typed number travels in this intent, so the next screen is built from it to check
        // that it arrives.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        Forgetpassword screen = Robolectric.buildActivity(Forgetpassword.class, forgot).setup().get();
        assertEquals(PHONE, text(screen, R.id.mobilenumber_forget).getText().toString());

        // college does not match the seeded school, so the server answers 0 and nothing is saved.
        text(screen, R.id.SECANS).setText("college");
        screen.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong Answer", ((TextView) screen.findViewById(R.id.invalidsecans)).getText().toString());
        assertNull(pref.getString("phonenumbershared", null));

        text(screen, R.id.SECANS).setText("school");
        screen.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PHONE, pref.getString("phonenumbershared", null));
        assertOpensHome(screen);
    }

    @Test
    public void withoutConnectionEachScreenAlertsAndPostsNothing() {
        TestNetwork.connect(false);
        register(PHONE, "asha@mail.example").findViewById(R.id.register).performClick();
        login("secret");
        Forgetpassword forgot = Robolectric.buildActivity(Forgetpassword.class).setup().get();
        text(forgot, R.id.mobilenumber_forget).setText(PHONE);
        text(forgot, R.id.SECANS).setText("school");
        forgot.findViewById(R.id.confirm).performClick();

        // Exactly three dialogs, all connectivity alerts, so Register checks the network before
        // showing its agreement dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        for (Dialog alert : ShadowDialog.getShownDialogs()) {
            assertEquals("No Internet Connection", shadowOf((AlertDialog) alert).getTitle());
        }
        assertTrue(server.users.isEmpty());
        assertNull(pref.getString("phonenumbershared", null));
    }

    /**
     * Only PASSWORD and SECURITYANSWER are seeded, the two fields GameServer.matches compares.
     */
    private void seedUser() {
        Map<String, String> user = new HashMap<>();
        user.put("PASSWORD", "secret");
        user.put("SECURITYANSWER", "school");
        server.users.put(PHONE, user);
    }

    private Register register(String phone, String email) {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        assertEquals("Jio", text(screen, R.id.provider).getText().toString());
        text(screen, R.id.mobilenumber).setText(phone);
        text(screen, R.id.Name).setText("Asha");
        text(screen, R.id.emailid).setText(email);
        text(screen, R.id.password).setText("secret");
        text(screen, R.id.SECURITYANSWER).setText("school");
        return screen;
    }

    private Login login(String password) {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        text(screen, R.id.mobilenumber_login).setText(PHONE);
        text(screen, R.id.password_in_login).setText(password);
        // The click runs the request inline; the idle that follows delivers its result, so callers
        // can assert at once.
        screen.findViewById(R.id.Loginbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static EditText text(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    private static void assertOpensHome(Activity screen) {
        // getNextStartedActivity consumes the recorded intent, so each screen is checked once.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
