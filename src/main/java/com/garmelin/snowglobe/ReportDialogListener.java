/*
 * Handles the crash dialog's Report button by starting the log send, which falls back to an
 * install prompt when no collector app is found.
 */
package com.garmelin.snowglobe;

import android.content.DialogInterface;

final class ReportDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.activity.showLogCollectorPrompt();
	}

	ReportDialogListener(final CrashHandlerActivity activity)
	{
		this.activity = activity;
	}

	private CrashHandlerActivity activity;
}
