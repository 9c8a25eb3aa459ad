/*
 * Robolectric tests for UpdateInstallReceiver that fire status intents shaped like
 * PackageInstaller results at it through a broadcast PendingIntent, drain the main looper, then
 * read the next activity the application recorded as started. A pending-user-action status
 * carrying a nested intent must start that intent in a new task. Other statuses, a missing status
 * or a null nested intent must start nothing. One test repeats the positive case with SDK_INT set
 * below API 33.
 */
package com.dormedex.currentcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallReceiverTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /** Sends the status as PackageInstaller does, through a broadcast PendingIntent. */
    private Intent deliver(Intent status) throws Exception {
        Intent target = new Intent(application, UpdateInstallReceiver.class);
        PendingIntent.getBroadcast(application, 0, target, PendingIntent.FLAG_MUTABLE)
                .send(application, 0, status);
        // Broadcast delivery is queued, so the main looper must be idled before the receiver runs
        // and any started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(application).getNextStartedActivity();
    }

    private Intent pending(Intent confirm) {
        return new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);
    }

    @Test
    public void pendingUserActionStartsConfirmIntentInNewTask() throws Exception {
        Intent started = deliver(pending(new Intent("confirm")));
        assertEquals("confirm", started.getAction());
        // Masking checks only the new-task bit, so other flags the receiver sets don't fail the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK,
                started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void beforeApi33ReadsConfirmIntentUntyped() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            pendingUserActionStartsConfirmIntentInNewTask();
        } finally {
            // Restoring in finally keeps the lowered SDK value from leaking into later tests when
            // the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void otherResultsAreIgnored() throws Exception {
        assertNull(deliver(new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(Intent.EXTRA_INTENT, new Intent("confirm"))));
        // A status intent with no EXTRA_STATUS at all must be ignored too.
        assertNull(deliver(new Intent().putExtra(Intent.EXTRA_INTENT, new Intent("confirm"))));
        assertNull(deliver(pending(null)));
    }
}
