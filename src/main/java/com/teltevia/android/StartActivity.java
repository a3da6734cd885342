/*
 * Routes a launch to the right screen. A view intent whose path names a post or a review opens it
 * directly, and a repeated launcher tap on a task that is already running just finishes.
 * Otherwise, once Google Play services is available, it asks the server for the current user with
 * the saved token. On success it stores the profile and opens the main screen; when the server
 * rejects the token it opens login.
 */
package com.teltevia.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.teltevia.android.util.Constant;
import com.teltevia.android.activity.LoginActivity;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.activity.PostActivity;
import com.teltevia.android.activity.ReviewActivity;
import com.teltevia.android.net.model.QUserMe;
import com.teltevia.android.service.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class StartActivity extends AppCompatActivity {

    //region >>>>>>>>>>> FIELDS <<<<<<<<<<<< //
    private static final String TAG = "StartActivity";
    Context context;
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    //endregion Fields

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        context = getApplicationContext();


        // Handle deeplink url
        Intent intent = getIntent();
        String action = intent.getAction();
        if( Intent.ACTION_VIEW.equals(action) ) {
            // Segments come from the path: /p/abc gives [p, abc] and opens PostActivity with
            // postId "abc", and /r/abc opens ReviewActivity with the same extra key. A single
            // segment or any other first segment falls through to the normal start.
            List<String> segments = intent.getData().getPathSegments();
            Log.d(TAG, "Open url: " + segments.toString());
            if( segments.size() > 1 ) {
                if( segments.get(0).equalsIgnoreCase("p") ) {
                    Intent i = new Intent(this, PostActivity.class);
                    i.putExtra("postId", segments.get(1));
                    this.startActivity(i);
                    return;
                } else if( segments.get(0).equalsIgnoreCase("r") ) {
                    Intent i = new Intent(this, ReviewActivity.class);
                    i.putExtra("postId", segments.get(1));
                    this.startActivity(i);
                    return;
                }
            }
        } else if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)){
            if(getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish(); // app is already running, don't start it twice
                return;
            }
        }

        // getMe runs only when Play services is available; otherwise checkPlayServices has already
        // shown a dialog or finished.
        if (checkPlayServices()) {
            getMe();
        }
    }



    private void getMe(){
        Ion.with(this).
            load(Constant.QAPI_USER_ME).
                setHeader("access-token", FishApp.apiToken()).
                setJsonObjectBody(new JsonObject()).
            as(new TypeToken<QUserMe>() {}).
            setCallback(new FutureCallback<QUserMe>() {
                @Override
                public void onCompleted(Exception e, QUserMe r) {
                    // A network error only shows a toast; the activity stays on the start screen
                    // and nothing here retries.
                    if( e != null ) {
                        Toast.makeText(StartActivity.this, "Network error!", Toast.LENGTH_LONG).show();
                    } else {
                        // e is the server status: 0 means the token was accepted and o carries the
                        // user, which saveMe stores.
                        if( r.e == 0 ) {
                            // Runs before saving, so the stored profile is the processed copy.
                            r.o.fixHtml();
                            FishApp.saveMe(r.o);
                            showMainActivity();
                        } else {
                            showLoginActivity();
                        }
                    }
                }
            });
    }


    /**
     * Repeats the Play services check each time the screen returns, for example after the user
     * acts on the error dialog; it does not call getMe again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Google Play services TEST
        checkPlayServices();
    }


    private void showLoginActivity(){
        Intent intent = new Intent( this, LoginActivity.class);
        startActivity(intent);
    }

    private void showMainActivity() {
        // The registration service starts only on this path, after a successful user fetch.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        intent = new Intent( this, MainActivity.class);
        startActivity(intent);
    }


    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any code other than success either shows a resolvable-error dialog or, when it can't be
        // recovered, finishes the activity; both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
