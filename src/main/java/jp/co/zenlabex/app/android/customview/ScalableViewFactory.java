/*
 * Chooses the view implementation at runtime: MultiScalableView if MotionEvent has getSize(int),
 * otherwise ScalableView.
 */
package jp.co.zenlabex.app.android.customview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

public class ScalableViewFactory {
	
	private final static String TAG = ScalableViewFactory.class.getSimpleName();

	public static IScalableView create(Context context) {
		Log.d(TAG, "create");
		IScalableView view = null;

		try {
			Class<MotionEvent> me = MotionEvent.class;
			me.getMethod("getSize", new Class[] { int.class });
			Log.d(TAG, "multi");
			view = new MultiScalableView(context);
		} catch (Exception e) {
			Log.d(TAG, "single");
			e.printStackTrace();
			view = new ScalableView(context);
		}

		return view;
	}

}
