/*
 * Uploads the pictures of a new post one at a time, then sends the post text, the collected
 * picture ids and a latitude/longitude pair, all as a queued background job. onRun drains the pics
 * list from its head. Each picture is loaded and scaled by loadAndResizePicture, uploaded through
 * NetApi, and its returned id is appended to picIds before the path is removed. When the list is
 * empty, the post is sent and an EV_POST_SENT event is posted on the default EventBus.
 * shouldReRunOnThrowable asks for another run only after an ExecutionException.
 */
package com.teltevia.android.net.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.CommonEvent;
import com.teltevia.android.event.LocationEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.QImageUpload;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class NewPostJob extends Job {
    private static final String TAG = "NewPostJob";
    /**
     * Result codes of sendFile, where 0 means success: -1 when the picture could not be loaded, -2
     * when no reply was parsed, -3 when the reply carried a positive error code.
     */
    private static final int RES_BAD_BITMAP = -1;
    private static final int RES_UPLOAD_NETWORK_ERROR = -2;
    private static final int RES_UPLOAD_SERVER_ERROR = -3;


    private String msg;
    /**
     * Local paths still to upload; the head entry is removed once it is uploaded or skipped.
     */
    private ArrayList<String> pics;
    /**
     * Server ids of uploaded pictures, in upload order, handed to postSend.
     */
    private ArrayList<String> picIds;

    /**
     * Index 0 holds the latitude, index 1 the longitude.
     */
    private double[] ll = new double[2];


    public NewPostJob(String msgArg, List<String> picsArg, LocationEvent ll) {
        // Priority 1, persisted by the queue and held until a network is available; the shared
        // group makes new-post jobs run one after another.
        super(new Params(1).persist().requireNetwork().groupBy("new.post"));
        this.msg = msgArg;
        // With no location, both coordinates are sent as 0.0.
        if (ll != null) {
            this.ll[0] = ll.lat;
            this.ll[1] = ll.lng;
        } else {
            this.ll[0] = 0.0;
            this.ll[1] = 0.0;
        }
        // Copies the caller's list, so later changes to it do not alter this job; picsArg must not
        // be null.
        pics = new ArrayList<String>(picsArg);
        picIds = new ArrayList<String>();
    }

    @Override
    public void onAdded() {
    }


    /**
     * Resizes one picture, encodes it as JPEG, and uploads it as a Base64 JSON field; on success
     * it appends the id to picIds and returns 0.
     */
    private int sendFile(String fileUrl) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Reads only the image dimensions, without decoding pixels, to choose which side to scale.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUrl, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        Bitmap rbmp = null;

        if (photoW > photoH) {
            try {
                rbmp = Ion.with(FishApp.getInstance()).load(fileUrl).withBitmap().resizeWidth(1600).asBitmap().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            try {
                rbmp = Ion.with(FishApp.getInstance()).load(fileUrl).withBitmap().resizeHeight(1600).asBitmap().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if(rbmp==null){
            return RES_BAD_BITMAP;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 75; NO_WRAP keeps the Base64 text on one line inside the JSON string.
        rbmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);

        JsonObject query = new JsonObject();
        query.addProperty("data", encodedImage);

        QImageUpload res = null;
        // Interrupted or failed requests are swallowed and leave res null, which is reported as
        // RES_UPLOAD_NETWORK_ERROR.
        try {
            res = Ion.with(FishApp.getInstance())
                    .load(Constant.QAPI_IMAGE_UPLOAD)
                    .setHeader("access-token", FishApp.apiToken())
                    .setJsonObjectBody(query)
                    .as(new TypeToken<QImageUpload>() {
                    })
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (res != null) {
            // Only positive error codes fail; zero or negative codes count as success.
            if (res.e > 0) {
                return RES_UPLOAD_SERVER_ERROR;
            } else {
                picIds.add(res.o.fileId);
            }
            return 0;
        } else {
            return RES_UPLOAD_NETWORK_ERROR;
        }
    }

    /**
     * Returns null when Ion cannot load the file, because its exceptions are caught here rather
     * than thrown to onRun.
     */
    private Bitmap loadAndResizePicture(String fileUrl) {
        Bitmap rbmp = null;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUrl, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // A 4000x3000 picture takes the resizeWidth(1600) branch, while 3000x4000 and a square
        // 3000x3000 take resizeHeight(1600).
        if (photoW > photoH) {
            try {
                rbmp = Ion.with(FishApp.getInstance())
                        .load(fileUrl)
                        .withBitmap()
                        .resizeWidth(1600)
                        .asBitmap()
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            try {
                rbmp = Ion.with(FishApp.getInstance())
                        .load(fileUrl)
                        .withBitmap()
                        .resizeHeight(1600)
                        .asBitmap()
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return rbmp;
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "Running New Post Job");
        Log.d(TAG, msg);
        Log.d(TAG, "Pics: " + pics.size() + "  IDs: " + picIds.size() );

        //SendPictures
        while (pics.size() > 0) {
            // Works on the head each pass, so removal below keeps the list in step with progress.
            String url = pics.get(0);
            Bitmap bitmap= loadAndResizePicture(url);
            // A picture that cannot be loaded is dropped without an id.
            if(bitmap==null) {
                pics.remove(0);
                continue;
            }

            // The upload name is the text after the last '/', so /sdcard/DCIM/a.jpg becomes a.jpg;
            // a path without '/' gives lastIndexOf -1, and the whole path is used.
            QImageUpload.ImageUploadResult res = NetApi.imageUpload(bitmap, url.substring(url.lastIndexOf('/') + 1, url.length()));
            picIds.add(res.fileId);
            // The entry is removed only after its id is stored, so if imageUpload throws, the
            // picture stays at the head for the next run and picIds gains nothing for it.
            pics.remove(0);
        }

        // Reached once every picture has been uploaded or dropped, so picIds may be empty or
        // shorter than the list given to the constructor.
        NetApi.postSend(msg, picIds, ll);
        // notify listeners that the post has been sent
        EventBus.getDefault().post(new CommonEvent(CommonEvent.EV_POST_SENT));
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "CANCEL!!!");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Ion's get() throws ExecutionException when a request fails; only this case reports a
        // network failure to the app and reruns, while FishNetException and any other throwable
        // end the job.
        if (throwable instanceof ExecutionException) {
            Log.d(TAG, "Network error.... " + getCurrentRunCount());
            FishApp.getInstance().fishNetworkFailed();
            rerun = true;
        } else if (throwable instanceof FishNetException) {
            Log.d(TAG, throwable.getMessage());
        }

        return rerun;
    }
}
