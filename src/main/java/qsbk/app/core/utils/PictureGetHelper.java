/*
 * Starts the album picker or the camera and sends whatever comes back to android-crop's square
 * crop, then uploads a file as a multipart POST on a background thread and reports the outcome on
 * the main thread. The activity must forward its results to onActivityResult. A pick result
 * carries a uri, while a camera result carries a bitmap that is first written as a JPEG in the
 * cache. One executor is shared by every helper, so uploads run one at a time in the order they
 * were submitted.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * Gets a picture for the activity (the album through android-crop's picker, or the camera), hands
 * it to android-crop, whose result ({@link Crop#REQUEST_CROP}) the activity reads itself, and
 * uploads a chosen picture as the multipart field "file", reading the new picture's "url".
 */
public class PictureGetHelper {

    /**
     * Request code for the camera intent; onActivityResult matches it alongside Crop.REQUEST_PICK.
     */
    public static final int REQUEST_CAMERA = 0x2201;
    /**
     * Static and single-threaded, so uploads from every helper queue behind one another.
     */
    private static final ExecutorService UPLOADER = Executors.newSingleThreadExecutor();

    private final Activity mActivity;
    /**
     * Bound to the main looper so the dialog, callback and toast after an upload run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PictureGetHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void pickFromAlbum() {
        Crop.pickImage(mActivity);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app that answers ACTION_IMAGE_CAPTURE, starting the intent would throw, so a
        // toast is shown instead.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            ToastUtil.Short("没有可用的相机");
            return;
        }
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** A picked picture or a photo goes on to cropping; other results are not the helper's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one without data, stops here for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == Crop.REQUEST_PICK && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output uri, the camera returns only a small bitmap in the "data" extra.
            // It goes to one fixed cache file at JPEG quality 90, so each photo overwrites the
            // last.
            File photo = new File(mActivity.getCacheDir(), "picture_camera.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                LogUtils.e("PictureGetHelper", "camera photo not saved: " + e);
                // If the write fails, nothing is cropped and the failure is only logged.
                return;
            }
            crop(Uri.fromFile(photo));
        }
    }

    private void crop(Uri source) {
        // The time-stamped name gives each crop its own output file.
        File output = new File(mActivity.getCacheDir(), "picture_crop_" + System.currentTimeMillis() + ".jpg");
        Crop.of(source, Uri.fromFile(output)).asSquare().start(mActivity);
    }

    public void submitPicture(String url, String path, String msg, UploadCallBack callBack) {
        // A type of -1 leaves the "type" field out.
        submitPicture(url, -1, path, msg, callBack);
    }

    /** The same upload with the picture's kind as the form field "type" (none when negative). */
    public void submitPicture(String url, int type, String path, String msg, UploadCallBack callBack) {
        // The dialog is shown before the work is queued and hidden in the main-thread post,
        // whether or not the upload succeeded.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showSavingDialog(msg);
        }
        UPLOADER.execute(() -> {
            String picUrl = null;
            String error = null;
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", new File(path).getName(), RequestBody.create(new File(path), MediaType.parse("image/jpeg")));
            if (type >= 0) {
                form.addFormDataPart("type", String.valueOf(type));
            }
            RequestBody body = form.build();
            Request.Builder request = new Request.Builder().url(url).post(body);
            // The token header is added only when a token exists; otherwise the request goes
            // without it.
            String token = UserInfoProviderHelper.getToken();
            if (!TextUtils.isEmpty(token)) {
                request.header(NetRequest.HEADER_TOKEN, token);
            }
            try (Response response = OkHttpHelper.getOkHttpClient().newCall(request.build()).execute()) {
                JSONObject result = new JSONObject(response.body().string());
                // Success needs "err" equal to 0, and a missing "err" reads as -1, which is a
                // failure. For example, {"err":0,"url":"u"} gives "u", while
                // {"err":2,"err_msg":"m"} toasts "m".
                if (result.optInt("err", -1) == 0) {
                    picUrl = result.optString("url");
                } else {
                    error = result.optString("err_msg");
                }
            } catch (Exception e) {
                // A network error, a null body or unparsable JSON all land here, and the exception
                // text becomes the toast.
                error = e.toString();
            }
            String finalUrl = picUrl;
            String finalError = error;
            mHandler.post(() -> {
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).hideSavingDialog();
                }
                if (finalUrl != null) {
                    callBack.onSuccess(finalUrl);
                } else {
                    // Without a url the callback is never called; the error, or a default text
                    // when it is empty, is toasted instead.
                    ToastUtil.Short(TextUtils.isEmpty(finalError) ? "上传失败" : finalError);
                }
            });
        });
    }

    /**
     * Only success is reported here; failures reach the user as a toast.
     */
    public interface UploadCallBack {
        void onSuccess(String url);
    }
}
