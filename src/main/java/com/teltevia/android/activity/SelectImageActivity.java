/*
 * Shows the device's MediaStore images in a three-column grid, newest first, loading 20 rows per
 * page as the user scrolls, and lets the user pick images in order, each with a numbered badge.
 * The picked paths come in through the "files" list (from saved state or the launching intent) and
 * go back the same way on the select action. A camera capture needs two signals before the photo
 * is added: a FileObserver close-write on the target file and a successful onActivityResult. They
 * may arrive in either order, and whichever comes second calls addPicture2List. That call scans
 * the file, the scan callback posts a CameraImageEvent on EventBus, and onEventMainThread puts the
 * image at the head of the grid and selects it.
 */
package com.teltevia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.adapter.EndlessRecyclerOnScrollListener;
import com.teltevia.android.event.CameraImageEvent;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import trikita.knork.Knork;

public class SelectImageActivity extends AppCompatActivity {

	private static final String TAG = "SelectImageActivity";

    /**
     * Page size for loadPage: each query asks MediaStore for at most this many rows, starting at
     * offset loadedFromMedia.
     */
    private static final int MEDIA_IMAGES_STEP = 20;
	private static final int REQUEST_TAKE_PICTURE = 3;

	private RecyclerView galleryView;
	private StaggeredGridLayoutManager galleryLayoutManager;
	private GridLayoutManager galleryLayoutManager2;
	private ImageGalleryRVAdapter galleryRVAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener = null;
	/**
	 * True from the camera menu action until the capture is added or cancelled; while true,
	 * onPrepareOptionsMenu disables the second menu item.
	 */
	private boolean fCapturing = false;

	/**
	 * Rows read from MediaStore so far, used as the LIMIT offset so each page continues where the
	 * last stopped; after two full pages it is 40 and the next clause ends "DESC LIMIT 40,20".
	 */
	private int loadedFromMedia = 0;
    private int lastPicId = -1;
    // vars used for accessing taken picture
	private static volatile boolean fileCreated;
	private static volatile boolean fileCaptured;
	private static Uri fileUri;
	FileObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		Knork.inject(this.getWindow().getDecorView(), this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        galleryView = (RecyclerView) findViewById(R.id.galleryView);
		galleryView.setHasFixedSize(true);
		// A change duration of zero makes change animations instant when the adapter refreshes
		// after selection changes.
		galleryView.getItemAnimator().setChangeDuration(0);
		// use a grid layout manager
		galleryLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		// GAP_HANDLING_NONE keeps the layout from moving items between columns to fill gaps.
		galleryLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		galleryView.setLayoutManager(galleryLayoutManager);
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(galleryLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				Log.d(TAG, "Next page");
				loadPage();
			}

			@Override
			public void onToolbarShow(boolean shown) {
			}
		};

		galleryView.setOnScrollListener(endlessRecyclerOnScrollListener);

		galleryRVAdapter = new ImageGalleryRVAdapter(this);
		galleryView.setAdapter(galleryRVAdapter);

		// Saved state takes priority over the intent; the launching intent must carry a "files"
		// string list, because setSelectedFiles copies it.
		if (savedInstanceState != null) {
			galleryRVAdapter.setSelectedFiles(savedInstanceState.getStringArrayList("files"));
		} else {
			galleryRVAdapter.setSelectedFiles(getIntent().getExtras().getStringArrayList("files"));
		}
		setSelectedCount(galleryRVAdapter.getSelectedCount());

		// Loads the first page; later pages come from the scroll listener's onLoadMore.
		loadPage();
        FishApp.gaEvent("UX", "show", "SelectImageActivity");
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("SelectImageActivity", "Save selected list: " + galleryRVAdapter.getSelectedFiles().toString());
		// Stores a copy so the bundle does not share the adapter's live list.
		savedInstanceState.putStringArrayList("files", new ArrayList<>(galleryRVAdapter.getSelectedFiles()));
		super.onSaveInstanceState(savedInstanceState);
	}

    /**
     * Queries images sorted by DATE_ADDED descending with "LIMIT offset,count" appended to the
     * sort clause, and wraps each row's path, orientation and _ID in an Image. An exception is
     * only printed, so the page ends with whatever rows were read. The cursor is closed in
     * finally, and the whole grid is refreshed afterwards.
     */
    private void loadPage() {
        Cursor imageCursor = null;
        try {
            final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
            final String orderLimits = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT " + loadedFromMedia + "," + MEDIA_IMAGES_STEP;
            imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderLimits);
            while (imageCursor.moveToNext()) {
                // DATA holds a plain file path, so this Uri has no scheme; its toString is the
                // form stored in and matched against the selected-files list.
                Uri uri = Uri.parse(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                int orientation = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                long origId = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                galleryRVAdapter.add(new Image(uri, orientation, origId));
                // Counted per row, so a short last page moves the offset by only the rows actually
                // read.
                loadedFromMedia++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageCursor != null && !imageCursor.isClosed()) {
                imageCursor.close();
            }
        }
        galleryRVAdapter.notifyDataSetChanged();
    }

	@Override
	public void onDestroy() {
		Knork.reset(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check avoids registering twice, since onActivityResult may already have registered
		// this activity.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		// Unregistered while stopped, for example while the camera is in front, which is why
		// onActivityResult registers again.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select_image, menu);
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 1 is the second item of the inflated menu: it is visible only when something is
        // selected and is disabled during a capture.
        if (galleryRVAdapter.getSelectedCount() > 0) {
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(1).setVisible(false);
        }
        if (fCapturing) {
            menu.getItem(1).setEnabled(false);
        } else {
            menu.getItem(1).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_photo: {
				// The flag is set and the menu refreshed before the camera starts, so the second
				// item is already disabled.
				fCapturing = true;
				invalidateOptionsMenu();
				takePicture();
				break;
			}
            case R.id.action_select: {
                Intent intent = new Intent();
                // Returns a copy of the selected paths in the order they were selected.
                intent.putStringArrayListExtra("files", new ArrayList<>(galleryRVAdapter.getSelectedFiles()));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	private void takePicture() {
        // Resets both handshake flags so signals from an earlier capture cannot trigger this one.
        fileCreated = false;
        fileCaptured = false;
        lastPicId = getLastImageId();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// The observer starts before the camera is launched, so the close-write of the new file
		// cannot be missed.
		this.startMonitoringCapture();
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	private Uri getMediaFileUri() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Teltevia");
	    // This location works best if you want the created images to be shared
	    // between applications and persist after your app has been uninstalled.

	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()) {
	        mediaStorageDir.mkdirs();
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    return Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Makes sure this activity is registered so the CameraImageEvent posted after the scan is
		// delivered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
	        Log.d(TAG, "On result - Picture url: " + fileUri);

	        // Second half of the handshake: scan now only if the observer has already seen the
	        // file closed, otherwise the observer will do it.
	        fileCaptured = true;
	        if ( fileCreated ) {
	            addPicture2List();
	        }
		} else {
			// Cancellation or any other request clears the capture state and stops watching the
			// folder.
			fCapturing = false;
			stoptMonitoringCapture();
			invalidateOptionsMenu();
		}
	}

	protected void startMonitoringCapture() {
        String picFolder= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Teltevia";
        observer = new FileObserver( picFolder ) {
			@Override
			public void onEvent(int event , String file) {
				// Only a finished write counts, and ".probe" files are ignored; onEvent runs on
				// the observer's own thread.
				if(event == FileObserver.CLOSE_WRITE && !file.equals(".probe")) {
	                // This string must match Uri.fromFile in getMediaFileUri. Both build the path
	                // from the same Pictures/Teltevia folder.
	                if ( fileUri.toString().equalsIgnoreCase("file://" + picFolder + "/" + file)) {
	                    Log.d(TAG, "File closed [" + file + "]");

	                    Log.d(TAG, "Observer - Picture url: " + fileUri);
	                    
	                    // Mirrors onActivityResult: whichever of the two flags is set last
	                    // triggers the scan.
	                    fileCreated = true;
	                    if ( fileCaptured ) {
	                        addPicture2List();
	                    }
	                }
				}
			}
		};
		observer.startWatching();
	}

	private void stoptMonitoringCapture() {
	    if ( observer != null ) {
	        observer.stopWatching();
	    }
	}

    /**
     * Returns the highest image _ID in MediaStore, or 0 when there are no images.
     */
    private int getLastImageId(){
        int id = 0;
        String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor imageCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                null, null,
                MediaStore.Images.Media._ID+" DESC");
        if (imageCursor.moveToFirst()){
            id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        imageCursor.close();
        return id;
    }

	private void addPicture2List() {
        // Registers the new JPEG with the media scanner; the completion callback runs off the main
        // thread, so it posts an event instead of touching views.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileUri.getPath()}, new String[]{"image/jpg"}, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				EventBus.getDefault().post(new CameraImageEvent(path));
			}
		});
	}

	/**
	 * Runs on the main thread through EventBus: stops the observer, adds the scanned path at the
	 * head of the grid, selects it and re-enables the menu.
	 */
	public void onEventMainThread(CameraImageEvent ev) {
		stoptMonitoringCapture();
		galleryRVAdapter.addToHeadAndSelect(ev.url);
		fCapturing = false;
		invalidateOptionsMenu();
	}

	private void checkInMedia(final Uri uri, final int oldId) {
		Log.d(TAG, "Check in media -> old ID: " + oldId);
		final Handler handler = new Handler(Looper.getMainLooper());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int newId = getLastImageId();
				Log.d(TAG, "New ID: " + newId);
				if (newId == oldId) {
					MediaScannerConnection.scanFile(getApplicationContext(), new String[]{uri.toString()}, new String[]{"image/jpg"}, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.v(TAG, "file " + path + " was scanned seccessfully: " + uri);
						}
					});
				}
			}
		};
		handler.postDelayed(r, 2500);
	}

	/**
	 * Keeps the grid rows in list and the selected paths in files, in selection order; Image.pos
	 * is the image's index in files, shown in the badge plus one.
	 */
	public class ImageGalleryRVAdapter extends RecyclerView.Adapter<ImageGalleryRVAdapter.IGViewHolder> {
		private final int selectedColor;
		private SelectImageActivity context;
		private ArrayList<Image> list;
		private ArrayList<String> files;
		/**
		 * LRU cache of MediaStore thumbnails keyed by image _ID, with sizes counted in kilobytes.
		 */
		private LruCache<Long, Bitmap> cachedTumbnails;

		public class IGViewHolder extends RecyclerView.ViewHolder {
			ImageView thumbnail;
			Image image;
			RelativeLayout background;
			TextView cnt;
			public IGViewHolder(View v) {
				super(v);
				background = (RelativeLayout) v;
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail_image);
				cnt = (TextView) v.findViewById(R.id.cnt);
				cnt.setBackgroundColor(selectedColor);
				cnt.setVisibility(View.GONE);

                // The tag holds the holder so the click handler reads whichever image is bound at
                // the time of the click.
                v.setTag(this);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchSelect(image);
						showSelected((IGViewHolder)v.getTag());
					}
				});
			}
		}

		public ImageGalleryRVAdapter(SelectImageActivity context) {
			super();
			// Opaque green in ARGB, used for the badge and the selected-cell background.
			selectedColor = 0xff009000;
			this.context = context;
			list = new ArrayList<>();
			files = new ArrayList<>();
			
			// Get max available VM memory, exceeding this amount will throw an
			// OutOfMemory exception. Stored in kilobytes as LruCache takes an
			// int in its constructor.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use half of the available memory for this memory cache.
			final int cacheSize = maxMemory / 2;

			// With a 256 MB heap, maxMemory is 262144 KB and the cache holds up to 131072 KB of
			// bitmaps.
			cachedTumbnails = new LruCache<Long, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(Long key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}
			};
		}

		public void setSelectedFiles( List<String> files ) {
			this.files = new ArrayList<>(files);
		}
		public void clear() {
			list.clear();
		}

		/**
		 * An image whose path is already in files starts selected, with pos equal to that index.
		 */
		public void add(Image img) {
			int pos = files.indexOf(img.uri.toString());
			if ( pos != -1 ) {
				img.selected = true;
				img.pos = pos;
			}
			list.add(img);
		}

		/**
		 * Adds and selects only a path that is not already selected; id -1 makes onBindViewHolder
		 * load it through Ion, not through a MediaStore thumbnail.
		 */
		public void addToHeadAndSelect(final String fileUri) {
			int pos = files.indexOf(fileUri);
			if ( pos == -1 ) {
				list.add(0, new Image(Uri.parse(fileUri), 0, -1));
				selectFirst();
			}
			notifyDataSetChanged();
		}
		
		public void selectFirst() {
			if ( list.size() > 0 ) {
				if ( !list.get(0).selected ) {
					switchSelect( list.get(0));
				}
			}
		}

		/**
		 * Selecting appends the path, so pos becomes the old size. Deselecting removes it and
		 * renumbers the rest: if files is [a,b,c] and b is deselected, files becomes [a,c] and
		 * c.pos drops from 2 to 1, shown as badge 2.
		 */
		private void switchSelect(Image image) {
			image.selected = !image.selected;
			if ( image.selected ) {
				image.pos = files.size();
				files.add(image.uri.toString());
			} else {
				files.remove(image.uri.toString());
				for (int i = 0; i < list.size(); i++) {
					Image img = list.get(i);
					int pos = files.indexOf(img.uri.toString());
					if ( pos >= 0 ) {
						img.pos = pos;
					}
				}
				notifyDataSetChanged();
			}
			// Updates the title and refreshes the menu with the new count.
			setSelectedCount(files.size());
		}

		/**
		 * Shows the badge and colour only for selected images; the recycled cell is reset
		 * otherwise.
		 */
		private void showSelected(IGViewHolder vh) {
			if (vh.image.selected) {
				vh.cnt.setVisibility(View.VISIBLE);
				vh.cnt.setText(String.valueOf(vh.image.pos + 1));
				vh.background.setBackgroundColor(selectedColor);
			} else {
				vh.cnt.setVisibility(View.GONE);
				vh.background.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		public int getSelectedCount() {
			return files.size();
		}
		public List<String> getSelectedFiles() {
			return files;
		}

		public int getPositionByUri(Uri uri) {
			for ( int i = 0; i < list.size(); ++i ) {
				Uri t = list.get(i).uri;
				if (uri == t) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public IGViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_select_image, parent, false);
			return new IGViewHolder(v);
		}

		@Override
		public void onBindViewHolder(IGViewHolder vh, int position) {
			Image img = list.get(position);
			// Image does not override equals, so this is an identity check: the thumbnail is
			// reloaded only when a different Image is bound to the holder.
			if (!img.equals(vh.image)) {
				vh.image = img;
				if ( img.imageId == -1 ) {
					Ion.with(context).load(vh.image.uri.toString()).withBitmap().smartSize(true).intoImageView(vh.thumbnail);
				} else {
					Bitmap cachedThumbnail = cachedTumbnails.get(img.imageId);
					if ( cachedThumbnail != null ) {
						vh.thumbnail.setImageBitmap(cachedThumbnail);
					} else {
						// MINI_KIND asks MediaStore for its small thumbnail. The result is cached
						// only when one is returned; none clears the recycled cell.
						Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), img.imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
						if ( thumbnail != null ) {
							cachedTumbnails.put(img.imageId, thumbnail);
						}
						// Setting a null bitmap clears any picture left from the cell's previous
						// image.
						vh.thumbnail.setImageBitmap(thumbnail);
					}
				}
			}
			// The badge is refreshed on every bind, because positions change when other images are
			// deselected.
			showSelected(vh);
		}
		
		@Override
		public int getItemCount() {
			return list.size();
		}
	}

	/**
	 * One grid entry: imageId is the MediaStore _ID, or -1 for a captured file added by path.
	 */
	public class Image {
		public Uri uri;
		public int orientation;
		/**
		 * Index into the selected-files list; read only while selected is true.
		 */
		public int pos;
		public long imageId;
		public boolean selected;
		public Image(Uri uri, int orientation, long id) {
			this.uri = uri;
			this.orientation = orientation;
			selected = false;
			this.imageId = id;
		}
	}

	/**
	 * Sets the title from the count and invalidates the menu so onPrepareOptionsMenu shows or
	 * hides the second item.
	 */
	public void setSelectedCount(int cnt) {
		if ( cnt > 0 ) {
			getSupportActionBar().setTitle("Выбрано: " + cnt);
		} else {
			getSupportActionBar().setTitle("Выберите фото");
		}
		invalidateOptionsMenu();
	}

}
