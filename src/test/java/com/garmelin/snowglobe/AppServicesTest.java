/*
 * Robolectric tests for the logo's web link, the crash screen with its log sending, and the
 * routing of java.util.logging into the platform log. A crash is played by calling the native
 * crash callback, and the crash screen is then built from the intent that callback started. Dialog
 * buttons are pressed on the newest alert dialog, and the main looper is idled after each press so
 * posted work has run. Whether the log goes out at once depends on whether the fake log collector
 * was registered first.
 */
package com.garmelin.snowglobe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.garmelin.snowglobe.jni.SnowglobeEngineJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Action the crash screen sends to hand over the log; the fake collector's filter and the send
     * asserts both use it.
     */
    private static final String SEND_LOG = "com.xtralogic.logcollector.intent.action.SEND_LOG";

    /**
     * Registers an activity under the log collector's package that answers this action with the
     * default category, which implicit activity starts require, so the crash screen finds a
     * receiver.
     */
    private static void installLogCollector() {
        final ComponentName collector = new ComponentName("com.xtralogic.android.logcollector", "SendLogActivity");
        final PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(collector);
        final IntentFilter filter = new IntentFilter(SEND_LOG);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForActivity(collector, filter);
    }

    private static CrashHandlerActivity crashScreen() {
        // Calling the static callback directly plays the engine's crash report; the start comes
        // from outside any activity, so it needs the NEW_TASK flag checked below.
        SnowglobeEngineJNI.onNativeCrashReport();
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashHandlerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(CrashHandlerActivity.class, started).setup().get();
    }

    private static void click(final int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void logoButtonOpensTheMakersWebPage() {
        final SnowglobeActivity activity = Screens.startMain().get();
        activity.findViewById(R.id.logo_button).performClick();
        final Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.garmelin.example/"), web.getData());
    }

    @Test
    public void anEngineCrashOpensTheCrashScreenAndReportSendsTheLog() {
        installLogCollector();
        final CrashHandlerActivity screen = crashScreen();
        click(AlertDialog.BUTTON_POSITIVE);
        final Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(SEND_LOG, send.getAction());
        assertEquals(Intent.ACTION_SENDTO, send.getStringExtra("com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION"));
        assertEquals(Uri.parse("mailto:support@crash-reports.example"),
                send.getParcelableExtra("com.xtralogic.logcollector.intent.extra.DATA"));
        assertEquals("[Crash report]", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("threadtime", send.getStringExtra("com.xtralogic.logcollector.intent.extra.FORMAT"));
        final String[] filters = send.getStringArrayExtra("com.xtralogic.logcollector.intent.extra.FILTER_SPECS");
        // The last filter spec silences every tag not named before it, so only the listed tags
        // reach the report.
        assertEquals("*:S", filters[filters.length - 1]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutALogCollectorOkLeadsToTheStoreAndComingBackSendsAndCloses() {
        final CrashHandlerActivity screen = crashScreen();
        // Two presses: OK on the report dialog finds no collector and shows the install prompt,
        // then OK on that prompt opens the store page for a result.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        final Intent store = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.xtralogic.android.logcollector"), store.getData());

        installLogCollector();
        // The collector is installed only now and the result comes back cancelled; returning from
        // the store is enough to send the log and close, whatever the result code.
        shadowOf(screen).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(SEND_LOG, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeAndCancelJustClose() {
        final CrashHandlerActivity closed = crashScreen();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());

        final CrashHandlerActivity cancelled = crashScreen();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void logRecordsReachAndroidsLogUnderTheAppsTag() {
        // Getting the application makes sure it has been created, which this test relies on to
        // have routed logging to the platform log under the app's tag.
        RuntimeEnvironment.getApplication();
        Logger.getLogger("any").log(Level.SEVERE, "it broke", new IllegalStateException("why"));
        Logger.getLogger("any").warning("careful");
        // Only ERROR and WARN priorities are expected below, in that order, so this FINE record
        // must not arrive.
        Logger.getLogger("any").fine("too fine");
        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("dow-snowglobe");
        assertArrayEquals(new int[] { Log.ERROR, Log.WARN }, items.stream().mapToInt(item -> item.type).toArray());
        // The formatter puts the thrown exception's stack trace after the message, one frame per
        // tab-indented line.
        assertTrue(items.get(0).msg.startsWith("it broke\njava.lang.IllegalStateException: why\n\tat "));
        assertEquals("careful", items.get(1).msg);
    }
}
