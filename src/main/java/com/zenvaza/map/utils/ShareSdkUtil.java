/*
 * Saves an image as a PNG in the app's internal files directory, copies it into the MediaStore
 * image collection, and opens a share chooser limited to one package. startShare captures the
 * current window, and startMapShare takes a bitmap from the caller. getInstance must come first,
 * because it sets the static Activity that both share methods use, and each call replaces it. Both
 * return false when the activity, file name or package is missing or no file was written, and true
 * otherwise.
 */
package com.zenvaza.map.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.zenvaza.map.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareSdkUtil {
	/**
	 * Static, so it holds whichever Activity was last passed to getInstance.
	 */
	private static Activity mContext;
	private static ShareSdkUtil instance;

	public static ShareSdkUtil getInstance(Activity mcontext) {
		if (null == instance) {
			instance = new ShareSdkUtil();
		}
		mContext = mcontext;
		init();
		return instance;
	}


	/**
	 * height is the pixel height cut from the window capture, counted down from the top of the
	 * visible display frame.
	 */
	public boolean startShare(int height,String sfileName,String packageName) {
		if (null == mContext || TextUtils.isEmpty(sfileName) || TextUtils.isEmpty(packageName)) {
			return false;
		}
		// 获取bitmap
		View decoreview = mContext.getWindow().getDecorView();
		decoreview.setDrawingCacheEnabled(true);
		decoreview.buildDrawingCache();
		Bitmap ori = decoreview.getDrawingCache();
		int widths = mContext.getWindowManager().getDefaultDisplay().getWidth();
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The crop starts at frame.top, below the status bar area, at full display width.
		// frame.top + height must fit in the capture, or createBitmap throws: frame.top 72 and
		// height 1000 need a capture at least 1072 px tall.
		Bitmap bitmap = Bitmap.createBitmap(ori, 0, frame.top, widths, height);
		decoreview.setDrawingCacheEnabled(false);
		// The drawing cache is turned off and freed once the crop has been made.
		decoreview.destroyDrawingCache();

		String fileName = sfileName;
		// A fixed name per call, so a file from an earlier share with the same name is
		// overwritten.
		File file = new File(mContext.getFilesDir() + File.separator + fileName);
		FileOutputStream fos = null;
		try {
			// 转存成 png文件
			if (null != bitmap) {
				fos = new FileOutputStream(file);
				// A false return from compress becomes an exception so the catch below deletes the
				// part-written file.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					throw new IOException("compress failed");
				}
			}
		} catch (Exception e) {
			file.delete();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				file.delete();
			}
		}
		// Success is judged by the file existing. A failed write removes the file, so one left
		// by an earlier share does not pass this check.
		if (file.exists()) {
			Intent intents = new Intent(Intent.ACTION_SEND);
			intents.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intents.setType("image/png");
			try {
				// insertImage copies the PNG into the shared image store and returns a content URI
				// string. If it throws FileNotFoundException, no chooser opens and the method
				// still returns true.
				String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(),
						fileName, null);
				Uri uri = Uri.parse(url);
				// Each setFlags call replaces the flags set before it, so only the two URI grant
				// flags stay on the intent.
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intents.putExtra(Intent.EXTRA_STREAM, uri);
				// Restricting the package limits the chooser to activities of that one app.
				intents.setPackage(packageName);
				mContext.startActivity(Intent.createChooser(intents, mContext.getString(R.string.detail_sport_share_title)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}


	public boolean startMapShare(Bitmap bitmap,String sfileName,String packageName) {
		if (null == mContext || TextUtils.isEmpty(sfileName) || TextUtils.isEmpty(packageName)) {
			return false;
		}

		String fileName = sfileName;
		File file = new File(mContext.getFilesDir() + File.separator + fileName);
		FileOutputStream fos = null;
		try {
			// 转存成 png文件
			if (null != bitmap) {
				fos = new FileOutputStream(file);
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					throw new IOException("compress failed");
				}
			} else {
				// A null bitmap returns false before any file is created; the finally block still
				// runs, with fos null.
				return false;
			}
		} catch (Exception e) {
			file.delete();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				file.delete();
			}
		}
		if (file.exists()) {
			Intent intents = new Intent(Intent.ACTION_SEND);
			intents.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intents.setType("image/png");
			try {
				String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(),
						fileName, null);
				Uri uri = Uri.parse(url);
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intents.putExtra(Intent.EXTRA_STREAM, uri);
				intents.setPackage(packageName);
				mContext.startActivity(Intent.createChooser(intents, mContext.getString(R.string.detail_sport_share_title)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Empty; getInstance calls it on every lookup.
	 */
	public static void init() {
	}
}
