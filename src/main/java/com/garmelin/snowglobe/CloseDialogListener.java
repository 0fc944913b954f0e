/*
 * Closes the crash handler screen when the user presses the crash dialog's Close button, by
 * finishing the given activity.
 */
package com.garmelin.snowglobe;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener
{
	CloseDialogListener(final CrashHandlerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.activity.finish();
	}

	private CrashHandlerActivity activity;
}
