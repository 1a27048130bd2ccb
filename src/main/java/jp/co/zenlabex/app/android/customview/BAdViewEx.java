package jp.co.zenlabex.app.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.ne.calmebex.adbanner.lib.BAdView;

/**
 * <code>BAdViewEx</code>is the extended view class of BAdView.
 * <p>
 * You can use this class easily by adding XML file like below code.<br />
 * 
 * <pre>
 * {@code
 * 
 * <? xml version="1.0" encoding="utf-8"? >
 * <RelativeLayout xmlns:android="http://schemas.android.com/apk/res/android"
 *     android:layout_width="fill_parent" android:layout_height="fill_parent"
 *     android:orientation="vertical">
 *     : (snip)
 *     <jp.co.zenlabex.app.android.customview.BAdViewEx
 *     xmlns:NecAdView="http://schemas.android.com/apk/res/jp.co.zenlabex.app.android.am825006free"
 *     android:layout_width="wrap_content" android:layout_height="wrap_content"
 *     NecAdView:IsEnable="true" />
 *     : (snip)
 * }
 * </pre>
 * 
 * </p>
 * <h1><code>IsEnable</code>Attribute</h1> <code>IsEnable</code> attribute
 * controls whether the ad banner will be displayed by this class. If it set to
 * "false", the ad banner will NOT be displayed.
 */
public class BAdViewEx extends LinearLayout {

    /** The BAdView object to display banner. */
    private BAdView mBAdView = null;

    /**
     * A constructor method for XML descriptions.
     * 
     * @param context is a <code>Context</code> object.
     * @param attrs is a <code>AttributeSet</code> object.
     * @see BAdViewEx#onMeasure(int, int)
     */
    public BAdViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Retrieve attributes from XML definition.
        final String NAMESPACE = null;
        boolean isEnable = attrs.getAttributeBooleanValue(NAMESPACE, "IsEnable", true);

        // Create child view if it's enable.
        if (isEnable) {
            // Create the BAdView child of this layout.
            mBAdView = new BAdView(context, attrs);
            addView(mBAdView);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Override of
     * {@link android.view.View#onMeasure(int widthMeasureSpec, int heightMeasureSpec)
     * android.view.View.onMeasure(int widthMeasureSpec, int
     * heightMeasureSpec)}.
     * <p>
     * Measure the size of this view.<br />
     * If the ad banner is disabled, the size of this view will be fixed to ZERO.
     * </p>
     * 
     * @param widthMeasureSpec is a <code>int</code> object.
     * @param heightMeasureSpec is a <code>int</code> object.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Force this view to zero size, if the ad child wasn't created.
        if (null == mBAdView) {
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * Show the ad banner and load an ad.
     */
    public void loadAd() {
        if (null != mBAdView) {
            mBAdView.setVisibility(View.VISIBLE);
            mBAdView.loadAd();
        }
    }

    /**
     * Show the ad banner and reload it.
     */
    public void reload() {
        if (null != mBAdView) {
            mBAdView.setVisibility(View.VISIBLE);
            mBAdView.reload();
        }
    }
}
