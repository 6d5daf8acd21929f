/*
 * Builds folder paths under the external storage root and creates them on demand, then saves,
 * loads, renames and deletes image and data files there and keeps size-capped log files. Paths
 * derive from the static mPath, so initLocationFolder has to run before the getters for files to
 * land in a named folder. Each folder getter first calls isExist, which creates missing
 * directories, and returns a path ending in a slash. Failures are caught inside and printed or
 * ignored, so callers see no exception and must check results such as a null Bitmap or null log
 * path.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static final String CAMERA_IMAGE_PATH = "DCIM/Camera/";
    
    private static String mfolderName = "xlab";

    /**
     * Computed once at class load as the storage root plus a slash; until initLocationFolder runs,
     * getFolderPath returns that root followed by a second slash.
     */
    private static String mPath = Environment.getExternalStorageDirectory() + "/";

    /**
     * 初始化路径，mfolderName建议用上公司的名字
     */
    public static void initLocationFolder(String name) {
        mfolderName = name;
        // Appends to the current mPath instead of replacing it, so calls stack: after "a" and then
        // "b" the root ends in "ab", not "b".
        mPath = mPath + mfolderName;
    }

    /**
     * Makes the directory and any missing parents instead of only testing for it; the mkdirs
     * result is ignored, and the lock serializes only callers of this method.
     */
    public static void isExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            synchronized (FileUtils.class) {
                file.mkdirs();
            }
        }
    }

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static String getFolderPath() {
        String filifoldPath = mPath;
        isExist(filifoldPath);
        return filifoldPath + "/";
    }

    /**
     * @return 文件夹路径
     */
    public static String getImgFolderPath() {
        String filifoldPath = getFolderPath() + "image";
        isExist(filifoldPath);
        return filifoldPath + "/";
    }

    /**
     * 下载文件夹
     *
     * @return 下载文件夹路径
     */
    public static String getDownLoadPath() {
        String filifoldPath = mPath;
        isExist(filifoldPath);
        filifoldPath += "/LIDL/";
        isExist(filifoldPath);
        filifoldPath += "download/";
        isExist(filifoldPath);
        return filifoldPath;
    }

    /**
     * Evaluated once during class initialization, right after mPath, so it is the storage root
     * plus the camera subpath and does not follow later initLocationFolder calls.
     */
    public static String PHOTO_PATH = mPath + CAMERA_IMAGE_PATH;

    /**
     * @param bitmap  Bitmap
     * @param name    文件名
     * @param quality 质量,0-100
     */
    public static void saveJPGImageToSDCard(Bitmap bitmap, String name, int quality) {
        String path = getImgFolderPath();
        // A quality of 0 is treated as unset and becomes 90; other values, e.g. 75, reach compress
        // unchanged, and an existing file of that name is overwritten.
        quality = quality == 0 ? 90 : quality;
        File file = new File(path, name);
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePNGImageToSDCard(Bitmap bitmap, String name, int quality) {
        String path = getImgFolderPath();
        // PNG is lossless and Bitmap.compress ignores its quality, so the 0-to-90 substitution
        // does not change the output.
        quality = quality == 0 ? 90 : quality;
        File file = new File(path, name);
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sd卡的图片文件夹中按名称读取图片，文件不存在时返回null
     */
    public static Bitmap getImageFromSDCard(String name) {

        String file = getImgFolderPath() + name;
        if (new File(file).exists()) {
            return BitmapFactory.decodeFile(file);
        }
        return null;
    }

    public static void saveFile(Context context, String name, InputStream is) {
        if (name != null && is != null) {
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            try {
                bis = new BufferedInputStream(is, 1024);
                // Writes into the root folder, replacing any file of that name.
                fos = new FileOutputStream(getFolderPath() + name);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The caller's stream is closed here whether or not the copy succeeded; copy
                // errors are only printed and can leave a partial file at the target.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void deleteImageFile(String fileName) {
        File file = new File(getImgFolderPath() + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteFile(String fileName) {
        File file = new File(getFolderPath() + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes depth-first, files and subdirectories before dir itself, since a non-empty directory
     * cannot be removed. A null listing, as for a plain file, skips straight to dir.delete, so
     * passing a file deletes that file; individual delete results are ignored.
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    public static void renameForImage(String oldName, String newName) {
        String path = getImgFolderPath();
        File f = new File(path + oldName);
        File f1 = new File(path + newName);
        f.renameTo(f1);
    }


    /**
     * Scales width and height independently, so aspect ratio is not kept: a 200x100 bitmap with
     * ww=100, hh=100 uses factors 0.5 and 1.0; the true flag requests filtered scaling.
     */
    static public Bitmap scaleBitmap(Bitmap origin, int ww, int hh) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) ww) / width;
        float scaleHeight = ((float) hh) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    /**
     * Appends text plus a newline, in the platform default charset, to filename in the LogData
     * folder, creating folders and file as needed. Size comes from available(); at 5,000,000 bytes
     * or more the file is deleted and this text is dropped, so the next call starts a fresh file.
     */
    public static void writeTOfileAndActiveClear(String filename, String text) {
        //业务APP日志
        String path = getFolderPath() + "LIDL/";
        isExist(path);
        String path1 = path + "LogData/";
        isExist(path1);
        File file = new File(path1 + filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            long totalLength = fis.available();
            fis.close();
            if (totalLength >= 5000000) {
                file.delete();
            } else {
                FileOutputStream fos = new FileOutputStream(file, true);
                text += "\n";
                fos.write(text.getBytes());
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the Log.txt path only when the file already existed and is under 50,000,000 bytes. A
     * missing file is created empty and null returned this time; an oversized file is deleted and
     * null returned; any exception also yields null.
     */
    public static String getAPPLogFilePath() {
        //业务APP日志
        String path = getFolderPath() + "LIDL/";
        isExist(path);
        String path1 = path + "LogData/";
        isExist(path1);
        File file = new File(path1 + "Log.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            long totalLength = fis.available();
            fis.close();
            if (totalLength >= 50000000) {
                file.delete();
                return null;
            } else {
                return path1 + "Log.txt";
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as getAPPLogFilePath for disconnectProfile.txt but with a window: at 5,000,000
     * bytes or more the file is deleted and null returned, below 5,000 bytes null is returned and
     * the file kept, otherwise the path; 4,999 gives null, 5,000 the path.
     */
    public static String getBandLogFilePath() {
        //手环设备日志
        String path = getFolderPath() + "LIDL/";
        isExist(path);
        String path1 = path + "LogData/";
        isExist(path1);
        File file = new File(path1 + "disconnectProfile.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            long totalLength = fis.available();
            fis.close();
            if (totalLength >= 5000000) {
                file.delete();
                return null;
            } else if (totalLength < 5000) {
                return null;
            } else {
                return path1 + "disconnectProfile.txt";
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteBandLogFile() {
        // Same file as getBandLogFilePath; getFolderPath creates the root folder but not LogData.
        String path = getFolderPath() + "LIDL/LogData/disconnectProfile.txt";
        File f = new File(path);
        if (!f.exists()) {
            //如果文件不存在，退出
            return;
        }
        f.delete();
    }
}
