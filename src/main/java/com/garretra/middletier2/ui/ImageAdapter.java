/*
 * Supplies the gallery grid's square image cells. getView binds a cell to a position and shows the
 * grey placeholder. It then starts a ThumbnailTask that creates or loads the thumbnail off the
 * main thread. The cell's tag carries the bound path, and the task shows its result only if the
 * tag still matches.
 */
package com.garretra.middletier2.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileUtility;

import java.io.File;

/**
 * Grid cells of GalleryActivity: one thumbnail per image, cached in the activity's cache folder
 * under the image's file name, the grey bitmap while it loads. A tap opens the image.
 */
public class ImageAdapter extends BaseAdapter {
	private static final int THUMBNAIL_SIZE = 200;
	/**
	 * The constructor casts its context to GalleryActivity, so any other context throws
	 * ClassCastException.
	 */
	private GalleryActivity activity;
	/**
	 * paths and ids are parallel arrays: index i in both describes the same image.
	 */
	private String[] paths;
	private long[] ids;

	public ImageAdapter(Context context, String[] paths, long[] ids) {
		this.activity = (GalleryActivity) context;
		this.paths = paths;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return ids[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its size and scale settings, so only a new cell sets them.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			int size = (int) BitmapUtils.dpToPx(100, activity);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The tag is what onPostExecute compares against, to drop results meant for an earlier
		// position.
		imageView.setTag(paths[position]);
		// Reset here so a recycled cell does not keep showing the previous image while the new one
		// loads.
		imageView.setImageBitmap(GalleryActivity.grayBitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The content URI is built from the image's media id, not from its path.
				activity.openImage(paths[position],
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[position]));
			}
		});
		// A task starts on every bind, including rebinds of cells whose thumbnail is already
		// cached.
		new ThumbnailTask(imageView, paths[position]).execute();
		return imageView;
	}

	class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView imageView;
		private String path;

		ThumbnailTask(ImageView imageView, String path) {
			this.imageView = imageView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The cache key is the file name alone, so two images with the same name in different
			// folders share one cache file.
			File thumbnailFile = new File(activity.cacheDir, FileUtility.getFileName(path));
			// A cached file is decoded instead of being recreated from the full image.
			if (thumbnailFile.exists()) {
				return FileUtility.loadBitmap(thumbnailFile.getAbsolutePath());
			}
			Bitmap bitmap = BitmapUtils.createThumbnail(path, THUMBNAIL_SIZE);
			// Written at JPEG quality 60 so the next bind can read it from the cache.
			FileUtility.saveBitmapAsJpeg(thumbnailFile.getAbsolutePath(), bitmap, 60);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A recycled cell shows another image by now.
			if (result != null && path.equals(imageView.getTag())) {
				imageView.setImageBitmap(result);
			}
		}
	}
}
