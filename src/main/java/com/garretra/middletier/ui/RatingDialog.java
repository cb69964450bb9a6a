/*
 * Shows a five-star rating dialog; any star press closes it and stores true under the caller's
 * preference key. One to three stars only show a thank-you toast. Four or five stars open the
 * app's store page, trying the market: scheme first and falling back to the web URL when no
 * activity handles it. Cancel or back closes without writing the preference.
 */
package com.garretra.middletier.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garretra.middletier.R;
import com.garretra.middletier.util.StringResources;

public class RatingDialog {

	public RatingDialog() {

	}

	public RatingDialog(Context context, String appId, String prefKey) {

		this.context = context;
		this.appId = appId;
		this.prefKey = prefKey;

	}

	private Context context;
	private String appId;
	private String prefKey;

	public void show2(int color) {

		// Uses the fixed AppCompatLightEmeraldDialog style.
		showWithStyle(color, R.style.AppCompatLightEmeraldDialog);

	}

	public void showWithStyle(int color,int theme) {

		// Inflated with no parent; the star buttons are looked up in it after the dialog is built.
		final View view = View.inflate(context, R.layout.rating_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
		
		builder.setCancelable(true);
		
		if (view != null) {
			builder.setView(view);
		}
		
		builder.setTitle(StringResources.getString(R.string.rate));
		builder.setMessage(StringResources.getString(R.string.your_rating));
		builder.setCancelable(true);
		// Cancel writes nothing, so the preference stays unset.
		builder.setNegativeButton(StringResources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// Created before the star listeners are wired so each listener can dismiss this instance.
		final AlertDialog dialog = builder.create();

		ImageButton imageButton1Star = (ImageButton) view.findViewById(R.id.imageButton1Star);
		ImageButton imageButton2Star = (ImageButton) view.findViewById(R.id.imageButton2Star);
		ImageButton imageButton3Star = (ImageButton) view.findViewById(R.id.imageButton3Star);
		ImageButton imageButton4Star = (ImageButton) view.findViewById(R.id.imageButton4Star);
		ImageButton imageButton5Star = (ImageButton) view.findViewById(R.id.imageButton5Star);

		imageButton1Star.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The one-, two- and three-star handlers are identical: dismiss, thank-you toast,
				// then record the preference.
				dialog.dismiss();
				Toast.makeText(context, R.string.thanks_for_rating, Toast.LENGTH_LONG).show();				
				saveRatingShown();
			}
		});
		imageButton2Star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(context, R.string.thanks_for_rating, Toast.LENGTH_LONG).show();				
				saveRatingShown();
			}
		});
		imageButton3Star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(context, R.string.thanks_for_rating, Toast.LENGTH_LONG).show();								
				saveRatingShown();
			}
		});
		imageButton4Star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Four and five stars record the preference first, then open the store page with
				// no toast.
				dialog.dismiss();				
				saveRatingShown();
				try {
			        // The market: link needs an app that handles it; on ActivityNotFoundException
			        // the web URL is opened instead.
			        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
			    }
			    catch (ActivityNotFoundException anfe) {
			        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
			    }
			}
		});
		imageButton5Star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();								
				saveRatingShown();
				try {
			        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
			    }
			    catch (ActivityNotFoundException anfe) {
			        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
			    }
			}
		});

		dialog.show();

	}

	public void showDefault() {
		// The color is resolved from resources and passed to show2.
		show2(context.getResources().getColor(R.color.emerald_color));

	}

	/**
	 * Stores true under the prefKey given to the constructor.
	 */
	private void saveRatingShown() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(prefKey, true);
		// commit writes synchronously before returning.
		edit.commit();

	}

}
