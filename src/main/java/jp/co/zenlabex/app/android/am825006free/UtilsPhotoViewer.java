/*
 * Loads the app's bundled JPEG assets by position, reverses a per-byte shift on their bytes, and
 * decodes them into Bitmaps or Drawables for thumbnails, gallery, slideshow and wallpaper use.
 * createBitmap is the shared core: it builds the asset name with fileNameFormat, reads and decodes
 * the bytes through readAssetsImage, then decodes them with BitmapFactory. The create* wrappers
 * pick the folder prefix and turn failures into a logged null. copyFile does the reverse
 * direction, writing a bitmap as JPEG into app storage and registering it with the media store.
 * Other helpers check connectivity, scale a bitmap to the screen width and save the auto-marking
 * page.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class UtilsPhotoViewer {
    /**
     * Prefix under which a WebView can reach files in the app's assets folder; getAssetUrl builds
     * on it.
     */
    public static final String ASSETS_BASE_URL = "file:///android_asset/";

    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo then
     * returns null.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni!= null) {
            return cm.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    /**
     * The default image for a position is the full-size gallery image, so this returns null
     * whenever createImageBitmap fails.
     */
    public static Bitmap getDefaultBitmap(Context context, int index) {
        return createImageBitmap(context, index);
    }

    /**
     * The target width is the screen's short side in either orientation, and the height keeps the
     * source aspect ratio. Example: a 600x800 bitmap on a 480-wide portrait screen gives ratio
     * 1.333, a 480x640 result and a scale of 0.8 on both axes.
     */
    public static Bitmap resizeWallpaper(Context context, Bitmap bitmapOrg) {

        //　アスペクト比を変更せずに画面の幅に合わせて拡大縮小する。

        Display disp =((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int maxScrnWidth = disp.getWidth();
        // In landscape, getWidth is the long side, so the height is used instead to keep the
        // portrait width.
        if (context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT){
            maxScrnWidth = disp.getHeight();
        }

        // 画像のサイズを変更する
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float ratio =(float) bitmapOrg.getHeight()/ (float)bitmapOrg.getWidth();

        // 新しいdipsの幅高さにする
        int newWidth   = maxScrnWidth;
        // Truncates toward zero, so the height can be up to one pixel short of the exact aspect
        // ratio.
        int newHeight  = (int)(maxScrnWidth *ratio);
        // 拡大率を計算する
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // matrix の生成
        Matrix matrix = new Matrix();
        // 拡大率の指定
        matrix.postScale(scaleWidth, scaleHeight);

        // 画像のサイズ変更を行う

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);

        return resizedBitmap;
    }

    public static String getAssetUrl(AssetsType assetType) {
        String path = UtilsPhotoViewer.ASSETS_BASE_URL;
        switch(assetType) {
            case IMAGE:
                path += "image/image_";
                break;
            case THUMB:
                path += "thumb/thumb_";
                break;
        }

        return path;
    }


    /**
     * Bitmapを作成して返す。
     */
    public static Bitmap createThumbnailBitmap(Context context, int index) {
        Bitmap ret = null;
        try {
            String path = "thumb/thumb_";
            // Any failure comes back as null, so callers must check the result before using it.
            ret = createBitmap(context,index,path,ImageType.THUMB);
        } catch (IOException e) {
            Log.w("createThumbnailBitmap",String.valueOf(e.getMessage()));
            ret = null;
        }
        return ret;
    }

    /**
     * Bitmapを作成して返す。
     */
    public static Bitmap createImageBitmap(Context context, int index) {
        Bitmap ret = null;
        try {
            String path = "image/image_";
            ret = createBitmap(context,index,path,ImageType.GALLERY);
        } catch (IOException e) {
            Log.w("createImageBitmap",String.valueOf(e.getMessage()));
            ret = null;
        }
        return ret;
    }

    /**
     * 壁紙のBitmapを作成して返す。
     */
    public static Bitmap createWallpaper(Context context, int index) {
        Bitmap ret = null;
        try {
            String path = "image/image_";
            // Wallpaper images come from the same image folder as the gallery; only the ImageType
            // differs.
            ret = createBitmap(context,index,path,ImageType.WALLPAPER);
        } catch (IOException e) {
            Log.w("createImageBitmap",String.valueOf(e.getMessage()));
            ret = null;
        }
        return ret;
    }


    /**
     * Bitmapを作成して返す。
     */
    public static Bitmap createBitmap(Context context, int index, String path,ImageType imgType) throws IOException {
        // The index is zero-based, and negative values select the top image. All failures,
        // including a decode error, are rethrown as an IOException with no message, so callers log
        // the text "null".
        AssetManager as = (context.getResources()).getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        ByteArrayInputStream byteInputStream = null;
        boolean needClose = false ;
        try{
            // Asset names are one-based. Index 0 becomes image/image_001.jpg when there are fewer
            // than 1000 images; any negative index ignores path and loads image/top.jpg.
            String assetsPath = null;
            // 負の位置はトップ画像を表す
            if(index >= 0)
                assetsPath =path + UtilsPhotoViewer.fileNameFormat(context,index + 1) + ".jpg";
            else
                assetsPath ="image/top.jpg";
            // ACCESS_BUFFER asks AssetManager to open the asset for in-memory reads, which suits
            // reading the whole file at once.
            stream = as.open(assetsPath,AssetManager.ACCESS_BUFFER);
             //初期化
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The whole file is read and decoded into memory before decoding, because the stored
            // bytes are not a valid JPEG until each byte is shifted back.
            byteInputStream = readAssetsImage(stream);
            stream.close();
            stream = null;
            //再利用可能にする
            opt.inPurgeable = true;
            // Gives the decoder a fixed 1 MB scratch buffer for each call.
            opt.inTempStorage = new byte[ 1 * 1024 * 1024 ];  // 1024KB
            // Every listed type decodes the same way; the switch only sends unlisted types to a
            // null result. decodeStream itself returns null when the bytes cannot be decoded.
            switch (imgType) {
                case TOP:
                    bitmap = BitmapFactory.decodeStream(byteInputStream, null, opt);
                    break;
                case THUMB:
                    bitmap = BitmapFactory.decodeStream(byteInputStream, null, opt);
                    break;
                case GALLERY:
                    bitmap = BitmapFactory.decodeStream(byteInputStream, null, opt);
                    break;
                case SLIDESHOW:
                    bitmap = BitmapFactory.decodeStream(byteInputStream, null, opt);
                    break;
                case WALLPAPER:
                    bitmap = BitmapFactory.decodeStream(byteInputStream, null, opt);
                    break;
                default:
                    return null;
            }

        }catch(Exception e){
            Log.w("createBitmap", String.valueOf(e.getMessage()));
            throw new IOException();
        }
        finally {
            // The byte stream is always closed here, whether the decode succeeded or failed.
            if(byteInputStream != null){
                try {
                    byteInputStream.close();
                } catch (Exception e) {}
            }
            if (needClose) {
                try {
                    stream.close();
                } catch (Exception e) {}
            }
        }
        return bitmap;
    }


    /**
     * Zero-pads the one-based index to at least three digits, or to the digit count of the image
     * total when it is 1000 or more. Example: 250 images give width 3, so 7 becomes 007; 1200
     * images give width 4, so 7 becomes 0007.
     */
    private static String fileNameFormat(Context context,int index) {
        CommonSetting commonSetting = new CommonSetting(context);
        int imageCount = commonSetting.getImageCount();
        String format = "3";

        // Totals from 100 to 999 also give three digits, so only totals with four or more digits
        // widen the padding.
        if( (imageCount) >= 100) {
            format = String.valueOf(String.valueOf(
                    (int)(commonSetting.getImageCount())
                    ).length());
        }

        // Builds a format such as %1$03d, which pads argument 1 with zeros.
        String pathFormat = "%1$0" + format + "d";
        return String.format(pathFormat,index);
    }

    /**
     * Drawableを作成して返す。
     */
    public static Drawable createThumbnailDrawable(Context context, int index) {
        Drawable ret = null;
        try {
            String path = "thumb/thumb_";
            ret = createDrawable(context,index,path);
        } catch (IOException e) {
            Log.w("createThumbnailBitmap",String.valueOf(e.getMessage()));
            ret = null;
        }
        return ret;
    }

    /**
     * Drawableを作成して返す。
     */
    public static Drawable createImageDrawable(Context context, int index) {
        Drawable ret = null;
        try {
            String path = "image/image_";
            ret = createDrawable(context,index,path);
        } catch (IOException e) {
            Log.w("createImageBitmap",String.valueOf(e.getMessage()));
            ret = null;
        }
        return ret;
    }

    /**
     * Drawableを作成して返す。
     */
    public static Drawable createDrawable(Context context, int index, String path) throws IOException {
        try {
            // Wraps the bitmap in a BitmapDrawable without passing resources, so no screen-density
            // scaling is applied.
            return  new BitmapDrawable(createBitmap(context,index,path,ImageType.SLIDESHOW));
        } catch (IOException e) {
            Log.w("createDrawable",String.valueOf(e.getMessage()));
            throw e;
        }
    }

    /**
     * 密号化画像読込み
     */
    private static ByteArrayInputStream readAssetsImage(InputStream is) throws IOException {
        // Decodes by subtracting 1 from every byte. write keeps only the low 8 bits, so a stored 0
        // becomes 255. It closes the buffered stream, the byte buffer and the caller's stream in
        // every case.
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            bis = new BufferedInputStream(is);
            try {
                baos = new ByteArrayOutputStream();
                int value;
                // 各バイトから1を引いて復号する
                while ( (value = bis.read()) != -1 ) {
                    baos.write(value - 1);
                }
                // The whole decoded file is held in memory, so memory use grows with the size of
                // the image.
                return  new  ByteArrayInputStream(baos.toByteArray());
            }catch (IOException e) {
                Log.e("readAssetsImage", e.getMessage(), e);
                throw e;
            }
        }finally{
            try {
                if(bis != null)
                    bis.close();
            } catch (IOException e) {}
            try {
                if(baos != null)
                    baos.close();
            } catch (IOException e) {}
            try {
                if(is != null)
                    is.close();
            } catch (IOException e) {}
        }
    }

    public static ViewGroup.LayoutParams getDefaultLayout(Context context){
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    }

    /**
     * 引数に指定された画像をファイルに保存し、メディアに登録する。
     */
    public static boolean copyFile(Context context, Bitmap bitmap)  {
        // Compression runs outside the try block, so an exception thrown here reaches the caller
        // instead of returning false.
        byte[] byteArray = bmp2data(bitmap, Bitmap.CompressFormat.JPEG, 80);
        OutputStream os = null;
        try {
            // The millisecond timestamp keeps names unique, except when two saves fall in the same
            // millisecond.
            String outFileName = "img" + new Date().getTime() + ".jpg";
            String mimeType = "image/jpeg";

            // Writes to the app's private files directory. The stream is closed and set to null
            // before the media store step, so the finally block has nothing left to close.
            os = context.openFileOutput(outFileName, Context.MODE_PRIVATE);
            os.write(byteArray, 0, byteArray.length);
            os.close();
            os = null;

            // Rebuilds the path that openFileOutput wrote to, so its length and path can be stored
            // in the media record.
            File outFile = new File(context.getFilesDir().getPath() +"/"+ outFileName);

            ContentResolver cr =context.getContentResolver();
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.Media.TITLE,               outFileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME,        outFileName);
            values.put(MediaStore.Images.Media.DATE_TAKEN,          System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE,           mimeType);
            values.put(MediaStore.Images.Media.ORIENTATION,         0);
            values.put(MediaStore.Images.Media.DATA,                outFile.getPath());
            values.put(MediaStore.Images.Media.SIZE,                outFile.length());
            // The returned Uri is ignored; success only means that no exception was thrown.
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return true;

        } catch (Exception e) {
            // Every failure, including a failed media store insert, is logged and reported as
            // false.
            Log.e("UtilsPhotoViewer#copyFile",e.getMessage(), e);
            return false;
        }
        finally{
            try {
                if(os != null){
                    os.close();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Encodes the whole bitmap into a byte array; the quality value has no effect for lossless
     * formats.
     */
    private static byte[] bmp2data(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            bmp.compress(format, quality, byteOut);
            return byteOut.toByteArray();
        } finally {
            if (byteOut != null) {
                try {
                    byteOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void setAutoMarkingPage(Context context,int index){
        CommonSetting cs = new CommonSetting(context);
        // Stores the index as given, without checking its range, under the auto-marking key in
        // CommonSetting.
        cs.setSettingInteger(CommonSetting.SETTING_KEY_AUTO_MARKING_PAGE, index);
    }

    /**
     * Selects the asset folder prefix used by getAssetUrl.
     */
    public static enum AssetsType {
        HTML,
        IMAGE,
        THUMB;
    }

    /**
     * Passed to createBitmap to name the purpose of a decode; every value currently takes the same
     * decoding path.
     */
    public static enum ImageType {
        TOP,
        THUMB,
        GALLERY,
        SLIDESHOW,
        WALLPAPER;
    }

}
