/*
 * Drives LoginActivity's sign-in and sign-up forms against the API server. A success is checked
 * through the next started activity, the push-registration service, and the user and token that
 * FishApp holds. A failure is checked through the texts of the error dialog, found among the
 * activity's support fragments. dialogTexts counts the dialogs before it waits, so it reads only
 * the one the last action opened.
 */
package com.teltevia.android.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.teltevia.android.AppTestBase;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.service.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInWithSavedEmailReachesMainScreen() {
        // The email is saved before the activity is built, since the field is expected to be
        // filled when the form is created.
        FishApp.saveMeEmail("ivan@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ivan@example.com", field(login, R.id.signinEmail).getText().toString());
        field(login, R.id.signinPassword).setText("fishing1");
        login.findViewById(R.id.btnSignin).performClick();
        waitForNextStarted(login);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The signed-in user is u1, and the non-empty token is also stored under key token9 of the
        // TelteviaPref preferences.
        assertEquals("u1", FishApp.getMe()._id);
        assertFalse(FishApp.apiToken().isEmpty());
        assertEquals(FishApp.apiToken(), app().getSharedPreferences("TelteviaPref", 0).getString("token9", null));
        next(login, MainActivity.class);
    }

    @Test
    public void wrongPasswordOrNoServerShowsErrorDialog() {
        // Two failures on one screen: a wrong password first, then the right one with the server
        // stopped. Each must open a new dialog with its own message.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field(login, R.id.signinEmail).setText("ivan@example.com");
        field(login, R.id.signinPassword).setText("wrong");
        login.findViewById(R.id.btnSignin).performClick();
        assertTrue(dialogTexts(login).contains("Нет такого пользователя или пароль не верен!"));

        server.stop();
        field(login, R.id.signinPassword).setText("fishing1");
        login.findViewById(R.id.btnSignin).performClick();
        assertTrue(dialogTexts(login).contains("Нет связи с сервером, возможно, нет доступа в Internet"));
        // The token stays the empty string after both failures.
        assertEquals("", FishApp.apiToken());
    }

    @Test
    public void signUpChecksFieldsThenMakesAccount() {
        LoginActivity login = signUpForm();
        // Each field breaks one rule: a two-letter name, an incomplete email and a four-character
        // password. So all three errors show and no activity starts.
        fill(login, "Ян", "ivan@", "1234");
        assertEquals("Имя должно быть больше 3 символов", field(login, R.id.signupName).getError().toString());
        assertEquals("Необходимо ввести email", field(login, R.id.signupEmail).getError().toString());
        assertEquals("Пароль должен быть больше 5 символов", field(login, R.id.signupPassword).getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Three letters and five characters pass, though the error texts ask for more than 3 and
        // 5, so the checks accept exactly those lengths. The name error clears and sign-up goes
        // ahead.
        fill(login, "Яна", "yana@example.com", "12345");
        assertNull(field(login, R.id.signupName).getError());
        waitForNextStarted(login);
        // Sign-up stores the new email and the entered name as the current user.
        assertEquals("yana@example.com", FishApp.getMeEmail());
        assertEquals("Яна", FishApp.getMe().name);
        next(login, MainActivity.class);
    }

    @Test
    public void signUpWithTakenEmailShowsErrorDialog() {
        LoginActivity login = signUpForm();
        fill(login, "Иван", "ivan@example.com", "fishing1");
        assertTrue(dialogTexts(login).contains("Такой email уже зарегистрирован в социальной сети ExampleSocial"));
        assertTrue(login.findViewById(R.id.btnSignup).isShown());
    }

    private static LoginActivity signUpForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnDoSignup).performClick();
        // The sign-up form comes in as a fragment transaction; running it now makes its fields
        // findable right away.
        login.getSupportFragmentManager().executePendingTransactions();
        return login;
    }

    private static void fill(LoginActivity login, String name, String email, String password) {
        field(login, R.id.signupName).setText(name);
        field(login, R.id.signupEmail).setText(email);
        field(login, R.id.signupPassword).setText(password);
        login.findViewById(R.id.btnSignup).performClick();
    }

    private static EditText field(LoginActivity login, int id) {
        return (EditText) login.findViewById(id);
    }

    /** Texts of the rey material dialog that DialogBox shows, once it is up. */
    private static List<String> dialogTexts(final LoginActivity login) {
        // Dialogs from earlier actions stay attached, so the new one is the one at index before:
        // in the wrong-password test the second call has before 1 and reads index 1.
        final int before = dialogs(login).size();
        waitFor("an error dialog", new Callable<Boolean>() {
            public Boolean call() { return dialogs(login).size() > before; }
        });
        Dialog shown = dialogs(login).get(before);
        return texts(shown.getWindow().getDecorView());
    }

    private static List<Dialog> dialogs(LoginActivity login) {
        List<Dialog> out = new ArrayList<>();
        // Only rey material DialogFragments count, so other fragments such as the sign-up form are
        // skipped.
        for (Fragment f : login.getSupportFragmentManager().getFragments())
            if (f instanceof com.rey.material.app.DialogFragment) out.add(((com.rey.material.app.DialogFragment) f).getDialog());
        return out;
    }
}
