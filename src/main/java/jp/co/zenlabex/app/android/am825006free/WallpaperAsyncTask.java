/*
 * Sets a bitmap as the device wallpaper off the UI thread. onPreExecute shows an indeterminate
 * progress dialog, and doInBackground letterboxes the first bitmap onto a black canvas sized to
 * the wallpaper's desired minimum dimensions and installs it. onPostExecute then dismisses the
 * dialog and toasts success or failure from the Boolean result. The context given to the
 * constructor is cast to Activity, so it must be one.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

/**
 * The Class WallpaperAsyncTask.
 */
public class WallpaperAsyncTask extends AsyncTask<Bitmap, Integer, Boolean> {

	/** The context. */
	private Context context = null;
	
	/** The m progress dialog. */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Instantiates a new wallpaper async task.
	 *
	 * @param context the context
	 */
	public WallpaperAsyncTask(Context context) {
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// The dialog is created here on the UI thread and kept in a field so onPostExecute can
		// dismiss it.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getResources().getString(R.string.save_wallpaer_info));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(Bitmap... params) {
		boolean flag = true;
		try {
			Bitmap bitmap = params[0];

			// Sizes are read as floats so the scale ratios below are not truncated by integer
			// division.
			float imgWidth = bitmap.getWidth();
	        float imgHeight = bitmap.getHeight();

	        float displayWidth = context.getWallpaperDesiredMinimumWidth();
	        float displayHeight = context.getWallpaperDesiredMinimumHeight();

	        float scaleWidth = displayWidth / imgWidth;
	        float scaleHeight = displayHeight / imgHeight;

	        // create background
	        Bitmap wall = Bitmap.createBitmap((int) displayWidth, (int)displayHeight,
	                                            Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(wall);
	        canvas.drawColor(Color.BLACK);

	        // scale the bitmap
	        Matrix matrix = new Matrix();
	        // Portrait images are scaled by the height ratio and centred horizontally; all others
	        // are scaled by the width ratio and centred vertically, with the black fill showing in
	        // any gap.
	        if (imgHeight > imgWidth) {
	            matrix.setScale(scaleHeight, scaleHeight);
	            matrix.postTranslate(displayWidth / 2 - imgWidth
	                                    * scaleHeight / 2, 0);
	        } else {
	            matrix.setScale(scaleWidth, scaleWidth);
	            // Example: a 1000x500 image on a 960x800 wallpaper gives scaleWidth 0.96, a scaled
	            // height of 480, and a vertical offset of 400 - 240 = 160.
	            matrix.postTranslate(0, displayHeight / 2 - imgHeight
	                                    * scaleWidth / 2);
	        }

	        canvas.drawBitmap(bitmap, matrix, null);
	        ((Activity) context).setWallpaper(wall);
		} catch (IOException e) {
			// Only an IOException from setting the wallpaper is caught, and it turns the result
			// false so the error toast is shown.
			flag = false;
        	Log.e("onOptionsItemSelected", e.getMessage(), e);
		}
		
		return flag;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		mProgressDialog.dismiss();
		int msgId = R.string.save_success_message;
		// The success message is the default and is swapped for the error message only on a false
		// result.
		if (!result) {
			msgId = R.string.save_error_message;					
		}
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}
	
}
