/*
 * Saves a Bitmap as a PNG whose name is built from the current time. On Android 10 and later,
 * saveImage inserts a pending MediaStore entry through the static contentResolver, streams the PNG
 * into it, then clears the pending flag; on failure it deletes the entry. On older versions,
 * writeImageFile creates the file under the EXTERNAL_STORAGE directory and then registers its path
 * in MediaStore using the ContentResolver argument. Both branches return the content URI, or null
 * when the save fails.
 */
package app.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * contentResolver must be assigned before saveImage runs on Android 10 or later; the cr parameter
 * is used only on older versions.
 */
public class ImageSaver {

    /**
     * Android 10以降の保存で使用するContentResolver.
     */
    public static ContentResolver contentResolver;

    /**
     * Tag for debug log.
     */
    private static final String LOG_TAG = "ImageUtil";

    /**
     * Image file's content URI in MediaProvider.
     */
    private static final Uri externalImageUri =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * 画像ファイルを保存します。
     *
     * @param cr        ContentResolver
     * @param timestamp タイムスタンプ（ミリ秒）
     * @param dirPath   保存先ディレクトリのパス
     * @param fileName  保存するファイルのファイル名
     * @param bitmap    画像
     * @param data      画像の格納されたByte配列（bitmapがnullの場合に使用）
     * @return 画像を保存できた場合は、その画像のContent URIを返します。
     * 保存できなかった場合は、nullを返します。
     */
    private static Uri writeImageFile(
            final ContentResolver cr, final long timestamp,
            final String dirPath, final String fileName,
            final Bitmap bitmap, final byte[] data) {
        // The full path is recorded later in the DATA column so MediaStore points at this file.
        String path = dirPath + "/" + fileName;
        OutputStream os = null;
        boolean saved = false;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates a single level only; if the parent is missing, createNewFile
                // throws and the method returns null.
                dir.mkdir();
            }
            File file = new File(dirPath, fileName);
            // createNewFile returns false if the name already exists, e.g. two saves within the
            // same second; no stream opens and the finally block returns null.
            if (file.createNewFile()) {
                os = new FileOutputStream(file);
                // Raw bytes are written only when no Bitmap is given; saveImage always passes a
                // Bitmap.
                if (bitmap == null) {
                    os.write(data);
                    saved = true;
                } else {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            }
        } catch (FileNotFoundException ex) {
            DebugLog.logWarning(LOG_TAG, ex.toString());
            return null;
        } catch (IOException ex) {
            DebugLog.logWarning(LOG_TAG, ex.toString());
            return null;
        } finally {
            // ストリームを開けなかった場合は、例外の有無にかかわらずnullを返す
            if (os == null) {
                // This return inside finally also covers the path where no exception occurred but
                // the file already existed.
                return null;
            }
            try {
                os.close();
            } catch (Throwable t) {
                DebugLog.logWarning(LOG_TAG, t.toString());
                return null;
            }
        }
        // A failed compress leaves the file on disk but it is not registered, and null is
        // returned.
        if (!saved) {
            return null;
        }
        // Initial capacity is only a sizing hint; five values are stored.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        return cr.insert(externalImageUri, values);
    }

    /**
     * 画像ファイルを保存します。
     *
     * @param cr     ContentResolver（Android 10未満で使用）
     * @param bitmap 画像
     * @param path   保存先ディレクトリ（外部ストレージからの相対パス）
     * @return 画像のContent URIを返します。
     * 画像を保存できなかった場合は、nullを返します。
     */
    public static Uri saveImage(final ContentResolver cr,
                                final Bitmap bitmap, String path) {
        // The same timestamp feeds both the file name and DATE_TAKEN, so they match.
        long timestamp = System.currentTimeMillis();
        String fileName =
                formatTimestamp(timestamp) + ".png";
        // The directory is the EXTERNAL_STORAGE environment value joined with the caller's
        // relative path.
        String dirPath = System.getenv("EXTERNAL_STORAGE") + "/" + path;

        // Android 10以上の場合は、MediaStore経由でストレージへ書き込む
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, fileName);
            values.put(Media.MIME_TYPE, "image/png");
            // IS_PENDING 1 keeps the entry hidden from other apps until writing finishes.
            values.put(Media.IS_PENDING, 1);

            Uri collection = Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);

            // The insert uses the static field, not the cr argument.
            Uri uri = contentResolver.insert(collection, values);

            try (OutputStream os = contentResolver.openOutputStream(uri)) {
                // A failed compress is a failed save: the entry is removed and null returned.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    // Throwing sends control to the catch block, which deletes the half-written
                    // entry.
                    throw new IOException("PNG not written");
                }

                // IS_PENDINGを0に戻す
                values.clear();
                values.put(Media.IS_PENDING, 0);
                // Clearing IS_PENDING makes the finished image visible.
                contentResolver.update(uri, values, null, null);

            } catch (IOException es) {
                DebugLog.logWarning(LOG_TAG, es.toString());
                // Removes the inserted row so no empty or partial entry remains.
                contentResolver.delete(uri, null, null);
                return null;
            }
            return uri;
        }else{

            return writeImageFile(cr, timestamp, dirPath, fileName, bitmap, null);
        }
    }

    /**
     * Formatted timestamp string.
     *
     * @param timestamp Timestamp
     * @return タイムスタンプに対応する文字列を返します。
     */
    private static String formatTimestamp(final long timestamp) {
        // The pattern gives date, then hours, minutes and seconds separated by dots, so names
        // change once per second.
        return DateFormat.format(
                "yyyy-MM-dd_kk.mm.ss", timestamp).toString();
    }
}
