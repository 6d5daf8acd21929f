package com.fd036.lidl.utils.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fd036.lidl.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the centred aspectX:aspectY part of the picture at "image-path" (a square for equal
 * values). Save writes that part back to the same file and returns the path as "image-path";
 * cancel or Back returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    /**
     * The picture is read with its shorter side cut down to under twice this: enough for an avatar,
     * and small enough for the profile row, which keeps the round picture as a PNG blob.
     */
    private static final int MAX_SIDE = 256;

    private String mImagePath;
    private Bitmap mBitmap;
    private int mAspectX;
    private int mAspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_crop_image);
        mImagePath = getIntent().getStringExtra(IMAGE_PATH);
        mAspectX = getIntent().getIntExtra(ASPECT_X, 1);
        mAspectY = getIntent().getIntExtra(ASPECT_Y, 1);
        mBitmap = mImagePath != null ? decode(mImagePath) : null;
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.crop_image_iv);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = params.width * mAspectY / mAspectX;
        imageView.setImageBitmap(mBitmap);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.crop_image_save:
                save();
                break;
            case R.id.crop_image_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The largest centred part of the picture with the asked aspect.
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int cropWidth = width;
        int cropHeight = width * mAspectY / mAspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * mAspectX / mAspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        try {
            FileOutputStream out = new FileOutputStream(mImagePath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, mImagePath));
        finish();
    }
}
