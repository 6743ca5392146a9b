/*
 * A bottom-anchored dialog offers three choices, and each one closes the dialog first. The photo
 * choice starts the camera through the helper or requests the camera permission. The album choice
 * starts album picking, and cancel does nothing more. After a permission request the host must
 * pass the result to onRequestPermissionsResult, which starts the camera only if the permission
 * was granted.
 */
package qsbk.app.core.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;

import qsbk.app.core.R;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;

/**
 * Asks where a picture comes from: the camera (after its permission) or the album; the helper
 * takes it on to cropping.
 */
public class UserPicSelectDialog extends BaseDialog {

    /**
     * Matches a permission result to this dialog's request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x2202;

    private final Activity mActivity;
    private final PictureGetHelper mPictureGetHelper;

    public UserPicSelectDialog(Activity activity, PictureGetHelper pictureGetHelper) {
        super(activity);
        mActivity = activity;
        mPictureGetHelper = pictureGetHelper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_pic_select_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_take_photo).setOnClickListener(v -> {
            dismiss();
            if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
                mPictureGetHelper.takePhoto();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        });
        findViewById(R.id.tv_pick_album).setOnClickListener(v -> {
            dismiss();
            mPictureGetHelper.pickFromAlbum();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // The activity receives the result and forwards it here. An empty array means the request
        // was interrupted; only the first entry is read, since one permission is asked.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPictureGetHelper.takePhoto();
        }
    }
}
