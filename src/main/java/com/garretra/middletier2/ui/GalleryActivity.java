/*
 * Shows a grid of the MediaStore images whose path contains a directory passed in the launch
 * intent, with an optional banner ad. onCreate reads the intent extras, creates a per-directory
 * cache folder under the app's files directory named by a hash of the path, and starts a loader.
 * The loader's cursor reaches loadImages, which keeps only readable image files, fills the
 * parallel imagePaths and imageIds arrays, binds them to an ImageAdapter, destroys the loader and
 * prunes the cache. Once loading is done, onResume drops entries whose files have disappeared and
 * rebinds the grid. openImage hands an image URI to whichever app views images.
 */
package com.garretra.middletier2.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garretra.middletier.ui.ImageOpener;
import com.garretra.middletier.hashing.PathHashUtility;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.middletier2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryActivity  extends Activity implements
LoaderManager.LoaderCallbacks<Cursor>,ImageOpener{
private String directory;
File cacheDir;
private Cursor cursor;
/**
 * imagePaths and imageIds are parallel arrays, where index i of each describes the same image, and
 * they are always replaced together.
 */
private String[] imagePaths;
private long[] imageIds;
/**
 * Set only at the end of loadImages; onResume relies on it because imagePaths is null until then.
 */
private boolean loaded = false;
private ImageAdapter adapter;
static Bitmap grayBitmap;
private boolean showAds = false;
private String adsId = "";
/**
 * The same id is used to start the loader in onCreate and to destroy it in loadImages.
 */
private static int loaderId = 0;
private static String logTag = "GalleryActivity";

AdView adView;



@Override
public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

     setContentView(R.layout.activity_gallery);
     

     // The launching intent must carry extras with a "directory" string, because the query, the
     // cache folder name and the path filter all depend on it.
     directory = getIntent().getExtras().getString("directory");
     showAds = getIntent().getExtras().getBoolean("showAds",false);
     grayBitmap = BitmapFactory.decodeResource(this.getResources(), 
     		R.drawable.grey);
     getLoaderManager().initLoader(loaderId, null, this);
     File file = new File(directory);
     // Hashing the absolute path gives each directory its own cache folder.
     cacheDir = new File(this.getFilesDir(),PathHashUtility.hashPath(file.getAbsolutePath()));
     if(!cacheDir.exists())
    		cacheDir.mkdir();
     
     if (showAds) {
    		adsId = getIntent().getExtras().getString("adsID");
    		      
    		adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adsId);
        
        //add it
        LinearLayout layout = (LinearLayout)findViewById(R.id.layoutAds);
        layout.addView(adView);
        
     	// Initiate a generic request to load it with an ad
     	AdRequest adRequest = new AdRequest.Builder()
     	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        
     	.build();
     	
     	adView.loadAd(adRequest);
     	
     }
}

@Override
public Loader<Cursor> onCreateLoader(int id, Bundle args) {

	String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
	// LIKE with % on both sides matches any path that contains the directory anywhere, so
	// "/sdcard/Pics" also matches "/sdcard/Pics/Trips/a.jpg"; loadImages checks each row again.
	String selection = MediaStore.Images.Media.DATA + " like ? ";
	String[] selectionArgs = { "%"+directory+"%" };
	String sortOrder = MediaStore.Images.Media._ID+" DESC";	
	return new CursorLoader(this,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
}

@Override
public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	loadImages(loader, data);
	
}

@Override
public void onLoaderReset(Loader<Cursor> loader) {


}
public void loadImages(Loader<Cursor> loader, Cursor data) {   
	cursor =data;
   
   // Get relevant columns for use later.
   HashSet<String> imagesToKeep = new HashSet<String>();
   int indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
   int indexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
   int count = cursor.getCount();
   ArrayList<String> pathsList = new ArrayList<String>();
   ArrayList<Long> idsList = new ArrayList<Long>();
   int numImages =0;
   File f;
   
   HashSet<String> filenames = new HashSet<String>();
   for (int i = 0; i < count; i++) {
       cursor.moveToPosition(i);
       long id = cursor.getLong(indexId);
       String imagePath = cursor.getString(indexData);
       f = new File(imagePath);
       String filenameWithEx =FileUtility.getFileName(imagePath);
       // The name is recorded for every row, including rows that fail the filter below, so the
       // cache cleanup also keeps entries for those rows.
       filenames.add(filenameWithEx);
       if(f.exists() && f.canRead() && imagePath.indexOf(directory)>=0 && FileUtility.isImageFile(f.getAbsolutePath())){
	           pathsList.add(imagePath);
	           idsList.add(id);
	           numImages++;
	           
	           
	           
       }
       
   }
   
   this.imagePaths = new String[numImages];
   this.imageIds = new long[numImages];
   
   for(int i=0;i<numImages;i++){
       	this.imagePaths[i]=pathsList.get(i);
       	imagesToKeep.add(this.imagePaths[i]);
       	this.imageIds[i] = idsList.get(i).longValue();
       	
       	
   }
   
   
   
   GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
   adapter = new ImageAdapter(this, this.imagePaths,this.imageIds);
   imagegrid.setAdapter(adapter);
   // Destroying the loader after its first result means later MediaStore changes don't reload the
   // grid; onResume handles only deletions.
   getLoaderManager().destroyLoader(loaderId);
   //clear cache if necessary
   File[] contents = cacheDir.listFiles();
        
   // listFiles returns null if the cache folder is missing or can't be read, in which case cleanup
   // is skipped.
   if(contents != null){
       	for(int i=0;i<contents.length;i++){
       		// A cache file survives only if its name matches a scanned file name; for example,
       		// cached "a.jpg" is kept while any row ends in "/a.jpg".
       		if(!filenames.contains(contents[i].getName())){
           		//delete this file
           		contents[i].delete();
           	}
       	}
   }
   loaded = true;
   return;
}

@Override
public void openImage(String imagePath,Uri imageUri) {
	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	intent.setDataAndType(imageUri, "image/*");
	startActivity(intent);
}

@Override
public void onPause() {
	if(adView != null){
		adView.pause();
	}
	super.onPause();
}

@Override
public void onResume() {
 super.onResume();
 if(loaded == true){
 	boolean removed = false;
 	ArrayList<String> pathsList = new ArrayList<String>();
 	ArrayList<Long> idsList = new ArrayList<Long>();
 	for(int i=0;i<this.imagePaths.length;i++){
     	
         	File f = new File( this.imagePaths[i]);
         	if(!f.exists()){
         		
             	//the file does not exist, don't include in new list
         		removed=true;
             }else{
         		pathsList.add(this.imagePaths[i]);
         		idsList.add(this.imageIds[i]);
             }
         
     }
     
	 // The adapter is rebuilt only when at least one file has vanished; otherwise the grid is left
	 // as it is.
	 if(removed==true){
		 
		 this.imagePaths = new String[pathsList.size()];
		 this.imageIds = new long[pathsList.size()];
	     
	     for(int i=0;i<pathsList.size();i++){
	      	this.imagePaths[i]=pathsList.get(i);
	      	this.imageIds[i] = idsList.get(i).longValue();
	      	
	      	
	     }
	     
	     
	     GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
	     adapter = new ImageAdapter(this, this.imagePaths,this.imageIds);
	     imagegrid.setAdapter(adapter);
	     
	 
	 }
     
 }
 
 // adView is non-null only when ads were requested in onCreate.
 if(adView != null){
 	adView.resume();
}
}

@Override
public void finish() {
	super.finish();
}
@Override
public void onDestroy() {
	// The cursor is closed only when the activity is really finishing, not when it is destroyed
	// for a configuration change. Any exception is ignored, such as when the cursor is still null
	// because no load finished.
	if(isFinishing()){
		try{
			cursor.close();
		}catch(Exception e){
			
		}
	}
	if(adView != null){
		adView.destroy();
	}
	super.onDestroy();
}


	
}
