/*
 * Shows a release-notes dialog at most until marked for the current app version code. shouldShow
 * reads a boolean preference named PREFIX_KEY plus versionCode; showWithStyle builds the dialog
 * only while that key is unset, and markShown sets it. Showing does not set the key, so the notes
 * keep appearing until markShown runs.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.garretra.middletier.R;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileUtility;

public class WhatsNewDialog {

	/**
	 * Key prefix; e.g. versionCode 12 gives the key whatsnew_12.
	 */
	public static String PREFIX_KEY="whatsnew_";
	
	public WhatsNewDialog( Context context) {
		
		this.context = context;
	
	}
	
	private Context context;
	private AlertDialog dialog;

	
	/**
	 * Looks up this app's own package; on NameNotFoundException it prints the trace and returns
	 * null.
	 */
	private PackageInfo getPackageInfo(){
		PackageInfo packageInfo=null;
		try {
			packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {			
			e1.printStackTrace();
		}	
		return packageInfo;
	}
	
	public boolean shouldShow(){		
		
		PackageInfo pInfo = getPackageInfo();
		String prefKey=PREFIX_KEY+pInfo.versionCode;		
		// Unset keys default to false, so a new version code counts as not shown.
		boolean alreadyShown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefKey, false);
		if (!alreadyShown) {
			return true;
		}
		return false;
	}
	
	public void show(String title,String buttonText,int whatsNewRawId,DialogInterface.OnClickListener onClickListener,int color) {

		// Uses the fixed AppCompatLightEmeraldDialog style.
		showWithStyle(title, buttonText, whatsNewRawId, onClickListener, color, R.style.AppCompatLightEmeraldDialog);

	}
	
	public void showWithStyle(String title,String buttonText,int whatsNewRawId,DialogInterface.OnClickListener onClickListener,int color,int theme) {
		
		if(shouldShow()){
			
			// Html.fromHtml treats plain newlines as spaces, so each becomes two breaks; two text
			// lines come out separated by a blank line.
			final String whatsNewStr=FileUtility.readRawResource(context, whatsNewRawId).replace("\n", "<br/><br/>");
			
			TextView textView=new TextView(context);
		
			textView.setText(Html.fromHtml(whatsNewStr));
			// LinkMovementMethod makes links in the HTML respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setClickable(true);
	
			
			// 10 dp vertical and 24 dp horizontal padding converted to pixels for this screen; the
			// bottom gets 20 dp.
			int padV=(int) BitmapUtils.dpToPx(10, context);		
	
			int padH=(int) BitmapUtils.dpToPx(24, context);	
			
			textView.setPadding(padH, padV, padH, padV*2);
			
			dialog = new AlertDialog.Builder(context, theme)
			.setTitle(title)
			.setView(textView)
			.setPositiveButton(buttonText,onClickListener)
			.create();
	
			dialog.show();
		}
		
		
	}
	
	public void showDefault(String title,String buttonText,int whatsNewRawId,DialogInterface.OnClickListener onClickListener) {

		// Resolves the emerald color and keeps the default style.
		show(title,buttonText,whatsNewRawId,onClickListener,context.getResources().getColor(R.color.emerald_color));

	}

	

	public void markShown() {


		// Same lookup as getPackageInfo, but the exception is ignored without logging.
		PackageInfo pInfo =null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {}
		
	
		// Must build the same key as shouldShow so the marked version is found there.
		String prefKey=PREFIX_KEY+pInfo.versionCode;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(prefKey, true);
		// commit writes synchronously, so a shouldShow right after sees the key.
		edit.commit();

	}

	
	
}
