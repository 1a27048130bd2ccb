/*
 * Declares the view calls CustomViewFlipper makes while paging: the position tag, bitmap and
 * layout setters, and scaled-state reset and check.
 */
package jp.co.zenlabex.app.android.customview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public interface IScalableView {
	
	public Object getTag();
	public void setTag(Object arg0);
	public void setImageBitmap(Bitmap bitmap);
	public void setLayoutParams(ViewGroup.LayoutParams arg0);
	public Drawable getDrawable();
	public void resetImageMatrix();
	public boolean isImageNormal();

}
