/*
 * Checks the denial path of HandleDenyCallback. Denying the camera permission must show an
 * AlertDialog whose message names the camera group. Pressing its positive button must then open
 * the system app-details settings screen for this package.
 */
package qsbk.app.common.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import qsbk.app.R;

@RunWith(RobolectricTestRunner.class)
public class HandleDenyCallbackTest {

    @Test
    public void theDeniedGroupIsNamedAndGoToSettingsOpensTheAppDetails() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The anonymous subclass overrides nothing, so only the base class's handling of the
        // denied list runs.
        new HandleDenyCallback(activity) {
        }.onDenied(Arrays.asList(Manifest.permission.CAMERA));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The expected message is the permission_request_desc format string filled with the
        // camera_desc text, so both resources have to stay in step with the dialog.
        assertEquals(activity.getString(R.string.permission_request_desc, activity.getString(R.string.camera_desc)),
                message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click left queued there, so the settings intent
        // is recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data must be the package URI of this app, so the settings screen opens on this app
        // and not on a generic list.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
