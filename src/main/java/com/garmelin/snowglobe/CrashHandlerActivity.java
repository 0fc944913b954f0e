/*
 * Shows a crash prompt as soon as the activity is created and, if the user agrees, hands log
 * collection to an external log collector app through an intent. onCreate opens the ask dialog,
 * and its Report button calls showLogCollectorPrompt. That method tries sendLogReport and, when no
 * activity resolves the collector intent, shows a second dialog asking the user to install the
 * collector. Either dialog's negative button finishes the activity, and so does a successful send.
 */
package com.garmelin.snowglobe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class CrashHandlerActivity extends Activity
{
	/**
	 * Returns true only when at least one activity matches the collector action; in that case it
	 * starts that activity with the mail target, subject, log format and tag filters, and finishes
	 * this one.
	 */
	private boolean sendLogReport()
	{
		boolean result;
		final Intent intent = new Intent("com.xtralogic.logcollector.intent.action.SEND_LOG");
		PackageManager mgr = getPackageManager();
		// Checking for a match first means startActivity is never called with no collector
		// installed, which would throw ActivityNotFoundException.
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.isEmpty())
		{
			result = false;
		}
		else
		{
			// Use an intent to get the log
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION", Intent.ACTION_SENDTO);
			intent.putExtra("com.xtralogic.logcollector.intent.extra.DATA", Uri.parse("mailto:support@crash-reports.example"));
			intent.putExtra("com.xtralogic.logcollector.intent.extra.ADDITIONAL_INFO",
					"Please describe what you were doing just before the crash if possible, and then press Send:\n\n\n");
			intent.putExtra(Intent.EXTRA_SUBJECT, "[Crash report]");
			intent.putExtra("com.xtralogic.logcollector.intent.extra.FORMAT", "threadtime");
			// Filters use logcat's tag:level form; the listed tags are kept at their given levels
			// and the final "*:S" silences every other tag.
			intent.putExtra("com.xtralogic.logcollector.intent.extra.FILTER_SPECS", new String[]
			{
					"AndroidRuntime:E", "dow-snowglobe-engine:V", "DEBUG:I", "System.err:V", "dalvikvm:W", "ActivityManager:E", "WindowManager:E", "*:S"
			});
			startActivity(intent);
			finish();
			result = true;
		}
		return result;
	}

	protected final void showLogCollectorPrompt()
	{
		if (sendLogReport() == false)
		{
			showDialog(DIALOG_LOG_COLLECTOR_PROMPT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with the crash-log request code retries the send; whatever the request code,
		// the activity then finishes.
		if (requestCode == REQ_SEND_CRASH_LOG)
		{
			sendLogReport();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showDialog(DIALOG_ASK_CRASH_LOG);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_ASK_CRASH_LOG:
				return new AlertDialog.Builder(this).setTitle("Oops!")
						.setMessage(
								"Sorry, Snowglobe encountered a problem and had to close. "
										+ "Would you like to send a crash report, which may help the author to fix the problem?")
						.setPositiveButton("Report", new ReportDialogListener(this)).setNegativeButton("Close", new CloseDialogListener(this)).create();
			case DIALOG_LOG_COLLECTOR_PROMPT:
				return new AlertDialog.Builder(this).setTitle("Accessing logs")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("Please install the free and open source Log Collector application to collect the device log and send it to the developer.")
						.setPositiveButton(android.R.string.ok, new SendLogReportListener(this))
						.setNegativeButton(android.R.string.cancel, new FinishDialogListener(this)).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Dialog ids passed to showDialog; they differ so that onCreateDialog can tell which dialog to
	 * build.
	 */
	private static final int DIALOG_LOG_COLLECTOR_PROMPT = 113;
	private static final int DIALOG_ASK_CRASH_LOG = 112;
	static final int REQ_SEND_CRASH_LOG = 324;
}
