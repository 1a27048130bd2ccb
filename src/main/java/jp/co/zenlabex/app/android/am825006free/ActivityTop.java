/*
 * Builds the top screen: a row of navigation buttons, a top image that can be swiped to open the
 * gallery, and an ad view, and on first start it may jump straight to a saved page. onCreate loads
 * the shared CommonSetting, restores the first-start flag, then calls onPageCreate and finally
 * starts the tracking library through doATSP. onPageCreate resets stored preferences when the app
 * version changes, then sizes, labels and wires the buttons from the slideshow and right-sending
 * settings; every action ends in startNextIntent. Destroying the screen clears the stored
 * slideshow interval.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.Map;

import jp.co.zenlabex.app.android.am825006free.utils.GuidebookUtils;
import jp.co.zenlabex.app.android.am825006free.utils.Log;
import jp.co.zenlabex.app.android.customview.BAdViewEx;
import jp.ne.telrabex.tracking.ISTracking;

/**
 * トップ画面Activity
 */
public class ActivityTop extends Activity implements CommonConst{
	
	private static final String TAG = ActivityTop.class.getSimpleName();
	
	// 空きスペースをタッチした位置
	private float lastTouchX;
	private BAdViewEx mAdView;
	ISTracking isTracking;
	
    /** アプリ設定クラス */
    private CommonSetting setting;
    
	// 起動処理が完了しているか否か
	private boolean isActivationFinish = false;

	// 起動して初回の起動か否か
	private boolean isStartFirstTime = true;

	/**
	 * Set in onCreate before onPageCreate runs, from the orientation at creation time.
	 */
	private boolean isLandscapeFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Assigned before super.onCreate and before onPageCreate, which reads it throughout.
	    setting = new CommonSetting(getApplicationContext());

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(isLandscape()){
			isLandscapeFlag = true;
		}
		
		// A recreated activity keeps the cleared first-start flag, so the bookmark or auto-marked
		// page is not opened a second time.
		if (savedInstanceState != null)
		{
			isStartFirstTime = savedInstanceState.getBoolean("isStartFirstTime");
		}
		onPageCreate();
		SharedPreferences shared =  getSharedPreferences("aa", MODE_PRIVATE);
		Log.d(TAG, "shared p :"+shared.getClass().getName());
		
		doATSP();
	}
	/**
	 * ATSP処理
	 */
	private void doATSP() {

		Log.d(TAG, "doATSP:" +getPackageName());
		try {
			//　AndroidManifest上のMETA-DATA取得
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Reads ATSP_APP_PRICE from the manifest metadata; Bundle.getInt gives 0 for a missing
			// key, which still counts as a non-negative price. Any exception in this method is
			// caught below and only printed, so startup continues.
			int price = bundle.getInt("ATSP_APP_PRICE");
			Log.d(TAG, "price=" + price);
			// 価格が0以上の場合、トラッキング処理を実行
			if(price >= 0){
				Log.d(TAG,"tracking ATSP");
			// Only a non-negative price starts the tracker, and that price is passed on to its
			// delayed tracking call.
			isTracking = ISTracking.getInstance();
			isTracking.start(getApplicationContext());
			isTracking.actionDelayedTracking(price);
			}else{
				Log.d(TAG,"ATSP Off");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the whole screen and may end by launching the gallery; it relies on setting and
	 * isLandscapeFlag already being assigned by onCreate.
	 */
	protected void onPageCreate() {
		// レイアウトの指定
		setContentView(R.layout.top);
		
		
		mAdView = (BAdViewEx)findViewById(R.id.adview);
		mAdView.loadAd();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 設定情報の読み込みと保持
		try {
            CommonSetting setting = new CommonSetting(getApplicationContext());
            String version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// When the stored version differs from the installed versionName, every default
			// preference is cleared and reloaded from R.xml.setting, keeping only the slideshow
			// default read just before the wipe; the new version is then stored, so this runs once
			// per version change.
			if(!setting.getAppVersion().equals(version)){
				// スライドショー間隔のデフォルト値を取得
				int sec = setting.getSlideshowDefault();
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				Map<String,?> keys = sharedPreferences.getAll();
				if(keys.size() > 0){
					for(String key: keys.keySet()) {
						editor.remove(key);
					}
					editor.commit();			
				}
				
				// 設定ファイルを再読み込み
				PreferenceManager.setDefaultValues(this, R.xml.setting, true);
				
				// デフォルト値を再設定
				CommonSetting settingNew = new CommonSetting(getApplicationContext());
				settingNew.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION , version);
				settingNew.setSettingString(CommonSetting.SETTING_KEY_SLIDESHOW_DEFAULT, String.valueOf(sec));
			}
		} catch (PackageManager.NameNotFoundException e) {
            Log.e("error", e.getMessage(), e);
		}

		// ディスプレイの情報を取得
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// 縦横の最大値
		int maxScrnWidth = disp.getWidth();
		int maxScrnHeight = disp.getHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isLandscapeFlag)
		{
			// 縦向きだが、横向きの場合
			maxScrnWidth = disp.getHeight();
			maxScrnHeight = disp.getWidth();
		}

		// 画面にWidthの設定
		int buttonWidth = maxScrnWidth / 4;
		// Four buttons share the width when the slideshow is on and three when goslide is hidden:
		// on a 480-pixel-wide screen that is 120 or 160 pixels each.
		if (!setting.getSlideshow())
		{
			buttonWidth = maxScrnWidth / 3;
		}

		Button goinfo = (Button)findViewById(R.id.goinfo);
		goinfo.setWidth(buttonWidth);
		// With right-sending on, the buttons swap roles in mirror order: goinfo opens the gallery,
		// golist the slideshow, goslide the list and goview the information screen; labels and
		// icons follow the same swap.
		if (setting.getRightSending())
		{
			goinfo.setText(R.string.button_view);
			Drawable d = getResources().getDrawable(R.drawable.icon_top_right);
			goinfo.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}
		goinfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The click re-reads the setting, so the action follows the current preference
				// rather than the one at layout time.
				if (setting.getRightSending())
				{
					photoProcess();
				} else
				{
					informationProcess();
				}
			}
		});
		
		// 一覧
		Button golist = (Button)findViewById(R.id.golist);
		golist.setWidth(buttonWidth);
		
		if (setting.getSlideshow())
		{
			if (setting.getRightSending())
			{
				golist.setText(R.string.button_slide);
				golist.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_play_a), null, null);
			} else
			{
				if (setting.getContentsFlag())
				{
					golist.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_a), null, null);
				}
			}
			golist.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (setting.getRightSending())
					{
						slideProcess();
					} else
					{
						listProcess();
					}
				}
			});
		} else
		{
			// Without a slideshow this button always opens the list, whatever the right-sending
			// setting.
			if (setting.getContentsFlag())
			{
				golist.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_a), null, null);
			}			
			golist.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					listProcess();
				}
			});
		}
		
		// スライド
		Button goslide = (Button)findViewById(R.id.goslide);
		if (!setting.getSlideshow())
		{
			goslide.setVisibility(View.GONE);
		} else
		{
			goslide.setVisibility(View.VISIBLE);
			goslide.setWidth(buttonWidth);
			if (setting.getRightSending())
			{
				goslide.setText(R.string.button_list);
				if (setting.getContentsFlag())
				{
					goslide.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_a), null, null);
				} else
				{
					goslide.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_list_a), null, null);
				}
			}
			goslide.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (setting.getRightSending())
					{
						listProcess();
					} else
					{
						slideProcess();
					}
				}
			});
		}

		Button goview = (Button)findViewById(R.id.goview);
		goview.setWidth(buttonWidth);
		if (setting.getRightSending())
		{
			goview.setText(R.string.button_info);
			goview.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_info_a), null, null);
		}
		goview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (setting.getRightSending())
				{
					informationProcess();
				} else
				{
					photoProcess();
				}
			}
		});
		
		ImageView topImage = (ImageView)findViewById(R.id.topimage);
		Bitmap bitmap;
		try {
			// If building the top bitmap fails, the error is logged and the image view is left
			// unset.
			bitmap = UtilsPhotoViewer.createBitmap(this, -1, null, UtilsPhotoViewer.ImageType.TOP);
			topImage.setImageBitmap(bitmap);
		} catch (IOException e) {
            Log.e("error", e.getMessage(), e);
		}

		LinearLayout topImageLayout = (LinearLayout)findViewById(R.id.topimage_layout);
		topImageLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float nowTouchX;

				// ACTION_DOWN stores the start X so ACTION_UP can measure the swipe; returning
				// true for every event keeps the rest of the gesture coming to this listener.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						lastTouchX = event.getX();
						break;
					
					case MotionEvent.ACTION_UP:
						nowTouchX = event.getX();
						// Right-sending needs a left-to-right drag, otherwise a right-to-left one,
						// longer than FLIP_THRESHOLD_LIMIT (60) either way: with right-sending,
						// down at 100 and up at 200 moves 100 and opens the gallery, while up at
						// 150 moves only 50 and does nothing.
						if (setting.getRightSending())
						{
							// lastTouchX（左）からnowTouchX（右）へ
							if ((lastTouchX < nowTouchX) && ((Math.abs(nowTouchX - lastTouchX)) > FLIP_THRESHOLD_LIMIT))
							{
								startNextIntent(ActivityGalleryView.class);
							}
						} else
						{
							// nowTouchX（左）からlastTouchX（右）へ
							if ((lastTouchX > nowTouchX) && ((Math.abs(lastTouchX - nowTouchX)) > FLIP_THRESHOLD_LIMIT))
							{
								startNextIntent(ActivityGalleryView.class);
							}
						}
						break;
				}

				return true;
			}
		});
		
		// ガイドブック、自動表示の対応
		//------------------------------------
		if (setting.getGuidebookFlag() && isStartFirstTime) {
			// ガイドブックモード、かつ、起動して初回の場合、最後に見せたちしおりページを開く
			Log.d(TAG, "しおり再開");
			// The flag is cleared before the check, so even when no page is opened this happens
			// only once per launch; guidebook mode takes precedence over auto-marking.
			isStartFirstTime = false;
			String lastGuidebook = String.valueOf(GuidebookUtils.getLastGuidebook(this));
			// GUIDEBOOK_EMPTY is the string "-1", so a stored last guidebook of -1 leaves the top
			// screen showing.
			if (!CommonConst.GUIDEBOOK_EMPTY.equals(lastGuidebook)) {
				startNextIntent(ActivityGalleryView.class, GuidebookUtils.getLastGuidebook(this));
				return;
			}
		} else if (setting.getAutoMarkingFlg() && isStartFirstTime) {
			// ガイドブックモードでなく、自動表示ありの場合でかつ起動時の動作の場合、設定した画面を開く
			Log.d(TAG, "自動マーク");
			isStartFirstTime = false;
			// Any page below 0 leaves the top screen showing.
			if (setting.getAutoMarkingPage() > -1) {
				startNextIntent(ActivityGalleryView.class, setting.getAutoMarkingPage());
				return;
			}
		}
	}

	private void informationProcess() {
		startNextIntent(ActivityInformation.class);
	}

	private void listProcess() {
		if(setting.getContentsFlag()){
			startNextIntent(ActivityTableContents.class);
		} else {
			startNextIntent(ActivityImageList.class);
		}
	}

	private void slideProcess() {
		startNextIntent(ActivitySlideShow.class);
	}

	private void photoProcess() {
		startNextIntent(ActivityGalleryView.class);
	}

	/**
	 * All buttons and the swipe launch through here, tagging the request as REQUEST_FROM_TOP, with
	 * no position and without waiting for a result.
	 */
	private void startNextIntent(Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(CommonConst.REQUEST_EXTRA_FROM, CommonConst.REQUEST_FROM_TOP);
		startActivity(intent);
	}
    
    /**
     * Same as above but with a starting position, used to reopen a guidebook or auto-marked page.
     */
    private void startNextIntent(Class<?> clazz, int position){
        Intent intent = new Intent(this, clazz);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(CommonConst.REQUEST_EXTRA_FROM, CommonConst.REQUEST_FROM_TOP);
        intent.putExtra(CommonConst.REQUEST_EXTRA_POSITION, position);
        startActivity(intent);
    }
	
	/**
	 * Any orientation other than landscape, including undefined, counts as portrait.
	 */
	private boolean isLandscape() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		} else {
			// どちらでも無い場合のデフォルトはportrait
			return false;
		}
	}

	/**
	 * 状態保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");

		if (isActivationFinish)
		{
			outState.putBoolean("isActivated", isActivationFinish);
		}
		outState.putBoolean("isStartFirstTime", isStartFirstTime);
	}

	@Override
	protected void onDestroy(){
		
		super.onDestroy();
		// スライドショーの処理状態を初期化
		CommonSetting setting = new CommonSetting(getApplicationContext());
		// Resetting the interval to "0" when this screen is destroyed clears the slideshow state
		// kept in preferences.
		setting.setSettingString(CommonSetting.SETTING_KEY_SLIDESHOW_INTERVAL, "0");
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Same ad handling as on the list screen: shown and reloaded only in portrait, hidden
	    // otherwise.
	    switch(newConfig.orientation)
	    {
	    case Configuration.ORIENTATION_LANDSCAPE:
	    	mAdView.setVisibility(View.GONE);
	        break;
	    case Configuration.ORIENTATION_PORTRAIT:
	    	mAdView.setVisibility(View.VISIBLE);
	    	mAdView.reload();
	        break;
	    default:
	    	mAdView.setVisibility(View.GONE);
	    	break;
	    }
	}

}
