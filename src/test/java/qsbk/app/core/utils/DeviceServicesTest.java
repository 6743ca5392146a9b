/*
 * Robolectric tests for region detection, cache paths, image compression before upload, and
 * location delivery. The compression test writes a large JPEG and passes an UploadTask through
 * UploadCompressInterceptor, whose continuation gets the task with compressPath set. The location
 * tests give LocationDelegate an activity lifecycle and a callback: with permission and a network
 * fix, the fix is delivered and saved; without permission, the saved location supplies the city
 * and the callback is not called.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import qsbk.app.Launcher;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.upload.UploadCompressInterceptor;
import qsbk.app.core.upload.UploadTask;

/**
 * The NATIVE graphics mode makes Bitmap encode and decode real pixel data, so the decoded sizes
 * below are the real output sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceServicesTest {

    @Test
    public void regionCachePathsAndImageCompressionBeforeUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The region is the default locale's country code in lowercase; under this test locale it
        // is not CN.
        assertEquals(Locale.getDefault().getCountry().toLowerCase(), RegionUtils.getRegion());
        assertFalse(RegionUtils.isRegionCN());
        assertEquals(CachePath.getRootPath() + "/.Temp/", CachePath.getDownloadTempPath());

        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 3000 by 2000 JPEG, larger than the size the interceptor scales down to.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadTask task = new UploadTask().setType(UploadTask.TYPE_IMAGE).setPath(photo.getPath());
        UploadTask[] continued = {null};
        // The interceptor hands the task on through the continuation, which is kept here so its
        // compressPath can be read.
        new UploadCompressInterceptor().process(task, t -> continued[0] = t);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(continued[0].compressPath, bounds);
        // The continued task and the original are checked with the same field, and the output
        // lands in the download temp directory as temp.jpg.
        assertEquals(CachePath.getDownloadTempPath() + "temp.jpg", task.compressPath);
        assertEquals(1280, bounds.outWidth);
        // The width is cut from 3000 to 1280 and the height scales by the same ratio: 2000 times
        // 1280 / 3000 is 853.33, stored as 853.
        assertEquals(853, bounds.outHeight);
    }

    @Test
    public void locationIsDeliveredToTheLifecycleAndSaved() {
        AppCompatActivity home = (AppCompatActivity) Launcher.launch().get();
        // The permission grant, the enabled network provider and the last known fix are all needed
        // for a fix to reach the delegate.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Location[] got = {null};

        // Kotlin lambdas called from Java must return Unit.INSTANCE.
        new LocationDelegate(home.getLifecycle(), true, location -> {
            got[0] = location;
            return kotlin.Unit.INSTANCE;
        });
        idleUntil(() -> got[0] != null);

        assertEquals(161, got[0].code);
        assertEquals(120.17, got[0].longitude, 1e-9);
        // The delivered fix is also saved, and NearbyEngine reads it back.
        assertEquals(30.25, NearbyEngine.getLastSavedLocation(false).latitude, 1e-9);
    }

    @Test
    public void withoutPermissionTheSavedLocationIsUsedAfterTheRetry() {
        AppCompatActivity home = (AppCompatActivity) Launcher.launch().get();
        Location saved = new Location();
        saved.city = "Hangzhou";
        // This saved location is the fallback the delegate can use when it cannot get a live fix.
        NearbyEngine.saveLastLocationToLocal(saved);
        boolean[] called = {false};

        LocationDelegate delegate = new LocationDelegate(home.getLifecycle(), true, location -> {
            called[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // Runs three seconds of main-looper time so the delegate's retry has run before the
        // checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("Hangzhou", delegate.getCity());
        // Without permission the callback is never called, even though the city comes from the
        // saved location.
        assertFalse(called[0]);
    }
}
