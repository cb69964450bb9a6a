/*
 * Shows one burst's photos in a swipeable pager and lets the user delete one photo or all of them,
 * or share the current one. The intent lists photoPaths and photoIDs are parallel: entry i of each
 * describes the same image. Page p maps to entry size-1-p, which reverses the descending-id order
 * the lists arrive in, so page 0 shows the lowest id. Deleting keeps both lists aligned, removes
 * the MediaStore row and the file, then rebuilds the pager or finishes when nothing is left. Taps
 * on the photo or the screen toggle the task bar.
 */
package com.garretra.silentcamera;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretra.camera.settings.AppConfig;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.util.StringResources;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BurstShotsActivity extends AppCompatActivity implements View.OnTouchListener {

    private ViewPager pager;
    private LinearLayout taskBar;
    /**
     * Paths in the order received. The pager reads them reversed, so page 0 shows the last entry.
     */
    private ArrayList<String> photoPaths;
    /**
     * Row ids as strings, aligned by index with photoPaths. Each one is parsed with Long.parseLong
     * when its image is deleted.
     */
    private ArrayList<String> photoIDs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_burst_shots);
        getSupportActionBar().hide();
        photoPaths = this.getIntent().getStringArrayListExtra("photoPaths");
        photoIDs = this.getIntent().getStringArrayListExtra("photoIDs");
        pager = (ViewPager)this.findViewById(R.id.viewPager);
        taskBar = (LinearLayout)this.findViewById(R.id.layoutTaskBar);
        initPager();
        // An empty listener still makes the bar clickable, so taps on it are consumed there
        // instead of reaching onTouchEvent and hiding the bar.
        taskBar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

            }
        });

        // Trial edition only: the banner is added to the layoutAds container.
        if(AppConfig.trialVersion) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_PHOTO_VIEW_AD_UNIT_ID");

            LinearLayout layout = (LinearLayout) this.findViewById(R.id.layoutAds);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR) .build();
            adView.loadAd(adRequest);
        }
    }



    /**
     * Sets a brand-new adapter. This also refreshes the pager after a deletion, because the pager
     * rebuilds its pages from the shortened list.
     */
    private void initPager(){
        pager.setAdapter(new BurstShotsActivity.PhotoPagerAdapter());
    }

    /**
     * Receives touches that no child view consumed and toggles the task bar when the finger lifts.
     * Other actions return false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(taskBar.getVisibility() ==View.VISIBLE) {
                taskBar.setVisibility(View.GONE);
            }else{
                taskBar.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Asks for confirmation, then deletes the photo on the current page. With 3 photos on page 2
     * the index is 3-1-2 = 0. Afterwards 2 photos remain, page 2 is out of range, and the pager
     * returns to page 0. Emptying the list finishes the activity.
     */
    public void deletePhoto(View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.showOkCancelDialog(null, StringResources.getString(R.string.delete_photo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The page is read when the user confirms, not when the dialog opens.
                        int page = pager.getCurrentItem();
                        if (photoPaths.size()>0){
                            int index = photoPaths.size()-1-page;
                            File file = new File(photoPaths.get(index));
                            photoPaths.remove(index);
                            // photoIDs has not been shifted yet, so index still addresses the
                            // matching id. Both lists drop the same index to stay aligned.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(photoIDs.get(index)));
                            // The MediaStore row is removed first, then the file. Neither result
                            // is checked, so the list entries are dropped even if a delete does
                            // nothing.
                            getContentResolver().delete(uri, null, null);
                            file.delete();
                            photoIDs.remove(index);

                            if(photoPaths.size()==0){
                               finish();
                            }else{
                                initPager();
                                if(page>=photoPaths.size()){
                                    pager.setCurrentItem(0);
                                }else{
                                    pager.setCurrentItem(page);
                                }
                            }


                        }
                    }
                });
    }

    /**
     * Asks for confirmation, then deletes every MediaStore row and file in list order and
     * finishes. The lists themselves are left as they are.
     */
    public void deleteAllPhotos(View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.showOkCancelDialog(null, StringResources.getString(R.string.delete_all_photos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (photoPaths.size()>0){
                            for(int i=0; i<photoPaths.size(); i++){
                                File file = new File(photoPaths.get(i));
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(photoIDs.get(i)));
                                getContentResolver().delete(uri, null, null);
                                file.delete();
                            }

                            finish();

                        }
                    }
                });
    }

    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        int page = pager.getCurrentItem();
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+photoPaths.get(photoPaths.size()-1-page)));
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, StringResources.getString(R.string.share_photo)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decodes the file to fit the screen's longer side and rotates it by the EXIF Orientation tag:
     * 3 gives 180°, 6 gives 90° and 8 gives 270°. Any other value, or unreadable EXIF, leaves it
     * unrotated.
     */
    private Bitmap loadOrientedBitmap(String path){
        Bitmap bitmap =  BitmapUtils.decodeToFitScreen(path, this);
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int angle = 0;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: {
                angle = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
                angle = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                angle = 270;
                break;
            }
        }

        if (angle != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, angle, true);
        }

        return bitmap;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if(taskBar.getVisibility() ==View.VISIBLE) {
                taskBar.setVisibility(View.GONE);
            }else{
                taskBar.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }



    /**
     * Builds one page per photo on demand. The key returned for a page is its own view, which
     * isViewFromObject checks by identity.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PhotoPagerAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View viewLayout = inflater.inflate(R.layout.image_item, null);
            ImageView imageView = (ImageView) viewLayout.findViewById(R.id.imageView);
            // A tap on the photo toggles the task bar; a swipe cancels the touch, and the pager
            // turns the page.
            imageView.setOnTouchListener(BurstShotsActivity.this);
            // The page position maps to the reversed list entry: with 4 photos, position 1 reads
            // entry 2.
            Bitmap bitmap = loadOrientedBitmap(photoPaths.get(photoPaths.size()-1-position));
            // A failed decode leaves the page blank rather than failing.
            if( bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            container.addView(viewLayout, 0);
            return viewLayout;
        }

        // removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object key) {
            container.removeView((View) key);
        }

        @Override
        public int getCount() {
            // Reads the live list, so a removed entry changes the count. Deletions call initPager
            // so the pager picks up the change.
            return photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Parcelable saveState() {
            // No state is kept, so the pager has nothing to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }
    }

}
