/*
 * Receives the permissions the user refused in a request.
 */
package qsbk.app.common.permissions;

import java.util.List;

/**
 * 权限申请的结果。
 */
public interface PermissionCallback {
    void onDenied(List<String> permissions);
}
