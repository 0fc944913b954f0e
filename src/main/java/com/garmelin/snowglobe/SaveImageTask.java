/*
 * Exports the masked image off the UI thread, showing a non-cancelable saving dialog from
 * onPreExecute until onPostExecute.
 */
package com.garmelin.snowglobe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

final class SaveImageTask extends AsyncTask<Void, Void, File>
{
	@Override
	protected final File doInBackground(final Void... params)
	{
		return this.activity.imageView.exportMaskedImage();
	}

	@Override
	protected final void onPostExecute(final File saved)
	{
		this.activity.dismissDialog(ImageSelectionActivity.DIALOG_SAVING);
		// On success, the file's absolute path goes back to the caller under "image_path" with
		// RESULT_OK and the activity finishes. When the export returns null, the activity stays
		// open with a toast so the user can try again.
		if (saved != null)
		{
			final Intent returnData = new Intent();
			returnData.putExtra("image_path", saved.getAbsolutePath()); //$NON-NLS-1$
			this.activity.setResult(Activity.RESULT_OK, returnData);
			this.activity.finish();
		}
		else
		{
			final CharSequence errorMessage = "Sorry, there was an error saving the file. Please try again"; //$NON-NLS-1$
			Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		// Cleared in both cases so that a later click can save again.
		this.activity.saving = false;
	}

	@Override
	protected final void onPreExecute()
	{
		this.activity.showDialog(ImageSelectionActivity.DIALOG_SAVING);
	}

	SaveImageTask(final ImageSelectionActivity activity)
	{
		this.activity = activity;
	}

	private ImageSelectionActivity activity;
}
