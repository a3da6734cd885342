/*
 * Shows an about screen with a toolbar whose up arrow goes back, and puts the installed package's
 * version name into a text view. It also logs a show event for analytics. onCreate builds the
 * screen once, and onOptionsItemSelected turns the toolbar's home arrow into back navigation.
 */
package com.teltevia.android.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("О программе");

        // getPackageInfo throws NameNotFoundException when the package isn't found. In that case
        // the version view keeps its layout text and only the stack trace is printed.
        try {
            String versionName =
                    getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionName;

            TextView ver = (TextView) findViewById(R.id.version);
            ver.setText("Версия "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FishApp.gaEvent("UX", "show", TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean res;
        switch (id) {

            // The up arrow enabled in onCreate arrives here as android.R.id.home, and returning
            // true marks the tap as handled.
            case android.R.id.home:
                onBackPressed();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;

        }
        return res;
    }
}
