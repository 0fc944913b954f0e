/*
 * Runs the decode off the UI thread behind a non-cancelable loading dialog. The image is read
 * twice: a bounds-only pass sets the sample size, and then the real decode runs. Because the
 * decoder may round the sample size down to a power of two, the result is still checked and scaled
 * so its longer side is at most 1024. onPostExecute shows the bitmap with its orientation, or an
 * error if the bitmap is null, and then clears the activity's loading flag.
 */
package com.garmelin.snowglobe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Loads the picked image in the background, downsampling it so that neither side exceeds 1024 pixels, and reads its
 * orientation.
 */
final class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
{
	@Override
	protected final Bitmap doInBackground(final Void... params)
	{
		return decodeBitmap();
	}

	/**
	 * Decodes the bitmap from {@link #uri}.
	 */
	private Bitmap decodeBitmap()
	{
		try
		{
			Bitmap bitmap;
			final BufferedInputStream in;
			final String uriString = this.uri.toString();
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			// Only content and file URIs are opened; any other scheme yields a null bitmap and the
			// unsupported-format error.
			if (uriString.startsWith("content") || uriString.startsWith("file")) //$NON-NLS-1$//$NON-NLS-2$
			{
				in = new BufferedInputStream(this.activity.getContentResolver().openInputStream(Uri.parse(uriString)),
						16384);
			}
			else
			{
				in = null;
			}

			if (in != null)
			{
				// measure
				final BitmapFactory.Options trialOpts = new BitmapFactory.Options();
				trialOpts.inJustDecodeBounds = true;
				// inJustDecodeBounds fills outWidth and outHeight without allocating pixels; this
				// pass uses up the stream, so it is closed and the URI is reopened for the real
				// decode.
				BitmapFactory.decodeStream(in, null, trialOpts);
				in.close();
				// Example: for 3000x2000, max(2.93, 1.95) rounds up to 3; for an image whose sides
				// are both at most 1024, the value is 1 and the image is decoded at full size.
				opts.inSampleSize = (int) Math
						.ceil(Math.max(trialOpts.outWidth / 1024.0, trialOpts.outHeight / 1024.0));

				// reopen
				final BufferedInputStream inAgain = new BufferedInputStream(this.activity.getContentResolver()
						.openInputStream(Uri.parse(uriString)), 16384);
				opts.inDither = false;
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				bitmap = BitmapFactory.decodeStream(inAgain, null, opts);
				inAgain.close();
				if (bitmap != null)
				{
					// downsize if needed
					final boolean needsResize;
					final int bitmapWidth = bitmap.getWidth();
					final int bitmapHeight = bitmap.getHeight();
					if (bitmapWidth > 1024 || bitmapHeight > 1024)
					{
						needsResize = true;
					}
					else
					{
						needsResize = false;
					}

					if (needsResize)
					{
						final int newWidth;
						final int newHeight;
						// Width sets the scale only when it is the strictly longer side; a square
						// image takes the height branch. Example: 1500x1000 scales by 1024/1500 to
						// 1024x682.
						if (bitmapWidth > bitmapHeight && bitmapWidth > 1024)
						{
							newWidth = 1024;
							final float scaleFactor = 1024f / bitmapWidth;
							newHeight = (int) (scaleFactor * bitmapHeight);
						}
						else
						{
							final float scaleFactor = 1024f / bitmapHeight;
							newHeight = 1024;
							newWidth = (int) (scaleFactor * bitmapWidth);
						}
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
					}
				}
			}
			else
			{
				bitmap = null;
			}

			// Orientation is read even when decoding failed; it goes into a field because
			// doInBackground can return only the bitmap.
			this.orientation = this.activity.readOrientation(this.uri);
			return bitmap;
		}
		catch (final IOException ex)
		{
			ImageSelectionActivity.LOG.log(Level.SEVERE, "", ex); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	protected final void onPostExecute(final Bitmap bitmap)
	{
		this.activity.dismissDialog(ImageSelectionActivity.DIALOG_LOADING);
		if (bitmap != null)
		{
			this.activity.applyButton.setEnabled(true);
			this.activity.errorText.setVisibility(View.GONE);
			this.activity.imageView.setVisibility(View.VISIBLE);
			this.activity.imageView.setBitmap(bitmap, this.orientation, true);
		}
		else
		{
			this.activity.showError(R.string.unsupported_file_format);
		}
		// Cleared last so that a later pick can start a new load.
		this.activity.loading = false;
	}

	@Override
	protected final void onPreExecute()
	{
		this.activity.showDialog(ImageSelectionActivity.DIALOG_LOADING);
	}

	LoadImageTask(final ImageSelectionActivity activity, final Uri uri)
	{
		super();
		this.activity = activity;
		this.uri = uri;
	}

	private ImageSelectionActivity activity;
	private final Uri uri;
	private int orientation = 0;
}
