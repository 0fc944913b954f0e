/*
 * Finishes the crash handler activity when the log collector prompt is cancelled, ending the crash
 * flow without sending anything.
 */
package com.garmelin.snowglobe;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.activity.finish();
	}

	FinishDialogListener(final CrashHandlerActivity activity)
	{
		this.activity = activity;
	}

	private CrashHandlerActivity activity;
}
