/*
 * Handles denied permissions by explaining what was refused and offering a route to the settings
 * screen. onDenied matches each denied permission against the permission groups and collects one
 * description string per group. It joins those descriptions with commas into the
 * permission_request_desc template and shows an AlertDialog. The positive button opens settings
 * through QsbkPermissionRequest, and the negative button runs the optional listener.
 */
package qsbk.app.common.permissions

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import qsbk.app.QsbkApp
import qsbk.app.R

/**
 * 权限申请失败的回调
 */
abstract class HandleDenyCallback : PermissionCallback {
    /**
     * Used both to build the dialog and to open settings, so in practice it needs to be an
     * Activity context that can host an AlertDialog.
     */
    val activity: Context
    //拒绝权限后触发的回调
    private var listener: DialogInterface.OnClickListener? = null

    constructor(activity: Context) {
        this.activity = activity
    }

    constructor(activity: Context, listener: DialogInterface.OnClickListener) : this(activity) {
        this.listener = listener
    }

    override fun onDenied(strings: List<String>) {
        // A set, so several denied permissions from one group, such as two storage permissions,
        // add its description only once. Because it is a HashSet, the order of the joined text is
        // not fixed.
        val permissionDes = HashSet<Int>()
        for (permission in strings) {
            // The checks are separate ifs, so a permission found in more than one group
            // contributes each group's description.
            if (PermissionConstants.Group.LOCATION.contains(permission)) {
                permissionDes.add(R.string.location_desc)
            }
            if (PermissionConstants.Group.PHONE.contains(permission)) {
                permissionDes.add(R.string.phone_state_desc)
            }
            if (PermissionConstants.Group.CAMERA.contains(permission)) {
                permissionDes.add(R.string.camera_desc)
            }
            if (PermissionConstants.Group.STORAGE.contains(permission)) {
                permissionDes.add(R.string.storage_desc)
            }
            if (PermissionConstants.Group.MICROPHONE.contains(permission)) {
                permissionDes.add(R.string.micophone_desc)
            }
        }
        var useful = StringBuilder()
        // If no denied permission falls in a known group, useful stays empty and the template
        // receives an empty string.
        if (permissionDes.size > 0) {
            for (res in permissionDes) {
                useful.append(QsbkApp.getInstance().getString(res)).append(",")
            }
            // Drops the trailing comma, so "A,B," becomes "A,B".
            if (useful.toString().endsWith(",")) {
                useful = StringBuilder(useful.substring(0, useful.length - 1))
            }
        }
        val desc = String.format(QsbkApp.getInstance().getString(R.string.permission_request_desc), useful.toString())
        val dialogBuilder = AlertDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(desc)
                .setPositiveButton(R.string.permission_go_settings) { dialog, which -> QsbkPermissionRequest(activity).setting(0) }
                .setNegativeButton(R.string.permission_cancel, listener)
        dialogBuilder.create().show()
    }
}
