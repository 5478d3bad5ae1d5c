/*
 * Static helpers for network and device queries, storage and file paths, bitmap decoding and
 * shaping, and view and text setters. Many queries built on system services catch exceptions and
 * fall back to null, "" or 0, so callers get a value instead of a crash. The decoding and rounding
 * helpers turn OutOfMemoryError into the app's OutOfMemoryException. scaleTo reads image bounds
 * first, picks a power-of-two sample size, then scales and optionally crops.
 */
package com.health.client.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.engine.BaseApplication;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.OutOfMemoryException;
import com.health.client.common.item.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Device, network, storage, bitmap and view helpers used across the app.
 */
public class Utils {

    /** PTLog's level bits: verbose 0x1, debug 0x2, info 0x4, warn 0x8, error 0x10, trace 0x1000. */
    public static int LOG_LEVEL = 0x1E;

    /** True in a debuggable build of the app. */
    public static boolean isDebug() {
        // Reads the FLAG_DEBUGGABLE bit of the application info; false while the application
        // context isn't available.
        Context context = BaseApplication.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---- network and device

    /** Whether the active network is connected and of the given ConnectivityManager type. */
    public static boolean networkIsAvailable(Context context, int type) {
        // False with no active network, a disconnected one, or another type, e.g. Wi-Fi active
        // while TYPE_MOBILE is asked.
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean is2GNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only mobile connections are checked; any other type, or no active network, counts as not
        // 2G.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // These five older radio subtypes count as 2G; every other subtype gives false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // Any failure reaching ConnectivityManager, such as a missing permission, is reported as
        // no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's versionName, "" when unknown. */
    public static String getVersion(Context context) {
        try {
            // A missing package or a null version name gives "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** "" when the system doesn't give it (no permission, no SIM). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, including no Wi-Fi service or no connection info, gives "".
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** A UUID made from the device's build properties, the same on every call on one device. */
    public static String getDeviceUuid() {
        // nameUUIDFromBytes hashes the joined build strings into a name-based UUID, so devices
        // with identical build values share one.
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /** {width, height} in pixels. */
    public static int[] getDeviceResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isValidPhoneNum(String phone) {
        // Whole-string match of a 1 followed by ten digits: "10000000000" passes, spaces or a
        // country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    // ---- storage

    public static void closeSilently(Closeable c) {
        // Null is allowed and close failures are swallowed, so this fits a finally block.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static boolean isSDCardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage, 0 when it is not there. */
    public static long getSDAvailableStore() {
        try {
            // Bytes free to the app on external storage; any StatFs failure gives 0.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Size of the internal data partition in bytes, 0 when unknown. */
    public static long getRomTotalSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The file's suffix with its dot (".png"), or null. */
    public static String getFileType(String filename) {
        // A null name gives -1, and the short-circuit below then never touches it.
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "a.b/c" gives null, "x.png" gives
        // ".png", "x." gives "." and "README" gives null.
        return dot < 0 || dot < filename.lastIndexOf('/') ? null : filename.substring(dot);
    }

    public static String getUrlMD5(FileItem item) {
        return MD5Util.MD5Encode(item.url);
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme, or with the file scheme, already holds the path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        // Other URIs, e.g. content ones, are looked up through the MediaStore DATA column; no
        // cursor or no row leaves null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
            cursor.close();
        }
        return data;
    }

    public static String urlEncode(String s) {
        try {
            // UTF-8 form encoding, so a space becomes "+"; on failure the input comes back
            // unchanged.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The decoded text, or the text itself when it isn't valid URL encoding. */
    public static String urlDecode(String s) {
        try {
            // A bad escape such as "%zz" makes decode throw and ends up here.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- bitmaps

    public static BitmapFactory.Options createNativeAllocOptions(boolean purgeable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both flags always get the same value.
        options.inPurgeable = purgeable;
        options.inInputShareable = purgeable;
        return options;
    }

    public static boolean isValidImage(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        // A missing or unreadable file leaves the bounds at -1, so the answer is false.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static Bitmap loadBitmap(String filename) throws OutOfMemoryException {
        return decode(filename, 1);
    }

    /** Scaled to fit inside width x height, keeping its proportions. */
    public static Bitmap loadFitInBitmap(String filename, int width, int height) throws OutOfMemoryException {
        return scaleTo(filename, width, height, false, false);
    }

    /** Scaled to cover width x height, keeping its proportions; clip cuts it to that size. */
    public static Bitmap loadFitOutBitmap(String filename, int width, int height, boolean clip)
            throws OutOfMemoryException {
        return scaleTo(filename, width, height, true, clip);
    }

    private static Bitmap scaleTo(String filename, int width, int height, boolean cover, boolean clip)
            throws OutOfMemoryException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, bounds);
        // Not a decodable image: null before any pixels are read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        float sx = (float) width / bounds.outWidth, sy = (float) height / bounds.outHeight;
        // Fit-in takes the smaller ratio so both sides fit; cover takes the larger so both sides
        // reach the target.
        float scale = cover ? Math.max(sx, sy) : Math.min(sx, sy);
        // Decode at the largest power-of-two reduction that is still no smaller than the target.
        int sample = 1;
        // Example, 4000x3000 into 400x400 fit-in: scale is 0.1 and sample goes 1, 2, 4, 8,
        // stopping since 0.1*8*2 = 1.6; the file decodes at about 500x375.
        while (scale * sample * 2 <= 1) {
            sample *= 2;
        }
        Bitmap src = decode(filename, sample);
        if (src == null) {
            return null;
        }
        try {
            // Size comes from the original bounds, at least 1 pixel: the example gives 400x300;
            // with cover, scale 0.1333 gives 533x400.
            int w = Math.max(1, Math.round(bounds.outWidth * scale));
            int h = Math.max(1, Math.round(bounds.outHeight * scale));
            Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
            // Clip keeps the centre: 533x400 cut to 400x400 starts at x = (533-400)/2 = 66, y = 0.
            if (clip && (w > width || h > height)) {
                out = Bitmap.createBitmap(out, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
                        Math.min(w, width), Math.min(h, height));
            }
            // createScaledBitmap can hand back the source itself when no scaling is needed, so the
            // source is recycled only when a different bitmap came back.
            if (out != src) {
                src.recycle();
            }
            return out;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.toString());
        }
    }

    private static Bitmap decode(String filename, int sample) throws OutOfMemoryException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample is a power of two, so 8 reads every eighth pixel on each axis.
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.toString());
        }
    }

    /** The bitmap with rounded corners of the given radius; 0 rounds it to a circle or oval. */
    public static Bitmap getCircleCornerBitmap(Bitmap bitmap, int radius) throws OutOfMemoryException {
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Radius 0 or below uses half the shorter side: a 200x100 bitmap gets r = 50, so its
            // short ends become half circles; a square one becomes a circle.
            float r = radius > 0 ? radius : Math.min(w, h) / 2f;
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source inside the rounded rectangle; the corners outside it
            // stay transparent in the ARGB_8888 copy.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
            return out;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.toString());
        }
    }

    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        // Null when no frame can be taken; OPTIONS_RECYCLE_INPUT recycles the frame once it is
        // centre-cropped to width x height.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Writes the bitmap as BaseConfig.CAPTURE_TEMP_DIR/<name>.png. */
    public static void saveBitmapAsPng(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        // An existing file of that name is overwritten; the folder is created first.
        File file = new File(BaseConfig.CAPTURE_TEMP_DIR, name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect; failures are only printed and
            // the caller gets no result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSilently(out);
        }
    }

    /** Loads a picture from a URL with placeholder images and rounded corners of the given radius. */
    public static void loadImage(String url, ImageView view, int loadingRes, int failRes, int emptyRes, int radius) {
        // Options are built on each call; images are cached in memory and on disk and decoded as
        // RGB_565, two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageOnFail(failRes)
                .showImageForEmptyUri(emptyRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    // ---- views and text

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left alone; requestLayout makes the new
        // margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; 0 when that resource
        // doesn't exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows or hides a list's empty view, fading it in when animate is set. */
    public static void setEmptyViewVisible(View view, Context context, boolean visible, boolean animate) {
        if (view == null) {
            return;
        }
        // Fades in only when turning visible from another state, so repeated calls don't restart
        // the animation.
        if (visible && animate && view.getVisibility() != View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
        // Hidden means GONE, so the view takes no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setValue(String value, TextView view) {
        view.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    /** Sets the text of a string resource formatted with the value. */
    public static void dynamicSetTextTool(int resId, Object value, TextView view) {
        // The value fills the resource's format placeholder, e.g. "%d years" with 30 gives "30
        // years".
        view.setText(view.getContext().getString(resId, value));
    }

    public static int birthdayToAge(String birthday) {
        return DateUtil.birthdayToAge(birthday);
    }

    public static String timeStamp2Date(long millis, String pattern) {
        // Epoch milliseconds, formatted in the device's default time zone with a new
        // SimpleDateFormat each call.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
