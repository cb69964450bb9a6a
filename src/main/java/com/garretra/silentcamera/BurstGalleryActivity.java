/*
 * Lists the burst groups found in one folder and opens a chosen group in BurstShotsActivity. Each
 * time the screen resumes, a loader queries the MediaStore for images whose path contains the
 * folder from the "directory" extra, with the newest id first. populateShots groups the returned
 * JPEG files into TagData entries by the text between "_BS_" and the next underscore, and
 * GalleryAdapter shows one row per group. Each row's thumbnail is made off the main thread from
 * the group's first path and cached as a small JPEG in a per-folder directory under the app's
 * files dir, so later binds only read that file. The loader is destroyed once the list is built,
 * so returning to this screen queries again and shows deletions.
 */
package com.garretra.silentcamera;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.TagData;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.hashing.PathHashUtility;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class BurstGalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private static String TAG="BurstGalleryActivity";
    /**
     * Fixed id for the single loader: onResume starts it and populateShots destroys it, so each
     * resume runs a fresh query.
     */
    private static int LOADER_ID=1034;
    private AdView adView;
    /**
     * One TagData per burst group, in the order each group's first row, the one with the highest
     * id, appears in the cursor. GalleryAdapter reads it by position.
     */
    private ArrayList<TagData> shots ;
    private GalleryAdapter adapter;
    /**
     * Last cursor the loader delivered, kept so onDestroy can close it when the activity finishes.
     */
    private Cursor cursor;
    private boolean loaded=false;
    /**
     * Thumbnail cache for this folder, named by a hash of the folder's absolute path so each
     * folder gets its own directory.
     */
    private File cacheDir;
    private String directory;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader is created as a CursorLoader, so the data it delivers is a Cursor and the
        // cast holds.
        populateShots(loader,(Cursor) data);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setContentView(R.layout.activity_burst_gallery);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        // The caller must supply the "directory" extra. It is used here as the cache key and again
        // as the path filter in the query and in populateShots.
        directory = getIntent().getExtras().getString("directory");
        File f = new File(directory);
        cacheDir = new File(getFilesDir(), PathHashUtility.hashPath(f.getAbsolutePath()));
        // mkdir creates only the last level, which is enough because getFilesDir returns an
        // existing directory.
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }

        // Ads are shown only in the trial edition. Otherwise adView stays null, which is why
        // onResume, onPause and onDestroy test it.
        if(AppConfig.trialVersion) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_GALLERY_AD_UNIT_ID");
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.layoutAds);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the path and row id are read. The path is used for grouping and labels, and the id
        // for ordering, stale-thumbnail checks and deletion.
        String[] projection = new String[] {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };
        // The folder is wrapped in % wildcards, so any path containing it as a substring matches.
        // populateShots then filters further on the marker, the suffix and the file's existence.
        String[] selectionArgs = new String[] {
                "%"+directory+"%"
        };

        // Descending _ID puts the most recently inserted images first, and this order decides each
        // group's first path.
        return new CursorLoader(this,MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, MediaStore.Images.Media.DATA + " like ? ",selectionArgs, MediaStore.Images.Media._ID + " DESC");
    }

    /**
     * Returns the text between the first "_BS_" and the next underscore, or null when either one
     * is missing. For "IMG_BS_7_3.jpg" the marker ends at index 7 and the next underscore is at 8,
     * giving "7". "IMG_BS_7.jpg" gives null.
     */
    private  String parseBurstId(String path){
        String result =null;
        String patternMarker="_BS_";
        int index1 = path.indexOf(patternMarker);
        int index2 =-1;
        if(index1>=0){
            index1 = index1 + patternMarker.length();
            index2 = path.indexOf('_',index1);
            if(index2>=0){
                result = path.substring(index1,index2);
            }
        }
        return result;
    }

    /**
     * Takes the file name up to its first underscore, or "" when there is none. For
     * "IMG_BS_7_3.jpg" this is "IMG", which becomes the row's label.
     */
    private String getBurstPrefix(String path){
        String name = FileUtility.getFileName(path);
        int index = name.indexOf("_");
        if(index>=0){
            return name.substring(0,index);
        }else{
            return "";
        }
    }

    /**
     * Runs on each load result. A row is skipped unless its path contains the folder and "_BS_",
     * ends in lowercase ".jpg", exists on disk and yields a burst id. The first row seen for an id
     * creates the group and fixes its first path. Later rows append their path and id, so the
     * lists keep the cursor's descending-id order, and the group's id and label end up taken from
     * its last row, the one with the lowest id.
     */
    public void populateShots(Loader<Cursor> loader, Cursor data ) {
        cursor = data;
        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        shots= new ArrayList<>();
        int count = cursor.getCount();
        // Maps each burst id to its group so that rows of one burst join the same entry even when
        // they are not adjacent in the cursor.
        Hashtable<String,TagData> lookup = new Hashtable<String, TagData>();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            long id = cursor.getLong(idColumn);
            String path = cursor.getString(columnData);
            File f = new File(path);

            //burst
            if (path.indexOf(directory)>=0 && path.indexOf("_BS_")>=0 && path.endsWith(".jpg") && f.exists()){
                String burstId = this.parseBurstId(path);
                if(burstId!=null){
                    if(!lookup.containsKey(burstId)){
                        TagData burstShots = new TagData();
                        burstShots.setBurstPrefix(burstId);
                        burstShots.setId(id);
                        burstShots.setFirstPath(path);
                        burstShots.addPhotoPath(path);
                        burstShots.addPhotoId(""+id);
                        burstShots.setTimestampText(getBurstPrefix(path));
                        shots.add(burstShots);
                        lookup.put(burstId,burstShots);
                    }else{
                        TagData burstShots = lookup.get(burstId);
                        burstShots.setId(id);
                        burstShots.addPhotoPath(path);
                        burstShots.addPhotoId(""+id);
                        burstShots.setTimestampText(getBurstPrefix(path));
                    }
                }
            }
        }

       // A new adapter is set on each load, so the list shows the latest query.
       ListView listView = (ListView)findViewById(R.id.listViewBurstShots);
       adapter = new GalleryAdapter();
       listView.setAdapter(adapter);
       // Once the loader is destroyed, initLoader in the next onResume creates a new one instead
       // of reusing this result, so deletions made in BurstShotsActivity appear.
       this.getLoaderManager().destroyLoader(this.LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        getLoaderManager().initLoader(LOADER_ID,null,this);
        if(adView!=null) {
            adView.resume();
        }
    }

    public void onPause() {
        if(adView!=null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cursor is closed only when the activity is finishing. If no load ever finished, the
        // cursor is null and the exception is swallowed.
        if (isFinishing()) {
            try {
                cursor.close();
            } catch (Exception e) {}
        }
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Holds the views of a recycled row. id holds the group id bound last, and the thumbnail task
     * compares against it to drop results meant for an earlier group.
     */
    class ViewHolder {
        long id;
        ImageView thumbnail;
        TextView timestampText;
        TextView countText;
        int position;
    }


    public class GalleryAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public GalleryAdapter(){
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return shots.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final TagData item = shots.get(position);
            View vi = convertView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                vi = inflater.inflate(R.layout.burst_shot_item, null);
                viewHolder.thumbnail = (ImageView)vi.findViewById(R.id.thumbImage);
                viewHolder.timestampText = (TextView)vi.findViewById(R.id.textViewTimestamp);
                viewHolder.countText = (TextView)vi.findViewById(R.id.textViewBurstShotsNum);
                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.thumbnail.setId(position);
            viewHolder.id = item.getId();
            // The string resource must contain the literal "xxxxx"; otherwise the text appears
            // without the count.
            viewHolder.countText.setText(StringResources.getString(R.string.num_photos).replace("xxxxx", "" + item.getCount()));
            viewHolder.timestampText.setText(item.getTimestampText());
            viewHolder.position = position;
            // A fresh listener is set on every bind, so a recycled row opens the group it now
            // shows rather than the one it showed before.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), BurstShotsActivity.class);
                    intent.putStringArrayListExtra("photoPaths",item.getPhotoPaths());
                    intent.putStringArrayListExtra("photoIDs",item.getPhotoIds());
                    // Paths and ids travel as two parallel lists in descending-id order, and
                    // BurstShotsActivity relies on them being aligned by index.
                    startActivityForResult(intent,1000);
                }
            });

            // A task starts on every bind, including rebinds of the same row. After the first, the
            // cache file makes repeats a plain file read.
            GalleryThumbnailAsyncTask thumbnailTask = new GalleryThumbnailAsyncTask(item);
            thumbnailTask.execute(new ViewHolder[]{viewHolder});

            return vi;
        }

        /**
         * Loads one group's thumbnail in the background and hands it to showBitmap on the main
         * thread.
         */
        class GalleryThumbnailAsyncTask extends AsyncTask {
            private ViewHolder holder;
            private final TagData item;

            GalleryThumbnailAsyncTask(TagData item) {
                this.item = item;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadThumbnail((ViewHolder[])params);
            }

            protected void onPostExecute(Object result) {
                this.showBitmap((Bitmap)result);
            }

            /**
             * The cache file takes the name of the group's first photo file. On a miss, a
             * thumbnail is built from that photo with size argument 200 and saved at JPEG quality
             * 60, so later binds load the saved file instead.
             */
            protected Bitmap loadThumbnail(ViewHolder... params) {
                this.holder = params[0];
                Bitmap bitmap=null;
                File thumbnailFile = new File(cacheDir,FileUtility.getFileName(item.getFirstPath()));
                if(thumbnailFile.exists()){
                    bitmap = FileUtility.loadBitmap(thumbnailFile.getAbsolutePath());
                }else {
                    bitmap = BitmapUtils.createThumbnail(item.getFirstPath(),200);
                    FileUtility.saveBitmapAsJpeg(thumbnailFile.getAbsolutePath(), bitmap, 60);
                }

                return bitmap;
            }

             /**
              * A null bitmap leaves the ImageView as it was, and so does a row that has since been
              * bound to another group.
              */
             protected void showBitmap(Bitmap result) {
                super.onPostExecute(result);
                if( result!= null && this.holder.id == item.getId() ) {
                    this.holder.thumbnail.setImageBitmap(result);
                }
            }
        }
    }

}
