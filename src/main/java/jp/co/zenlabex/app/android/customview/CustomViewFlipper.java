package jp.co.zenlabex.app.android.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.co.zenlabex.app.android.am825006free.ActivityGalleryView;
import jp.co.zenlabex.app.android.am825006free.ActivityInformation;
import jp.co.zenlabex.app.android.am825006free.CommonConst;
import jp.co.zenlabex.app.android.am825006free.CommonSetting;
import jp.co.zenlabex.app.android.am825006free.R;
import jp.co.zenlabex.app.android.am825006free.UtilsPhotoViewer;
import jp.co.zenlabex.app.android.am825006free.utils.Log;

/**
 * The Class CustomViewFlipper.
 */
public class CustomViewFlipper extends ViewFlipper implements CommonConst, Animation.AnimationListener {

	private static final String TAG = CustomViewFlipper.class.getSimpleName();

	/** The context. */
	private Context context;
	
	/** The image count. */
	private int imageCount;
	
	/** The position. */
	private int position;
	
	/** The rightSending. */
	private boolean rightSending = false;
	
	/** The is animation. */
	private boolean isAnimation = false;

	/** In form left anim. */
	Animation inFromLeft;

	/** Out to right anim. */
	Animation outToRight;

	/** In form right anim. */
	Animation inFromRight;

	/** Out to left anim. */
	Animation outToLeft;

	/**
	 * Gets the position.
	 *
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the position.
	 *
	 * @param position the position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Instantiates a new custom view flipper.
	 *
	 * @param context the context
	 */
	public CustomViewFlipper(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new custom view flipper.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Loads the settings and the animations.
	 *
	 * @param context the context
	 */
	public void init(Context context) {
		this.context = context;
		CommonSetting setting = new CommonSetting(this.context);
		imageCount = setting.getImageCount();
		rightSending = setting.getRightSending();

		// load the animations from the layout resources
		inFromLeft = AnimationUtils.loadAnimation(context, R.xml.in_form_left_anim);
		inFromLeft.setAnimationListener(this);
		inFromRight = AnimationUtils.loadAnimation(context, R.xml.in_form_right_anim);
		inFromRight.setAnimationListener(this);
		outToLeft = AnimationUtils.loadAnimation(context, R.xml.out_to_left_anim);
		outToRight = AnimationUtils.loadAnimation(context, R.xml.out_to_right_anim);
		
	}

	
	public boolean previous(IScalableView imageView) {
		int position = (Integer) imageView.getTag();
		boolean result = false;
		if (position == 0) {
			 Intent intent = new Intent();
			 ((Activity) context).setResult(1, intent);
             ((Activity) context).finish();
		} else if (!isAnimation && this.position != position - 1) {
			isAnimation = true;
			this.position = position - 1;
			result = true;
			try {
				if (!imageView.isImageNormal()) {
					// reset scaled image
					imageView.setImageBitmap(null);
				}

				// set default bitmap
				IScalableView prevView = (IScalableView) getChildAt(this.position % 2);
				prevView.setImageBitmap(null);
				prevView.setTag(this.position);

				Bitmap bmp = UtilsPhotoViewer.getDefaultBitmap(this.context, this.position);
				prevView.setLayoutParams(UtilsPhotoViewer.getDefaultLayout(context));
				prevView.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (this.rightSending) {
				setInAnimation(this.inFromRight);
				setOutAnimation(this.outToLeft);
			} else {
				setInAnimation(this.inFromLeft);
				setOutAnimation(this.outToRight);
			}

			super.showPrevious();
			((ActivityGalleryView) this.context).setCounter((position - 1));
			
        	//Set the new page to current page view
			UtilsPhotoViewer.setAutoMarkingPage(context, position-1);
		}
		return result;
	}

	
	public boolean next(IScalableView imageView) {
		int position = (Integer) imageView.getTag();
		boolean result = false;
		if (position == imageCount - 1) {
			Intent intent = new Intent(this.context, ActivityInformation.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("from", 3);
			intent.putExtra("position", position);
			((Activity) context).startActivityForResult(intent, 1);
		} else if (!isAnimation && this.position != position + 1) {
			isAnimation = true;
			this.position = position + 1;
			result = true;
			try {
				if (!imageView.isImageNormal()) {
					// reset scaled image
					imageView.setImageBitmap(null);
				}

				// set default bitmap
				IScalableView nextView = (IScalableView) getChildAt(this.position % 2);
				nextView.setImageBitmap(null);
				nextView.setTag(this.position);

				Bitmap bmp = UtilsPhotoViewer.getDefaultBitmap(this.context, this.position);
				nextView.setLayoutParams(UtilsPhotoViewer.getDefaultLayout(context));
				nextView.setImageBitmap(bmp);
			} catch (Exception e) {
				/* do nothing */
			}

			if (this.rightSending) {
				setInAnimation(this.inFromLeft);
				setOutAnimation(this.outToRight);
			} else {
				setInAnimation(this.inFromRight);
				setOutAnimation(this.outToLeft);
			}

			super.showNext();
			((ActivityGalleryView) this.context).setCounter((position + 1));
			
        	//Set the new page to current page view
			UtilsPhotoViewer.setAutoMarkingPage(context, position+1);
		} else {
			Log.d(TAG, "cancel");
		}
		return result;
	}
    
	
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        }  catch (IllegalArgumentException e) {
        	/* do nothing */
        }
    }

	@Override
	public void onAnimationEnd(Animation arg0) {
		isAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
	
}
