/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.GalleryFinal (a photo picker, not served by
 * any registry). It does the real work through the system's pick (ACTION_GET_CONTENT) and capture
 * (ACTION_IMAGE_CAPTURE) intents, run by GalleryFinalActivity, which the app's manifest declares.
 * Only the members the app calls.
 */
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;
    static OnHanlderResultCallback sCallback;
    static int sRequestCode;

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, false, callback);
    }

    /** The system picker returns one picture: every caller asks for at most 1. */
    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        open(requestCode, false, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, true, callback);
    }

    private static void open(int requestCode, boolean camera, OnHanlderResultCallback callback) {
        sRequestCode = requestCode;
        sCallback = callback;
        Intent intent = new Intent(sCoreConfig.getContext(), GalleryFinalActivity.class);
        intent.putExtra(GalleryFinalActivity.EXTRA_CAMERA, camera);
        sCoreConfig.getContext().startActivity(intent);
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
