/*
 * Shows a non-cancelable animated loading dialog and polls a CompletionCheck until it reports
 * completion or the timeout passes. show starts a Timer whose task only posts messages to a
 * Handler every 80 ms; the Handler runs on the looper of the thread that built this object, so the
 * check and callbacks run there, not on the timer thread. On completion it calls onComplete and
 * dismisses. On timeout it stops polling, hides the animation and calls onTimeout but leaves the
 * dialog open. The check and callback must be set before the first message is handled.
 */
package com.garretra.middletier.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretra.middletier.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {

	public LoadingDialog(Context context) {
		this.context = context;
	}
	
	private CompletionCheck completionCheck;
	private LoadingCallback callback;
	private TextView statusText;
	private ImageView iconView;
	private Button cancelButton;
	private Context context;
	protected Dialog dialog;
	/**
	 * Seconds allowed before onTimeout; no setter exists, so it stays 60.
	 */
	private int timeoutSeconds=60;
	/**
	 * True from show until dismiss or a timeout cancels the timer; the handler ignores messages
	 * while false.
	 */
	private boolean running=false;
	
	private Timer timer;
	/**
	 * Wall-clock millis taken at show, the base for elapsed time.
	 */
	private long startTime; 

	/**
	 * Builds the dialog and binds statusText, iconView and cancelButton, which the handler later
	 * uses.
	 */
	private Dialog createDialog(String statusMessage,View.OnClickListener onClickListener) {

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the layout's own content is visible.
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gps_load_view, null);
		statusText=(TextView)view.findViewById(R.id.textViewStatus);
    	statusText.setText(statusMessage);
    	
    	iconView = (ImageView) view.findViewById(R.id.imageView1);
    	iconView.setImageBitmap(null);
    	iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.loading_animation));
    	// The cast requires loading_animation to be an animation drawable; post defers start to a
    	// later pass of the view's queue instead of during construction.
    	final AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();    	    	
    	iconView.post(new Runnable() {
			
			@Override
			public void run() {
				if (animationDrawable != null) {
					animationDrawable.start();
				}
				
			}
		});
    	
    	cancelButton=(Button) view.findViewById(R.id.buttonCancel);
    	loadingDialog.setContentView(view);
    	// Back and outside touches cannot close it; closing is left to the caller's cancel
    	// listener, dismiss or completion.
    	loadingDialog.setCancelable(false);
        cancelButton.setOnClickListener(onClickListener);
        
		return loadingDialog;

	}

	/**
	 * Runs on the timer thread and only posts an empty message, so all state is read on the
	 * Handler's thread.
	 */
	private class PollTask extends TimerTask {
		
		public void run() {

			Message message = Message.obtain(handler);
			handler.sendMessage(message);
		}
	}

	public void show(String statusMessage,View.OnClickListener onClickListener) {

		
		startTime = System.currentTimeMillis();
		
		timer=new Timer();
		// First poll immediately, then every 80 ms; e.g. the 60 s limit spans about 750 polls.
		timer.scheduleAtFixedRate(new PollTask(), 0, 80);
		running = true;
		dialog = createDialog(statusMessage, onClickListener);
		dialog.show();

	}

	/**
	 * Does nothing before show; cancels the timer only while running, and swallows any exception
	 * from dismissing.
	 */
	public void dismiss() {

		if (dialog != null) {
			if (running) {
				timer.cancel();
				running=false;
			}
			try {
				dialog.dismiss();
			} catch (Exception e) {
				;
			}

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Polls queued before the timer was cancelled are dropped.
			if (!running) {
				return;
			}
			// dismiss also clears running, so messages still queued are dropped.
			if (completionCheck.isComplete()) {
				timer.cancel();
				callback.onComplete();
				dismiss();
			} else {
				// Integer division truncates: 60999 ms gives 60, not above 60, so the timeout
				// fires only after 61 s.
				long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;				
				if (elapsedSeconds > timeoutSeconds) {
					timer.cancel();
					running = false;
					// The dialog stays up after a timeout; the spinner is hidden and onTimeout
					// decides what follows.
					iconView.setVisibility(View.GONE);
					callback.onTimeout();
				}
			}

		}
	};

	public void setCompletionCheck(CompletionCheck completionCheck) {
		this.completionCheck = completionCheck;

	}

	public void setCallback(LoadingCallback callback) {
		this.callback = callback;
	}

	

}
