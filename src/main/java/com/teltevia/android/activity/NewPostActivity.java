/*
 * Lets the user compose a post from text, a set of chosen pictures and, optionally, the current
 * location, then hands it to Jobs.newPost and closes. A GoogleApiClient connected in onStart feeds
 * fused location fixes into the EventBus. The activity itself is registered on the bus between
 * onStart and onStop and keeps the latest fix in lastLoc. Pictures live in postPics, a list shared
 * by reference with PicsAdapter, so removals made in the adapter change what gets sent. Text
 * edits, picture changes and removals all call invalidateOptionsMenu, so the send item is
 * re-checked each time.
 */
package com.teltevia.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.event.LocationEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.util.Constant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import trikita.knork.Knork;

public class NewPostActivity extends AppCompatActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener
{
  private static final String TAG = "NewPostActivity";
  private static final int REQUEST_SELECT_IMAGES = 0x0101;
  private static final String STATE_PICS_LIST = "pics_list";
  private static final String STATE_SAVE_LOCATION = "saveLocation";
  private static final String STATE_RESOLVING_ERROR = "resolving_error";
  private static final String STATE_POST_MESSAGE = "post_message";

  /**
   * Picked picture paths in display order; the same list object is handed to picsAdapter, so both
   * always see the same entries.
   */
  private ArrayList<PostPic> postPics;
  private PicsAdapter picsAdapter;
  /**
   * Whether lastLoc goes with the post; it starts true and flips on each tap of btnLocation.
   */
  private boolean saveLocation = true;

  private GoogleApiClient mGoogleApiClient;
  /**
   * True while a Play services resolution screen or error dialog is up; it keeps
   * onConnectionFailed from opening a second one and onStart from reconnecting meanwhile.
   */
  private boolean mResolvingError = false;
  private static final int REQUEST_RESOLVE_ERROR = 1001;
  /**
   * Newest fix received through the bus; it stays null until the first one arrives, and until then
   * the post is sent without a location even if saveLocation is true.
   */
  private LocationEvent lastLoc = null;
  /**
   * Fixes still allowed before updates stop; each onLocationChanged takes one off, and onResume
   * only restarts updates while some remain.
   */
  private int locDetectTrying = Constant.GPS_NEW_POST_DETECT_REPEATS;

  @Knork.Id(R.id.postMsg) EditText postMsg;
  @Knork.Id(R.id.postPics) GridView postPicsView;
  @Knork.Id(R.id.btnLocation) Button btnLocation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_post);
    Knork.inject(getWindow().getDecorView(), this);

    postPics = new ArrayList<>();
    picsAdapter = new PicsAdapter(this, postPics);
    postPicsView.setAdapter(picsAdapter);

    // The flag is restored here so that onStart, which runs after onCreate, does not reconnect
    // while a resolution is still in progress.
    mResolvingError = savedInstanceState != null
        && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

    if (savedInstanceState != null) {
      saveLocation = savedInstanceState.getBoolean(STATE_SAVE_LOCATION);
      postMsg.setText(savedInstanceState.getString(STATE_POST_MESSAGE));
      ArrayList<String> files = savedInstanceState.getStringArrayList(STATE_PICS_LIST);
      // Rebuilds the picture list from the paths stored in onSaveInstanceState;
      // notifyDataSetChanged below refreshes the grid once for all of them.
      for (int i = 0; i < files.size(); i++) {
        postPics.add(new PostPic(files.get(i)));
      }
      picsAdapter.notifyDataSetChanged();
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("Запись");

    saveLocationStatus();

    postMsg.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable editable) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Re-runs onPrepareOptionsMenu so the send item follows whether the message is empty.
        invalidateOptionsMenu();
      }
    });

    buildGoogleApiClient();
    FishApp.gaEvent("UX", "show", "NewPostActivity");
  }

  @Override
  public void onDestroy() {
    Knork.reset(this);
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    ArrayList<String> files = new ArrayList<String>();
    for (int i = 0; i < postPics.size(); i++) {
      files.add(postPics.get(i).fileUrl);
    }
    savedInstanceState.putStringArrayList(STATE_PICS_LIST, files);
    savedInstanceState.putBoolean(STATE_SAVE_LOCATION, saveLocation);
    savedInstanceState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    savedInstanceState.putString(STATE_POST_MESSAGE, postMsg.getText().toString());
    super.onSaveInstanceState(savedInstanceState);
  }

  /*** Location detection ***/

  protected synchronized void buildGoogleApiClient() {
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
  }

  @Override
  public void onConnected(Bundle bundle) {
    // A cached fix, if any, is posted at once so lastLoc can be set before the first fresh update
    // arrives.
    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    if (mLastLocation != null) {
      EventBus.getDefault().post(new LocationEvent(mLastLocation));
    }
    startLocationUpdates();
  }

  protected LocationRequest createLocationRequest() {
    LocationRequest mLocationRequest = new LocationRequest();
    mLocationRequest.setInterval(10000);
    mLocationRequest.setFastestInterval(5000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    return mLocationRequest;
  }

  protected void startLocationUpdates() {
    Log.d(TAG,"Start location updates");
    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
  }

  protected void stopLocationUpdates() {
    Log.d(TAG,"Stop location updates");
    // Called from onPause and after the last wanted fix; removal is only attempted while the
    // client is connected.
    if (mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // The count drops before the check, so with a starting value of 3 the third fix stops updates
    // even if it is not accurate enough; that fix is still posted below.
    locDetectTrying--;
    // 7 раз подряд пытаемся получить определение координат либо пока не определим с точностью до 20 метров
    if (locDetectTrying == 0 || (location.hasAccuracy() && location.getAccuracy() < Constant.GPS_NEW_POST_ACCURACY)) {
      stopLocationUpdates();
    }
    // Every fix, including the one that stopped updates, goes to the bus and so to
    // onEventMainThread.
    EventBus.getDefault().post(new LocationEvent(location));
  }

  /*** GoogleApiClient.ConnectionCallbacks ***/
  @Override
  public void onConnectionSuspended(int cause) {
    Log.d(TAG,"onConnectionSuspended");
  }

  /*** GoogleApiClient.OnConnectionFailedListener ***/
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Log.d(TAG,"onConnectionFailed");
    // While a resolution or dialog is already showing, further failures are ignored.
    if (!mResolvingError) {
      if (result.hasResolution()) {
        try {
          mResolvingError = true;
          // The flag is set before the screen starts; onActivityResult with REQUEST_RESOLVE_ERROR
          // clears it and reconnects on RESULT_OK.
          result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
        } catch (IntentSender.SendIntentException e) {
          mGoogleApiClient.connect();
        }
      } else {
        // No resolution exists, so Play services shows its own error dialog; dismissing it clears
        // the flag so later failures can be handled again.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            mResolvingError = false;
          }
        });
        dialog.show();
        mResolvingError = true;
      }
    }
  }

  public void onEventMainThread(LocationEvent ev) {
    Log.d(TAG,"New user position: "+locDetectTrying+" / "+ev.loc);
    // Runs on the main thread for every fix posted from onConnected or onLocationChanged; only the
    // most recent is kept.
    lastLoc = ev;
  }

  /*** Gallery management ***/

  @Knork.On(R.id.btnGallery)
  public void onBtnGallery(View v) {
    Intent intent = new Intent(NewPostActivity.this, SelectImageActivity.class);
    // The current paths go to the picker under the "files" extra; the list it returns under the
    // same key replaces postPics entirely.
    ArrayList<String> files = new ArrayList<String>();
    for (int i = 0; i < postPics.size(); i++) {
      files.add(postPics.get(i).fileUrl);
    }
    intent.putStringArrayListExtra("files", files);
    startActivityForResult(intent, REQUEST_SELECT_IMAGES);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == REQUEST_SELECT_IMAGES && resultCode == RESULT_OK && intent != null) {
      ArrayList<String> files = intent.getStringArrayListExtra("files");
      Log.d(TAG,"Selected images "+files.toString());
      postPics.clear();
      for (int i=0;i<files.size();i++) {
        postPics.add(new PostPic(files.get(i)));
      }
      picsAdapter.notifyDataSetChanged();
      invalidateOptionsMenu();
    }
    // Returning from a Play services resolution: the flag is cleared in any case, and the client
    // connects again only on success and when it is neither connecting nor connected.
    if (requestCode == REQUEST_RESOLVE_ERROR) {
      mResolvingError = false;
      if (resultCode == RESULT_OK) {
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
          mGoogleApiClient.connect();
        }
      }
    }
  }

  /**
   * Grid adapter over the activity's postPics list; each cell shows a picture loaded by its path
   * and a delete button.
   */
  public class PicsAdapter extends BaseAdapter {
    private NewPostActivity context;
    private List<PostPic> list;

    public PicsAdapter(NewPostActivity context, List<PostPic> list) {
      super();
      this.context = context;
      this.list = list;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder vh;

      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.cell_new_post_pic, parent, false);
        vh = new ViewHolder();
        vh.pic = (ImageView) convertView.findViewById(R.id.pic);
        vh.del = (Button) convertView.findViewById(R.id.delPic);
        convertView.setTag(vh);

        // The listener is attached once per inflated cell; it finds which picture to drop through
        // the button's tag, which is set again for each bound position.
        vh.del.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            Log.d(TAG,"Remove pic: "+v.getTag());
            // Fade the cell out, then remove the picture from the list
            final View row = (View) v.getParent();
            ObjectAnimator anim = ObjectAnimator.ofFloat(row, View.ALPHA, 0.f);
            anim.setDuration(300);

            anim.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                removeByFileUrl((String) v.getTag());
                // Alpha is restored because the faded row view will be reused for another picture.
                row.setAlpha(1f);
              }
            });
            anim.start();
          }
        });

      } else {
        vh = (ViewHolder) convertView.getTag();
      }

      PostPic pic = list.get(position);
      Ion.with(context).load(pic.fileUrl).withBitmap().smartSize(true).intoImageView(vh.pic);
      // Refreshing the tag on every bind keeps a recycled cell's delete button pointing at the
      // picture now shown.
      vh.del.setTag(pic.fileUrl);
      return convertView;
    }

    private class ViewHolder {
      Button del;
      ImageView pic;
    }

    /**
     * Drops only the first entry whose path matches ignoring case, then refreshes the grid and the
     * send item; an unknown path changes nothing.
     */
    private void removeByFileUrl(String fileUrl) {
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).fileUrl.equalsIgnoreCase(fileUrl)) {
          list.remove(i);
          notifyDataSetChanged();
          context.invalidateOptionsMenu();
          break;
        }
      }
    }

  }

  public class PostPic {
    public String fileUrl;

    public PostPic(String fileUrl) {
      this.fileUrl = fileUrl;
    }
  }

  private void saveLocationStatus() {
    if (saveLocation) {
      btnLocation.setTextColor(getResources().getColor(R.color.switcher_active));
      Toast.makeText(this, "Ваше текущее местоположение будет отправлено вместе с сообщением.", Toast.LENGTH_SHORT).show();
    } else {
      btnLocation.setTextColor(getResources().getColor(R.color.switcher_inactive));
      Toast.makeText(this, "Ваше текущее местоположение НЕ будет отправлено!", Toast.LENGTH_SHORT).show();
    }
  }

  @Knork.On(R.id.btnLocation)
  public void onBtnLocation(View v) {
    saveLocation = ! saveLocation;
    saveLocationStatus();
  }

  /*** ActionBar settings ***/

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_new_post, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The send item is disabled only when the message is empty and no picture is chosen; the null
    // checks cover the fields not yet being set.
    if (postMsg != null && postPics != null &&
        postMsg.getText().toString().length() == 0 && postPics.size() == 0) {
      menu.getItem(0).setEnabled(false);
    } else {
      menu.getItem(0).setEnabled(true);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;

      case R.id.action_new_post_send:
        Log.d(TAG,"Sending...");
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 0; i < postPics.size(); i++) {
          files.add(postPics.get(i).fileUrl);
        }
        // The post is handed off and the screen closes straight away; without saveLocation, or
        // before any fix, null is passed as the location.
        Jobs.newPost(postMsg.getText().toString(), files, saveLocation ? lastLoc : null);
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering before connecting lets the cached fix posted in onConnected reach this activity.
    EventBus.getDefault().register(this);
    if (! mResolvingError) {
      // Skipped while a resolution started before recreation is still open; onActivityResult
      // reconnects instead.
      mGoogleApiClient.connect();
    }
  }

  @Override
  public void onStop() {
    mGoogleApiClient.disconnect();
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopLocationUpdates();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only restarts if the client is already connected and fixes remain; on a first start,
    // onConnected begins updates instead.
    if (mGoogleApiClient.isConnected() && locDetectTrying > 0) {
      startLocationUpdates();
    }
  }

}
