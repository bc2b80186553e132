/*
 * Part of the stand-in for GalleryFinal (a photo picker, not served by any registry): a screen
 * without a face (the app's manifest declares it with a translucent theme) that runs the system's
 * picker or camera and hands the photo, as a file of the app's own, to GalleryFinal's callback.
 * The camera writes through the app's FileProvider (support-v4, authority <package>.fileprovider,
 * exposing getFilesDir()).
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinalActivity extends Activity {

    static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAPTURE = 2;

    private int mPhotoId;
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoId = savedInstanceState.getInt("photoId");
            mPhotoFile = new File(savedInstanceState.getString("photoFile"));
            return;
        }
        mPhotoId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        File dir = new File(getFilesDir(), "galleryfinal");
        dir.mkdirs();
        mPhotoFile = new File(dir, mPhotoId + ".jpg");
        try {
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri(mPhotoFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAPTURE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        } catch (Exception e) {
            // no camera or picker app, or no FileProvider in the app
            GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "无法打开相机或相册");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("photoId", mPhotoId);
        outState.putString("photoFile", mPhotoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "已取消");
            finish();
            return;
        }
        try {
            if (requestCode == REQUEST_PICK) {
                copy(data.getData(), mPhotoFile);
            }
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoId(mPhotoId);
            photoInfo.setPhotoPath(mPhotoFile.getAbsolutePath());
            List<PhotoInfo> resultList = new ArrayList<>();
            resultList.add(photoInfo);
            GalleryFinal.sCallback.onHanlderSuccess(GalleryFinal.sRequestCode, resultList);
        } catch (IOException e) {
            GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "读取图片失败");
        }
        finish();
    }

    /** The picked picture may be any content: it is copied to a file the app can read by path. */
    private void copy(Uri uri, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** The app's android.support.v4.content.FileProvider, called by name: this module has no support library. */
    private Uri fileProviderUri(File file) throws Exception {
        return (Uri) Class.forName("android.support.v4.content.FileProvider")
                .getMethod("getUriForFile", Context.class, String.class, File.class)
                .invoke(null, this, getPackageName() + ".fileprovider", file);
    }
}
