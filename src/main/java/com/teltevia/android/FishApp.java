/*
 * Holds process-wide state and decides when background jobs may run. onCreate must run first: it
 * sets the static instance, the preference store and the cached token that the static helpers
 * read. The signed-in user is kept in shared preferences under "me…" keys, and the token is also
 * cached in memory. Job readiness combines device connectivity with a server probe.
 * FishNetworkUtil feeds that state to the job manager, a failed probe marks the server down, and
 * isNetworkReady keeps scheduling probes until one succeeds and a FishNetworkEvent flips the state
 * back.
 */
package com.teltevia.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teltevia.android.util.Constant;
import com.teltevia.android.event.ChatListEvent;
import com.teltevia.android.event.ChatMessageSentEvent;
import com.teltevia.android.event.FishNetworkEvent;
import com.teltevia.android.net.model.QUserMe;
import com.teltevia.android.net.model.User;
import com.teltevia.android.store.Chats;
import com.teltevia.android.util.PrefManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.path.android.jobqueue.network.NetworkEventProvider;
import com.path.android.jobqueue.network.NetworkUtil;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

public class FishApp extends Application  {

    private static final String TAG = "FishApp";
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";

    private Tracker gaTracker;
    private static Typeface iconsFont;

    /**
     * Set in onCreate; every static helper below goes through it, so none of them may be called
     * before the Application is created.
     */
    private static FishApp _context;
    private static PrefManager _pref;
    /**
     * In-memory copy of the saved token, which apiToken returns on each request; saveToken keeps
     * it and the stored preference in step.
     */
    private static String _token;


    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Registering lets EventBus deliver to the onEvent methods below by name:
        // onEventBackgroundThread runs off the main thread and onEventMainThread runs on it.
        EventBus.getDefault().register(this);

        _context = this;

        _pref = new PrefManager(getSharedPreferences("TelteviaPref", Context.MODE_PRIVATE));

        // A token that was never stored is read as "" rather than null.
        _token = _pref.token().getOr("");

        // Runs after _context is set, because FishNetworkUtil reaches the app through
        // getInstance().
        configureJobManager();
    }

    /**
     * Builds the tracker once and caches it; synchronized so that concurrent first calls from
     * gaEvent share one instance. The local dispatch period is 1800 seconds, so hits are batched
     * for up to half an hour.
     */
    synchronized public Tracker getDefaultTracker() {
        if( gaTracker == null ) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            analytics.setLocalDispatchPeriod(1800);
            analytics.setDryRun(false);

            gaTracker = analytics.newTracker(PROPERTY_ID);

            gaTracker.enableExceptionReporting(true);
            gaTracker.enableAdvertisingIdCollection(true);
            gaTracker.enableAutoActivityTracking(true);
        }

        return gaTracker;
    }

    public static void gaEvent( String category, String action, String label ){
        FishApp.getInstance().getDefaultTracker().send( new HitBuilders.EventBuilder()
            .setCategory(category).setAction(action).setLabel(label)
            .build());
    }

    /**
     * Delivered on a background thread, so chat store updates stay off the UI thread.
     */
    public void onEventBackgroundThread(ChatMessageSentEvent ev) {

        Chats.messageSentSuccess(ev);
    }

    public void onEventBackgroundThread(ChatListEvent ev) {

        Chats.updateChatsList(ev);
    }




    /**
     * Loaded from assets on first use and reused afterwards; it reads _context, so it works only
     * after onCreate.
     */
    public static Typeface getIconsFont() {
        if (iconsFont == null) {
            iconsFont = Typeface.createFromAsset(_context.getAssets(), "fontello.ttf");
        }
        return iconsFont;
    }


    //region >>>>>>>>>>>>>>>>>> PREFS <<<<<<<<<<<<<<<<< //

    public static void resetPrefs(){
        // Clears every key in this preference file, including the token and the me fields, in one
        // asynchronous apply.
        _pref.clear().apply();
    }

    public static Context getApp() {
        return _context;
    }

    public static PrefManager pref() {
        return _pref;
    }

    public static String apiToken() {
        return _token;
    }

    public static void saveToken(String token){
        // Updates memory first so the next request uses the new token at once, then persists it
        // asynchronously.
        _token = token;
        _pref.token().put(token).apply();
    }

    public static void gcmIdSent(boolean sent){
        _pref.bool("googleCloudMessagesIDSentSuccess").put(sent).apply();
    }

    public static void saveMeEmail(String email){
        _pref.str("meEmail").put(email).apply();
    }

    public static String getMeEmail(){
        // Returns "" when the key is unset, while getMe reads the same key with a null default.
        return _pref.str("meEmail").getOr("");
    }

    /**
     * Rebuilds the user from separate keys: each missing string becomes null and a missing write
     * flag becomes false, so a user that was never saved yields an empty User, not null.
     */
    public static User getMe(){
        User u = new User();
        u._id = _pref.str("meId").getOr(null);
        u.name = _pref.str("meName").getOr(null);
        u.avatar = _pref.str("meAvatar").getOr(null);
        u.pagePhoto = _pref.str("mePagePhoto").getOr(null);
        u.email = _pref.str("meEmail").getOr(null);
        u.__RW = _pref.bool("meRW").getOr(false);
        return u;
    }

    /**
     * Writes every field through one chained editor and a single apply. Email is not written here,
     * so a value set by saveMeEmail is kept.
     */
    public static void saveMe(User u){
        _pref
                .str("meId").put(u._id)
                .str("meName").put(u.name)
                .str("meAvatar").put(u.avatar)
                .str("mePagePhoto").put(u.pagePhoto)
                .bool("meRW").put(u.__RW)
                .apply();
    }

    /**
     * Builds a full User from preferences only to read the write flag.
     */
    public static boolean isCanWrite(){
        return FishApp.getMe().__RW;
    }

    //endregion PREFS


    public static int dipInPixel(double dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        float scale = _context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5);
    }


    /**
     *      JOBS
     */

    private JobManager jobManager;

    private void configureJobManager() {
        FishNetworkUtil networkUtil = new FishNetworkUtil(this);

        // Debug is always enabled in this logger, so every job-queue message is formatted and
        // logged.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    public boolean isDebugEnabled() {
                        return true;
                    }

                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minute
                .networkUtil(networkUtil)
                .build();
        jobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public static FishApp getInstance() {
        return _context;
    }



    /**
     *      NETWORK
     */

    private NetworkEventProvider.Listener jobNetStateListener;
    /**
     * Last known server reachability; it starts as reachable, and it is volatile because the probe
     * callback and the job and broadcast paths read it.
     */
    private volatile boolean fishNetState = true;
    /**
     * True while a probe is pending, so at most one probe is scheduled at a time.
     */
    private volatile boolean fishNetChecking = false;

    // JOBS network
    public void setOnNetworkStateChanged(NetworkEventProvider.Listener listener){
        jobNetStateListener = listener;
    }


    // this function must return full state for jobs
    public boolean isNetworkReady() {
        // Ready only when the device has a connected or connecting network and the last probe
        // succeeded. If the device is online but the server is marked down, it schedules a probe 4
        // seconds out and reports false; the probe's result arrives later through
        // onEventMainThread.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if( netInfo != null && netInfo.isConnectedOrConnecting() ) {
            if( fishNetState ) return true; // fish network ok, also
            checkFishNetwork(4);
        }
        return false;
    }

    // fish network failed
    public void fishNetworkFailed(){
        Log.d(TAG, "fishNetworkFailed");
        fishNetState = false;
        // With the device online, isNetworkReady here also schedules the next probe, so probes
        // repeat about every 4 seconds plus request time until one succeeds.
        jobNetStateListener.onNetworkChange(isNetworkReady()); // false
    }

    // fish network OK
    public void fishNetworkIsWoking() {
        Log.d(TAG, "fishNetworkIsWoking");
        fishNetState = true;
        // Re-evaluates instead of passing true, so an offline device still reports not ready.
        jobNetStateListener.onNetworkChange(isNetworkReady());
    }

    /**
     * Main-thread handler for probe results that checkFishNetwork posts.
     */
    public void onEventMainThread(FishNetworkEvent ev){
        if( ev.state ) {
            fishNetworkIsWoking();
        } else {
            fishNetworkFailed();
        }
    }

    /**
     * delay is in seconds: 4 becomes a 4000 ms postDelayed on the main looper. The probe posts an
     * empty JSON body with the current token to the user-me endpoint, and a transport error or a
     * nonzero e code counts as server failure.
     */
    private void checkFishNetwork(int delay) {
        if( !fishNetChecking ) {
            Log.d(TAG, "Checking FishNetwork...");
            fishNetChecking = true; // start checking

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Checking fish net....");
                    Ion.with(FishApp.getInstance()).load(Constant.QAPI_USER_ME).
                            setHeader("access-token", FishApp.apiToken()).
                            setJsonObjectBody(new JsonObject()).
                            as(new TypeToken<QUserMe>() {
                            }).setCallback(new FutureCallback<QUserMe>() {
                        @Override
                        public void onCompleted(Exception e, QUserMe r) {
                            fishNetChecking = false; // done: a failure below schedules the next check
                            // The result goes through EventBus instead of changing state here, so
                            // onEventMainThread applies it on the main thread.
                            if (e != null || r.e != 0 ) {
                                EventBus.getDefault().post(new FishNetworkEvent(false)); // FAILED
                            } else {
                                Log.d(TAG, "Fish network exists");
                                EventBus.getDefault().post(new FishNetworkEvent(true)); // OK
                            }
                        }
                    });
                }
            } ;
            handler.postDelayed(r, delay * 1000);
        }
    }

    /**
     *      NetworkUtils for jobs
     */
    public class FishNetworkUtil implements NetworkUtil, NetworkEventProvider {

        private static final String TAG = "FishNetworkUtil";
        /**
         * Set by the job manager; while it is null, connectivity broadcasts are ignored.
         */
        private Listener listener = null;

        public FishNetworkUtil(Context context) {
            // Registered on the application context, so it lasts as long as the process; each
            // connectivity broadcast re-evaluates readiness, server probe state included.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "onReceive NET changed");
                    if(listener != null) {
                        listener.onNetworkChange(isConnected(context));
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public boolean isConnected(Context context) {
            // The context argument is not used; readiness comes from the app's combined
            // device-and-server check.
            boolean isConnected = FishApp.getInstance().isNetworkReady();
            Log.d(TAG, "isConnected " + isConnected);
            return isConnected;
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
            Log.d(TAG, "setListener");
            // Also handed to the app, so probe results reach the same listener that connectivity
            // broadcasts reach.
            FishApp.getInstance().setOnNetworkStateChanged(listener);
        }


    }

}
