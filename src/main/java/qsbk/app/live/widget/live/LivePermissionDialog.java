/*
 * A dialog-styled screen that, when its open button is tapped, asks for the microphone and, unless
 * the mode is audio only, the camera and storage too. show() starts it for a result, passing the
 * title and the mode. After each permission answer it checks every needed permission. It finishes
 * with RESULT_OK only when all are held; otherwise it stays open for another try.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.live.R;

/**
 * Asks for the permissions a call needs (the microphone, and unless audio only also the camera and
 * storage) in a dialog-styled screen started for a result: RESULT_OK once all are granted, so the
 * caller can retry what it was doing.
 */
public class LivePermissionDialog extends AppCompatActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_AUDIO_ONLY = "audio_only";
    private static final int REQ_CODE_PERMISSIONS = 1;

    public static void show(Activity activity, String title, boolean audioOnly, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LivePermissionDialog.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_AUDIO_ONLY, audioOnly), requestCode);
    }

    private String[] mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_permission_dialog);
        // Audio only asks just for the microphone; otherwise camera, microphone and storage are
        // requested together.
        mPermissions = getIntent().getBooleanExtra(EXTRA_AUDIO_ONLY, false)
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ((TextView) findViewById(R.id.live_permission_tv_title)).setText(getString(R.string.live_permission_title, getIntent().getStringExtra(EXTRA_TITLE)));
        findViewById(R.id.live_permission_btn_open).setOnClickListener(v -> ActivityCompat.requestPermissions(this, mPermissions, REQ_CODE_PERMISSIONS));
        // Closing this way finishes without setting a result, so the caller gets the default
        // canceled result.
        findViewById(R.id.live_permission_iv_close).setOnClickListener(v -> finish());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check uses the permissions actually held, not the grant results passed in. So if the
        // camera is granted but the microphone denied, it returns here and the screen stays open.
        for (String permission : mPermissions) {
            if (!PermissionUtils.checkPermission(this, permission)) {
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
