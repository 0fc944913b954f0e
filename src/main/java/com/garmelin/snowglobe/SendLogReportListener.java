package com.garmelin.snowglobe;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on the install prompt; opens the Log Collector's store page. Coming back from there sends the
 * log and closes the crash screen.
 */
final class SendLogReportListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.xtralogic.android.logcollector")); //$NON-NLS-1$
		// A request code is passed so that returning from the store, even with RESULT_CANCELED,
		// reaches CrashHandlerActivity, which then sends the log.
		this.activity.startActivityForResult(intent, CrashHandlerActivity.REQ_SEND_CRASH_LOG);
	}

	SendLogReportListener(final CrashHandlerActivity activity)
	{
		this.activity = activity;
	}

	private CrashHandlerActivity activity;
}
