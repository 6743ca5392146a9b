/*
 * Groups Android runtime permissions by kind into static lists built with Arrays.asList. These
 * lists reject add and remove but accept set, so a change made through one caller is seen by all.
 */
package qsbk.app.common.permissions;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * 权限分组。
 */
public final class PermissionConstants {

    public static final class Group {
        public static final List<String> LOCATION = Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        /**
         * The phone group covers both reading phone state and placing calls.
         */
        public static final List<String> PHONE = Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        public static final List<String> CAMERA = Arrays.asList(Manifest.permission.CAMERA);
        public static final List<String> STORAGE = Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        public static final List<String> MICROPHONE = Arrays.asList(Manifest.permission.RECORD_AUDIO);
    }
}
