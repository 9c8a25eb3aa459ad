/*
 * Reacts to package-installer status broadcasts. Only when a session says the user must confirm
 * does it take the confirmation intent from the broadcast and launch it. Every other status is
 * ignored.
 */
package com.dormedex.currentcy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

public class UpdateInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a status counts as a failure, so it is ignored.
        int status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
        );
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            return;
        }

        Intent confirmIntent = getConfirmIntent(intent);
        if (confirmIntent == null) {
            return;
        }
        // A receiver's context is not an activity, so starting one needs a new task.
        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(confirmIntent);
    }

    private Intent getConfirmIntent(Intent intent) {
        // The typed lookup exists only from API 33; older releases use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        }
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
