/*
 * Shows a single banner ad as a custom View. Construction resets the shared ISAdManager page,
 * picks a banner size from the orientation, and asks the manager for one ad, passing itself as the
 * callback. onAdContentListDownloaded keeps the first item and its bitmap, records an HTTP status
 * code and requests a redraw. onDraw stretches the banner by the display density and attaches a
 * touch listener that opens the ad's link, and onMeasure reports the same scaled size.
 */
package jp.ne.telrabex.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * iSpaceAd View Class
 */
public class ISAdView extends View implements ISAdManagerCallback
{
	private ISAdManager manager;
	private ISAdContent content;
	private Bitmap contentBitmap;
	private Context context;

	private int width;
	private int height;
	private int statusCode;
	private float density;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public ISAdView(Context context) {
		this(context, null);
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ISAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		manager = ISAdManager.getInstance();
		width = 0;
		height = 0;
		statusCode = 0;
		this.context = context;
		initView();
	}
	
	/**
	 * 初期化処理
	 */
	private void initView() {
		setBackgroundColor(Color.TRANSPARENT);
		manager.clearPage();

		// configuration
		width = 0;
		height = 0;
		statusCode = 0;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape gives 450x32 and portrait 300x50. Any other orientation leaves 0x0, so the
			// view measures to nothing.
			width = 450;
			height = 32;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = 300;
			height = 50;
		}
		// scaledDensity also includes the user's font scale, so text-size settings change the
		// banner size.
		density = context.getResources().getDisplayMetrics().scaledDensity;
		
		// 広告マネージャー開始
		try {
			manager.start(context, this);
			manager.setRow(1);
			manager.setPage(1);
			manager.setImageSize(width, height);
			// Sort defaults to 9 and type to 0 unless the manifest metadata overrides them.
			manager.setSort(getAdViewSort());
			manager.actionInternetAdView(getAdViewType());
		} catch (Exception e) {
			ISAdManagerLog.e("getIsAdView", e.getMessage());
		}
	}
	
	@Override
	public void onAdContentListDownloaded(ArrayList<ISAdContent> contentsList) {
		// An empty or null list records 403 and skips the redraw. Content from an earlier
		// successful call is kept.
		if (contentsList == null || contentsList.size() <= 0) {
			statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		} else {
			content = contentsList.get(0);
			contentBitmap = content.getImageBitmap();
			statusCode = HttpURLConnection.HTTP_OK;
			invalidate();
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	if (contentBitmap != null && content != null && canvas != null) {
    		// src takes the top-left width x height pixels of the bitmap, and dst stretches them,
    		// e.g. 300x50 at density 1.5 becomes 450x75.
    		Rect src = new Rect(0, 0, width, height);
    		Rect dst = new Rect(0, 0, Math.round(width * density), Math.round(height * density));    		
    		canvas.drawBitmap(contentBitmap, src, dst, null);
    		// The listener is set on every draw, replacing the previous one, so taps do nothing
    		// until an ad has been drawn. Returning true consumes every touch event.
    		setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// タッチアクション
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse(content.getLinkUrl()));
						// The new-task flag lets the link open even when the context is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					return true;
				}
    		});
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// The parent's measure specs are ignored; the size is always the density-scaled banner
    	// size.
    	setMeasuredDimension(Math.round(width * density), Math.round(height * density));
    }
    
    /**
     * 広告タイプ取得
     * @return 広告タイプ
     */
    private int getAdViewType() {
    	int isAdViewType = 0;
		try{
	        PackageManager mgr = context.getPackageManager();
	        ApplicationInfo appinfo = mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Missing metadata throws inside the try and leaves the default of 0.
			if (appinfo.metaData.containsKey("IS_AD_VIEW_TYPE")) {
				isAdViewType = appinfo.metaData.getInt("IS_AD_VIEW_TYPE");
			}
		} catch (Exception e) {
			ISAdManagerLog.e("IS_AD_VIEW_TYPE", e.getMessage());
		}
		return isAdViewType;
	}
    
    /**
     * 広告ソート取得
     * @return ソート値
     */
    private int getAdViewSort() {
		int isAdViewSort = 9;
		try{
	    	PackageManager mgr = context.getPackageManager();
	        ApplicationInfo appinfo
	        	= mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appinfo.metaData.containsKey("IS_AD_VIEW_SORT")) {
				isAdViewSort = appinfo.metaData.getInt("IS_AD_VIEW_SORT");
			}
		} catch (Exception e) {
			ISAdManagerLog.e("IS_AD_VIEW_SORT", e.getMessage());
		}
		return isAdViewSort;
	}
    
    /**
     * ステータスコード取得
     */
    protected int getStatusCode() {
		// 0 until the callback runs, then 200 (HTTP_OK) or 403 (HTTP_FORBIDDEN).
		return statusCode;
	}
}
