/*
 * Handles account entry: the activity first shows a sign-in form, and a sign-up form can replace
 * it in the same container on request. Either form posts credentials, reads a numeric code and a
 * token from the reply, and on success passes the token to the activity's getMe, which uses it to
 * fetch the user profile. The token and profile are stored through FishApp only when that fetch
 * returns code 0, and then the registration service and main screen start. Failures at either step
 * show a toast or dialog, and the forms log success or failure to analytics.
 */
package com.teltevia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.net.model.QLogin;
import com.teltevia.android.net.model.QUserMe;
import com.teltevia.android.service.RegistrationIntentService;
import com.teltevia.android.util.DialogBox;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A restored state means the fragment manager has already re-attached the current form, so
        // adding another would stack a second sign-in form in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SigninFragment())
                    .commit();
        }

        FishApp.gaEvent("UX", "show", TAG);
    }

    /**
     * Sends the token in an access-token header with an empty JSON body and parses the reply as
     * QUserMe. The token is saved only after this reply accepts it, so a rejected token leaves
     * nothing stored.
     */
    private void getMe(final String token) {
        Ion.with(this)
                .load(Constant.QAPI_USER_ME)
                .setHeader("access-token", token)
                .setJsonObjectBody(new JsonObject())
                .as(new TypeToken<QUserMe>(){})
                .setCallback(new FutureCallback<QUserMe>() {
                    @Override
                    public void onCompleted(Exception e, QUserMe r) {
                        // A transport or parse failure arrives as a non-null exception, and the
                        // form's button is restored so the user can try again.
                        if (e != null) {
                            Toast.makeText(LoginActivity.this, "Network error!", Toast.LENGTH_LONG).show();
                            showSignupButton();
                        }
                        else {
                            // Code 0 with a profile object is the only accepted outcome. Any other
                            // code, or code 0 without a profile, counts as a login error.
                            if (r.e!=0 || r.o==null) {
                                Toast.makeText(LoginActivity.this, "Login error!", Toast.LENGTH_LONG).show();
                                showSignupButton();
                            }
                            else {
                                FishApp.saveToken(token);
                                // fixHtml runs on the profile before it is handed to saveMe, so
                                // the stored profile is the adjusted one.
                                r.o.fixHtml();
                                FishApp.saveMe(r.o);
                                showMainActivity();

                            }
                        }
                    }
                });
    }

    // After a failed profile fetch the sign-up form, if shown, gets its button back for a retry.
    private void showSignupButton() {
        View btnSignup = findViewById(R.id.btnSignup);
        if (btnSignup != null) btnSignup.setVisibility(View.VISIBLE);
    }

    private void showMainActivity() {
        // The registration service starts before the main activity on each successful login. This
        // activity is not finished here.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
    }


    /**
     * Sign-up form: checks name, email and password locally before posting them, then hands the
     * returned token to the host activity.
     */
    public static class SignupFragment extends Fragment {

        EditText etName;
        EditText etEmail;
        EditText etPassword;

        Button btnSignup;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(
                    R.layout.fragment_signup, container, false);

            etName = (EditText) v.findViewById(R.id.signupName);
            etEmail = (EditText) v.findViewById(R.id.signupEmail);
            etPassword = (EditText) v.findViewById(R.id.signupPassword);

            btnSignup = (Button) v.findViewById(R.id.btnSignup);
            // The listener's own view is passed as both arguments, and onClick_Signup uses
            // neither.
            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_Signup(v, v);
                }
            });
            return v;
        }

        /**
         * Null input is rejected up front. Any other input must match Android's built-in email
         * pattern in full, not merely contain an address.
         */
        public final static boolean isValidEmail(CharSequence target) {
            if (target == null)
                return false;
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        /**
         * Checks all three fields without stopping at the first failure, so every invalid field
         * shows its error at once and valid ones have old errors cleared. A name needs at least 3
         * characters and a password at least 5: "Ann" passes and "Al" fails; "12345" passes and
         * "1234" fails.
         */
        private boolean checkFields() {
            boolean res = true;

            if (etName.getText().toString().length()<3) {
                etName.setError("Имя должно быть больше 3 символов");
                res = false;
            }
            else {
                etName.setError(null);
            }

            if (isValidEmail(etEmail.getText()))  {
                etEmail.setError(null);
            }
            else {
                etEmail.setError("Необходимо ввести email");
                res = false;
            }

            if (etPassword.getText().toString().length()<5) {
                etPassword.setError("Пароль должен быть больше 5 символов");
                res = false;
            }
            else {
                etPassword.setError(null);
            }

            return res;
        }

        public void onClick_Signup(View root, View v) {
            if (!checkFields())
                return;

            // Hidden so the form can't be sent twice while the request runs. It comes back on the
            // failure path and when the profile fetch fails; on success it stays hidden.
            btnSignup.setVisibility(View.INVISIBLE);
            final String userName = etName.getText().toString();
            final String userEmail = etEmail.getText().toString();
            final String userPassword = etPassword.getText().toString();

            // The values go as form body fields, and mobi is always sent as "1".
            Ion.with(this)
                    .load(Constant.QAPI_LOGIN_SIGNUP_FREE)
                    .setBodyParameter("name", userName)
                    .setBodyParameter("email", userEmail)
                    .setBodyParameter("password", userPassword)
                    .setBodyParameter("mobi", "1")
                    .as(new TypeToken<QLogin>(){})
                    .setCallback(new FutureCallback<QLogin>() {
                        @Override
                        public void onCompleted(Exception e, QLogin r) {
                            // -1000: request failed, -1001: reply carries no token
                            int err = -1;

                            // The exception check runs second, so it overrides any code: a reply
                            // with code 0 plus an exception still becomes -1000. If both the reply
                            // and the exception are null, err stays -1.
                            if (r!=null)
                                err = r.e;
                            if (e!=null)
                                err = -1000;

                            if (err == 0) {
                                if (r.o != null && r.o.token != null) {

                                    // The email is saved before getMe runs, so it is kept even if
                                    // the profile fetch then fails, and the sign-in form prefills
                                    // it next time.
                                    FishApp.saveMeEmail(userEmail);
                                    ((LoginActivity)getActivity()).getMe(r.o.token);

                                    // The success event is logged as soon as the token is
                                    // received, before the profile fetch completes.
                                    FishApp.gaEvent("UX", "click", "signup");
                                    Answers.getInstance().logSignUp(new SignUpEvent()
                                            .putMethod("Android")
                                            .putSuccess(true));
                                    return;
                                }
                                // Code 0 without a reply object or token is reported the same
                                // way as a network failure.
                                err = -1001;
                            }

                            if (err != 0) {

                                // Only -1000, -1001 and 1008 get a dialog. Any other code,
                                // including -1, shows nothing but still restores the button and
                                // logs a failed sign-up.
                                switch (err) {
                                    case -1000:
                                    case -1001:
                                        DialogBox.error(getFragmentManager(), "Нет связи с сервером, возможно, нет доступа в Internet");
                                        break;
                                    case 1008:
                                        DialogBox.error(getFragmentManager(), "Такой email уже зарегистрирован в социальной сети ExampleSocial");
                                        break;
                                }
                                btnSignup.setVisibility(View.VISIBLE);

                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("Android")
                                        .putSuccess(false));

                            }
                        }
                    });

        }
    }


    /**
     * Sign-in form and first screen. When a saved email exists, it fills it in and moves focus to
     * the password field.
     */
    public static class SigninFragment extends Fragment {
        EditText etEmail;
        EditText etPassword;

        Button signin;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(
                    R.layout.fragment_signin, container, false);

            etEmail = (EditText) v.findViewById(R.id.signinEmail);
            etPassword = (EditText) v.findViewById(R.id.signinPassword);

            String email = FishApp.getMeEmail();
            // Both a null and an empty saved email leave the field blank, with focus where the
            // layout puts it.
            if (email!=null && !email.equals("")) {
                etEmail.setText(email);
                etPassword.requestFocus();
            }

            signin = (Button) v.findViewById(R.id.btnSignin);

            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_Signin(v, v);
                }
            });

            Button btnDoSignup = (Button) v.findViewById(R.id.btnDoSignup);
            btnDoSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces rather than adds, so the sign-in form is removed. No back-stack
                    // entry is added, so Back does not return to it.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                            .replace(R.id.container, new SignupFragment())
                            .commit();
                }
            });

            return v;
        }

        /**
         * Unlike sign-up, no field is checked locally and the button is never hidden, so empty
         * fields are sent as they are and each repeated tap sends another request.
         */
        public void onClick_Signin(View root, View v) {
            final String userEmail = etEmail.getText().toString();
            final String userPassword = etPassword.getText().toString();

            Ion.with(this)
                    .load(Constant.QAPI_LOGIN_MOBI_SIGNIN)
                    .setBodyParameter("email", userEmail)
                    .setBodyParameter("password", userPassword)
                    .setBodyParameter("mobi", "1")
                    .as(new TypeToken<QLogin>(){})
                    .setCallback(new FutureCallback<QLogin>() {
                        @Override
                        public void onCompleted(Exception e, QLogin r) {
                            // -1000: request failed, -1001: reply carries no token
                            int err = -1;
                            if (r!=null)
                                err = r.e;
                            // Same order as in sign-up: an exception overrides any code in the
                            // reply, and with neither present err stays -1.
                            if (e!=null)
                                err = -1000;

                            if (err == 0) {
                                // As in sign-up, a missing reply object is treated as having no
                                // token.
                                if (r.o != null && r.o.token != null) {
                                    FishApp.saveMeEmail(userEmail);
                                    ((LoginActivity)getActivity()).getMe(r.o.token);

                                    FishApp.gaEvent("UX", "click", "signin");
                                    Answers.getInstance().logLogin(new LoginEvent()
                                            .putMethod("Android")
                                            .putSuccess(true));
                                    return;
                                }
                                err = -1001;
                            }

                            if (err != 0){

                                // Dialogs cover only -1000, -1001 and 1001. Other codes, including
                                // -1, log a failed login without telling the user.
                                switch (err) {
                                    case -1000:
                                    case -1001:
                                        DialogBox.error(getFragmentManager(), "Нет связи с сервером, возможно, нет доступа в Internet");
                                        break;
                                    case 1001:
                                        DialogBox.error(getFragmentManager(), "Нет такого пользователя или пароль не верен!");
                                        break;
                                }
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Android")
                                        .putSuccess(false));

                            }
                        }
                    });
        }

    }


}
