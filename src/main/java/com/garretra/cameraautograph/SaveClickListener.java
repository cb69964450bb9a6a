/*
 * Handles the Save button: in the trial edition it shows a message once no signed photo remains;
 * otherwise it hides the button and starts the activity's save task.
 */
package com.garretra.cameraautograph;

import android.view.View;

import com.garretra.cameraautograph.common.AppConfig;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.util.StringResources;

/**
 * Saves the signed copy in the background. The trial refuses once no signed photo remains.
 */
public class SaveClickListener implements View.OnClickListener {
	private AutographActivity activity;

	public SaveClickListener(AutographActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The count check only runs in the trial edition; the full edition always saves.
		if (AppConfig.trial && activity.getRemainingCount(activity) == 0) {
			new MessageDialog(activity).show(null,
					StringResources.getString(R.string.autograph_trial_over),
					StringResources.getString(android.R.string.ok));
			return;
		}
		// Saving once: the save button stays hidden from now on.
		activity.exiting = true;
		activity.saveButton.setVisibility(View.GONE);
		// SaveTask is an inner class of AutographActivity, so it is created through the activity
		// instance.
		activity.new SaveTask().execute();
	}
}
