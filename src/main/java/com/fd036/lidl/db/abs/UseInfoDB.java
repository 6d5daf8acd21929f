/*
 * Keeps a single user-profile row whose fields are stored as RSA-encrypted byte blobs, plus an
 * optional PNG head image, and reads it back with the values decrypted and defaults filled in.
 * Public methods run private synchronized workers through RequestMoudle with a main-looper Handler
 * and pass the result to a DBListener. Saving clears the table inside a transaction before
 * inserting, so the table holds at most one row. Each value goes through saveRSA2048Data on write
 * and getRSA2048Data on read, and each of these creates a new RsaCrypt2048Utils.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fd036.lidl.db.AwBaseDB;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.db.info.UserInfo;
import com.fd036.lidl.utils.RsaCrypt2048Utils;

import java.io.ByteArrayOutputStream;

public class UseInfoDB extends AwBaseDB {


    private String TAG = "UseInfoDB";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UseInfoDB instance;

    protected UseInfoDB(Context context) {
        super(context);

        table = tableUtil.TABLE_USER_INFO;

    }

    /**
     * Passes the application context to the constructor, not the context the caller supplied.
     */
    public static UseInfoDB getInstance(Context mContext) {
        if (instance == null) {
            synchronized (UseInfoDB.class) {
                if (instance == null)
                    instance = new UseInfoDB(mContext.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 插入用户信息
     */
    public synchronized void udapterData(final UserInfo userInfoData, final DBListener<Long> listener) {
        // The listener receives 1 after a committed save, or -1 on failure.
        new RequestMoudle<Long>(new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                return udapterData(userInfoData);
            }

            @Override
            public void resultObj(Long aLong) {
                listener.restult(aLong);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    private synchronized long udapterData(UserInfo userInfoData) {
        if (helper == null || userInfoData == null) {
            return -1;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return -1;
            }
            // The delete and the insert share one transaction, so the old profile is replaced only
            // when the new row is written.
            db.beginTransaction();
            //清空数据 再保存
            db.execSQL("delete from " + table);
            ContentValues values = new ContentValues();
            // mac comes from the base class, not from userInfoData. Appending "" turns it into a
            // string, so a null mac is stored as "null".
            values.put(tableUtil.MAC, mac + "");
            // Null or empty strings are stored as null columns, because saveRSA2048Data returns
            // null for them.
            values.put(tableUtil.USER_INFO_USERID, saveRSA2048Data(userInfoData.getUserId()));
            values.put(tableUtil.USER_INFO_USERNAME, saveRSA2048Data(userInfoData.getUserName()));
            values.put(tableUtil.USER_INFO_AGE_DATE, saveRSA2048Data(userInfoData.getUserAgeDate()));
            // Numeric fields are turned into text before encryption and parsed back to numbers
            // when read.
            values.put(tableUtil.USER_INFO_AGE, saveRSA2048Data(userInfoData.getAge() + ""));
            values.put(tableUtil.USER_INFO_GENDER, saveRSA2048Data(userInfoData.getGender() + ""));
            values.put(tableUtil.USER_INFO_HEIGHT, saveRSA2048Data(userInfoData.getHeight() + ""));
            values.put(tableUtil.USER_INFO_WEIGHT, saveRSA2048Data(userInfoData.getWeight() + ""));


            // Without a bitmap, the head-image column is left unset.
            if (userInfoData.getHeadImgBitmap() != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the bytes.
                userInfoData.getHeadImgBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                values.put(tableUtil.USER_INFO_HEAD_IMG,
                        out.toByteArray());
            }

            db.insert(table, null, values);

            // Marking the transaction successful before endTransaction is what commits the delete
            // and the insert together.
            db.setTransactionSuccessful();
            db.endTransaction();
            helper.closeDB();
            return 1;
        } catch (Exception e) {
            if (helper != null) {
                helper.closeDB();
            }
        }
        return -1;
    }

    /**
     * 获取到用户信息
     */
    public synchronized void quert(final DBListener<UseInfoData> dbListener) {
        // Delivers the stored profile, or null when the table is empty or cannot be opened.
        new RequestMoudle<UseInfoData>(new RequestInterface<UseInfoData>() {
            @Override
            public UseInfoData requstDbDoing() {
                return quert();
            }

            @Override
            public void resultObj(UseInfoData useInfoData) {
                dbListener.restult(useInfoData);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    private synchronized UseInfoData quert() {
        try {
            db = helper.openDB();
            if (db == null) {
                if (helper != null) {
                    helper.closeDB();
                }
                return null;
            }
            Cursor cursor = null;
            UseInfoData data = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + table, null);
                // No rows means no profile has been saved yet, so null is returned.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }

                    return null;
                }

                data = new UseInfoData();
                // Only the first row is read, since saving keeps a single row.
                cursor.moveToFirst();
                // The user id is taken from the base class's userId field, not from the stored
                // USER_INFO_USERID column.
                data.setUserId(userId);
                data.setUserName(getRSA2048Data(cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_USERNAME))));
                data.setUserAgeDate(getRSA2048Data(cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_AGE_DATE))));
                byte[] ageBlob = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_AGE));
                // Each numeric field starts from a default, which is kept when the blob is
                // missing, decrypts to empty text, or fails to parse. For example, an unreadable
                // age stays 20.
                byte age = 20;
                try {
                    String dataAgge = getRSA2048Data(ageBlob);
                    if (dataAgge != null && !"".equals(dataAgge)) {
                        // Byte.valueOf throws for text outside -128..127, and the empty catch then
                        // keeps the default.
                        age = Byte.valueOf(dataAgge);
                    }
                } catch (Exception e) {
                }

                data.setAge(age);

                byte[] genderBlob = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_GENDER));
                byte gender = 1;
                try {
                    String dataGender = getRSA2048Data(genderBlob);
                    if (dataGender != null && !"".equals(dataGender)) {
                        gender = Byte.valueOf(dataGender);
                    }
                } catch (Exception e) {
                }
                data.setGender(gender);

                byte[] heightBlob = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_HEIGHT));
                byte height = (byte) 170;
                try {
                    String dataHeight = getRSA2048Data(heightBlob);
                    if (dataHeight != null && !"".equals(dataHeight)) {
                        height = Byte.valueOf(dataHeight);
                    }
                } catch (Exception e) {
                }
                data.setHeight(height);

                byte[] weightBlob = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_WEIGHT));
                int weight = 60;
                try {
                    String dataWeight = getRSA2048Data(weightBlob);
                    if (dataWeight != null && !"".equals(dataWeight)) {
                        // Weight is parsed as an int, so unlike the other numbers it accepts
                        // values above 127.
                        weight = Integer.valueOf(dataWeight);
                    }
                } catch (Exception e) {
                }
                data.setWeight(weight);


                byte[] headImgBytes = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_HEAD_IMG));

                // A missing image leaves the bitmap unset, and decodeByteArray returns null for
                // bytes it cannot decode.
                if (headImgBytes != null) {
                    data.setHeadImgBitmap(BitmapFactory.decodeByteArray(headImgBytes, 0, headImgBytes.length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (helper != null) {
                    helper.closeDB();
                }
            }

            // If a read fails partway, the partly filled data is returned rather than null.
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            if (helper != null) {
                helper.closeDB();
            }
        }
        return null;
    }

    /**
     * Clears only the static reference, so the next getInstance call builds a new instance.
     */
    public void release() {
        instance = null;
    }

    /**
     * rsa2048加密数据库字节数据
     */
    private byte[] saveRSA2048Data(String data) {
        // Null or empty input returns null, and so does any encryption failure; callers see null
        // in both cases.
        if (data == null || "".equals(data)) {
            return null;
        }
        RsaCrypt2048Utils utils = new RsaCrypt2048Utils(mContext);
        try {
            // The text is encoded as UTF-8 before encryption, and getRSA2048Data decodes it with
            // the same charset.
            byte[] dataR = data.getBytes("utf-8");

            byte[] datas = utils.rsaEncrypt(dataR);
            return datas;
        } catch (Exception e) {

        }
        return null;
    }

    /***
     * 获取到rsa2048加密数据库字节 解码
     */
    private String getRSA2048Data(byte[] d) {
        // Returns null for null input, for an empty decryption result, or when decryption throws;
        // otherwise it returns the decrypted UTF-8 text.
        if (d == null) {
            return null;
        }
        String str = null;

        RsaCrypt2048Utils utils = new RsaCrypt2048Utils(mContext);
        try {
            byte[] dataByte = utils.rsaDecrypt(d);
            if (dataByte != null && dataByte.length > 0) {
                str = new String(dataByte, "utf-8");
            }
        } catch (Exception e) {

        }
        return str;
    }

}
