/*
 * Holds static helpers shared by screens: reformatting date and time text, finding a MIME type or
 * file extension for a uri, making a FileProvider uri for a new photo file, checking a file
 * against a size limit in megabytes, and reading the school id. All of these are stateless.
 */
package com.valvirix.sactin.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valvirix.sactin.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SMSUtils {
    public static final int TEACHER_CODE = 2;

    /** Reformats a date or time text; gives "" when the text does not parse. */
    public static String changeDateFormat(String from, String to, String text) {
        if (text == null) return "";
        // Both formats use the default locale, e.g. from "HH:mm:ss" to "hh:mm a", "14:07:00" gives
        // "02:07 PM" in an English locale.
        SimpleDateFormat parser = new SimpleDateFormat(from);
        try {
            return new SimpleDateFormat(to).format(parser.parse(text));
        } catch (ParseException e) {
            return "";
        }
    }

    /** A date and time as shown beside a message, e.g. "05 Mar 2026, 02:07 PM". */
    public static String getFormatedTime(Context context, String pattern, String text) {
        return changeDateFormat(pattern, "dd MMM yyyy, hh:mm a", text);
    }

    public static String getMimeType(Context context, Uri uri) {
        // For a content uri the provider's own type is used first; otherwise the type is guessed
        // from the extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) return type;
        }
        return getMimeType(uri.toString());
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // An unknown or missing extension gives null, so callers need a fallback.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static String getExtensionFromUri(Context context, Uri uri) {
        // A content uri whose provider reports image/jpeg gives "jpg"; otherwise the extension
        // comes from the uri text.
        String type = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        return extension != null ? extension : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    }

    /** A new empty photo file in the folder on external storage, as a uri that other apps may write. */
    public static Uri getUri(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // The current time in milliseconds names the file, so each call creates a new file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            // null means no file could be created.
            return null;
        }
        // FileProvider throws when this authority or folder is not set up in the app's provider
        // configuration.
        return FileProvider.getUriForFile(context, "com.valvirix.sactin.mbemskumarakom.provider", file);
    }

    /** True when the file is larger than the given number of megabytes. */
    public static boolean checkFilesize(Uri uri, Context context, int mb) {
        if (uri == null) return false;
        // An unknown size stays -1, which is never larger than the limit.
        long size = -1;
        if ("file".equals(uri.getScheme())) {
            size = new File(uri.getPath()).length();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
            } catch (RuntimeException ignored) {
            }
        }
        // mb 5 gives 5,242,880 bytes; a file of exactly that size does not count as larger. The
        // long math keeps large limits from overflowing.
        return size > mb * 1024L * 1024L;
    }

    public static String getSchool_Id() {
        return BuildConfig.FLAVOR;
    }
}
