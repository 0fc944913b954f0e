/*
 * Lets the user pick an image, view it in a masked image view and save the cropped result, which
 * is returned to the caller as the activity result. onCreate opens the picker at once, the
 * picker's result starts a LoadImageTask, and the apply button starts a SaveImageTask. The flags
 * pickerPending, loading and saving allow at most one picker, load and save in flight; the tasks
 * clear loading and saving when they end. Errors, including an image the view reports as too
 * small, disable apply and show a message in place of the image.
 */
package com.garmelin.snowglobe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmelin.snowglobe.image.ImagePicker;
import com.garmelin.snowglobe.ui.MaskedImageView;
import com.garmelin.snowglobe.ui.ImageSizeCallback;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageSelectionActivity extends Activity implements ImageSizeCallback
{
	private boolean pickerPending;
	private ImagePicker imagePicker;

	/**
	 * Reads the orientation from the given URI. If the URI can be queried it loads it from the DB; otherwise it
	 * parses EXIF headers with {@link ExifInterface}.
	 */
	@SuppressWarnings("boxing")
	int readOrientation(final Uri uri)
	{
		int orientation;
		// A null cursor means the URI could not be queried; only then is EXIF tried, and only for
		// names ending in .jpg or .jpeg.
		final Cursor c = getContentResolver().query(uri, null, null, null, null);
		if (c != null)
		{
			boolean haveOrientation = c.moveToFirst();
			// Orientation stays 0 when the cursor is empty or has no orientation column.
			haveOrientation = haveOrientation && c.getColumnIndex(MediaColumns.ORIENTATION) != -1;
			if (haveOrientation)
			{
				orientation = c.getInt(c.getColumnIndex(MediaColumns.ORIENTATION));
			}
			else
			{
				orientation = 0;
			}
			c.close();
		}
		else
		{
			orientation = 0;
			final String pathLc = uri.toString().toLowerCase();
			if (pathLc.endsWith(".jpeg") || pathLc.endsWith(".jpg")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				try
				{
					// The URI string is handed to ExifInterface as a file path; a read failure is
					// logged and leaves orientation at 0.
					final ExifInterface ei = new ExifInterface(uri.toString());
					orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				}
				catch (final IOException ex)
				{
					LOG.log(Level.SEVERE, "", ex); //$NON-NLS-1$
				}
			}
		}
		return orientation;
	}

	/**
	 * Shows the string resource errorId in place of the image and disables apply, so a failed or
	 * rejected image can't be saved.
	 */
	void showError(final int errorId)
	{
		final CharSequence message = getText(errorId);
		this.applyButton.setEnabled(false);
		this.errorText.setVisibility(View.VISIBLE);
		this.errorText.setText(message);
		this.imageView.setVisibility(View.INVISIBLE);
	}

	public static void start(final Activity context)
	{
		final Intent intent = new Intent(context, ImageSelectionActivity.class);
		// SINGLE_TOP reuses an instance already on top of the stack instead of creating a second
		// one; the result returns to the caller under REQ_IMAGE_SELECTED.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivityForResult(intent, REQ_IMAGE_SELECTED);
	}

	/**
	 * Guards against calling {@link ImagePicker#pickImage()} twice. If a previous picker intent is pending return
	 * results, calling this does nothing.
	 */
	final void launchPicker()
	{
		if (this.pickerPending == false && isFinishing() == false)
		{
			this.imagePicker.pickImage();
			this.pickerPending = true;
		}
	}

	/**
	 * Guards against double-tap saves by ensuring that only one save task runs at any one time during this activity's
	 * life.
	 */
	protected final void save()
	{
		if (this.saving == false)
		{
			this.saving = true;
			new SaveImageTask(this).execute();
		}
	}

	@Override
	public final void onImageTooSmall()
	{
		showError(R.string.image_too_small);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Requests the picker doesn't recognise go to the superclass. A picked URI starts a load
		// unless one is running; with no URI the activity finishes only if nothing is shown yet
		// and the result isn't RESULT_OK, so cancelling a second pick keeps the current image.
		if (this.imagePicker.handleActivityResult(requestCode, resultCode, data))
		{
			this.pickerPending = false;
			if (this.imagePicker.getPickedUri() != null)
			{
				final Uri pickedUri = this.imagePicker.getPickedUri();
				if (this.loading == false)
				{
					this.loading = true;
					new LoadImageTask(this, pickedUri).execute();
				}
			}
			else
			{
				if (this.imageView.getDrawable() == null && resultCode != Activity.RESULT_OK)
				{
					finish();
				}
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();

		// setContentView triggers onContentChanged, so these fields are set before onCreate
		// continues past setContentView.
		this.imageView = findViewById(R.id.pinch_image_view);
		this.applyButton = findViewById(R.id.apply);
		this.anotherButton = findViewById(R.id.another);
		this.errorText = findViewById(R.id.loading_error);
		this.imageView.setZoomListener(this);

		// Apply stays disabled until LoadImageTask has shown a decoded image.
		this.applyButton.setEnabled(false);
		this.errorText.setVisibility(View.GONE);
		this.applyButton.setOnClickListener(new SaveClickListener(this));
		this.anotherButton.setOnClickListener(new PickerClickListener(this));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_selection_activity);
		// The picker must exist before launchPicker runs, because launchPicker calls it directly.
		this.imagePicker = new ImagePicker(this);
		launchPicker();
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		switch (id)
		{
			case DIALOG_LOADING:
			{
				final ProgressDialog result = new ProgressDialog(this);
				// Not cancelable, so the dialog stays until the task's onPostExecute dismisses it.
				result.setCancelable(false);
				result.setMessage("Loading image...");
				return result;
			}
			case DIALOG_SAVING:
			{
				final ProgressDialog result = new ProgressDialog(this);
				result.setCancelable(false);
				result.setMessage("Cropping image...");
				return result;
			}
			default:
			{
				return super.onCreateDialog(id);
			}
		}
	}

	Button applyButton;
	MaskedImageView imageView;
	/**
	 * True while a LoadImageTask runs; set in onActivityResult and cleared by the task.
	 */
	boolean loading;
	private Button anotherButton;
	/**
	 * True while a SaveImageTask runs; set in save and cleared by the task.
	 */
	boolean saving;
	TextView errorText;

	/**
	 * Dialog ids shown and dismissed by LoadImageTask and SaveImageTask.
	 */
	static final int DIALOG_LOADING = 912;
	static final int DIALOG_SAVING = 8392;
	/**
	 * Same value as SnowglobeActivity.SELECT_IMAGE, which is how the caller recognises this
	 * activity's result.
	 */
	private static final int REQ_IMAGE_SELECTED = 1123;

	static final Logger LOG = Logger.getLogger(ImageSelectionActivity.class.getName());
}
