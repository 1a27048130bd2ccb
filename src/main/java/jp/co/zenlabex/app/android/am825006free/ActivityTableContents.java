/*
 * Shows the content list as a table of contents and opens the gallery screen at a chosen item.
 * onCreate fixes where the screen was opened from and which position to return to, taking both
 * from the retained map after a configuration change or else from the launching intent;
 * onRetainNonConfigurationInstance writes that same map. onResume rebuilds the list from
 * FileUtils.getContentList each time. A tap or the back button goes through startGalleryView, and
 * the result arrives in onActivityResult, which can close this screen or turn the back button on.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.zenlabex.app.android.am825006free.entity.Content;
import jp.co.zenlabex.app.android.am825006free.utils.FileUtils;
import jp.co.zenlabex.app.android.am825006free.utils.GuidebookUtils;
import jp.co.zenlabex.app.android.customview.BAdViewEx;

public class ActivityTableContents extends Activity implements CommonConst{
	/**
	 * Read once in onCreate; when true, the adapter shows or hides each row's guidebook marker.
	 */
	private boolean isGuideBook = false;
	private Button backButton;
	/**
	 * Origin of the request, one of the CommonConst REQUEST_FROM values; only REQUEST_FROM_VIEW
	 * makes the back button visible.
	 */
	private int requestFrom;
	/**
	 * Zero-based gallery position that the back button reopens.
	 */
	private int requestPosition;
	private BAdViewEx mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonSetting setting = new CommonSetting(getApplicationContext());
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tablecaption);
		
		mAdView = (BAdViewEx)findViewById(R.id.adview);
		mAdView.loadAd();
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(setting.getGuidebookFlag()){
			isGuideBook = true;
		}

		//前回の対応
		Object data = getLastNonConfigurationInstance();
		// A null result means a fresh start rather than a configuration change, so the values come
		// from the intent, defaulting to REQUEST_FROM_TOP and position 0.
		if(data == null){
			requestFrom = getIntent().getIntExtra(CommonConst.REQUEST_EXTRA_FROM, CommonConst.REQUEST_FROM_TOP);
			requestPosition = getIntent().getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, 0);
		}else{
			// The map keys match the intent extra names, as written by
			// onRetainNonConfigurationInstance, which always stores both entries before they are
			// unboxed here.
			HashMap<String, Object> loadData = (HashMap<String, Object>)data;
			requestFrom = (Integer)loadData.get(CommonConst.REQUEST_EXTRA_FROM);
			requestPosition = (Integer)loadData.get(CommonConst.REQUEST_EXTRA_POSITION);
		}
		
		Button topButton = (Button)findViewById(R.id.topButton);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backButton = (Button)findViewById(R.id.backButton);
		if(requestFrom == CommonConst.REQUEST_FROM_VIEW){
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the gallery at the position it reported with RESULT_BACKVIEW, or else at
				// the position from the launching intent.
				startGalleryView(requestPosition);
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		ListView captionList = (ListView)findViewById(R.id.table_of_caption_list);

		// 一覧画面のコンテンツ情報設定
		ContentsAdapter adapter = null;
		// The adapter is rebuilt on every resume, so rows are redrawn with current data and
		// guidebook state; if reading the list fails, the error is only logged and no new adapter
		// is set.
		try {
			adapter = new ContentsAdapter(
					this,
					android.R.layout.simple_list_item_1,
					(ArrayList<Content>) FileUtils.getContentList(this));
			captionList.setAdapter(adapter);
						
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getStackTrace().toString() ,e);
		}

		// 一覧項目の選択時処理（画像への遷移）
		captionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(
							AdapterView<?> parent,
							View view,
							int position,
							long id){
				
				ListView listView = (ListView)parent;
				Content content = (Content)listView.getItemAtPosition(position);
				// Content numbers are turned into zero-based gallery positions by subtracting one:
				// content number 3 opens position 2.
				startGalleryView(content.getNumber() - 1);
			}


		});
	
	}
	
	/**
	 * Marks the request as coming from this list and waits for a result under REQUEST_CODE_VIEW,
	 * which onActivityResult matches.
	 */
	private void startGalleryView(int position){
	    // 選択時処理
		Intent intent = new Intent(getApplicationContext(), ActivityGalleryView.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(CommonConst.REQUEST_EXTRA_FROM, CommonConst.REQUEST_FROM_LIST);
		intent.putExtra(CommonConst.REQUEST_EXTRA_POSITION, position);
		
		startActivityForResult(intent, CommonConst.REQUEST_CODE_VIEW);
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	        case CommonConst.REQUEST_CODE_VIEW:
	            switch (resultCode) {
	            case CommonConst.RESULT_GOTOP:
	                finish();
	                break;
	            // RESULT_BACKVIEW turns this screen into one opened from the gallery: the returned
	            // position is stored and the back button shown, so a later back press reopens that
	            // position.
	            case CommonConst.RESULT_BACKVIEW:
	            	requestFrom = CommonConst.REQUEST_FROM_VIEW;
					requestPosition = data.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, 0);
					backButton.setVisibility(View.VISIBLE);
	            	break;
	            default :
	            	break;
	            }
	            break;
	        default :
	    		break;
	        }
	    }

	   /**
	    * Keeps the origin and position across a configuration change; onCreate reads this map back
	    * through getLastNonConfigurationInstance.
	    */
	   public Object onRetainNonConfigurationInstance(){
			HashMap<String, Object> loadData = new HashMap<String, Object>();
			loadData.put(CommonConst.REQUEST_EXTRA_FROM, requestFrom);				
			loadData.put(CommonConst.REQUEST_EXTRA_POSITION, requestPosition);
			return loadData;
		}
		
	/**
	 * リスト用コンテンツアダプタ
	 */
	public class ContentsAdapter extends ArrayAdapter<Content> {

		/**
		 * Same list handed to the superclass, kept so getView can read titles and numbers by
		 * position.
		 */
		private ArrayList<Content> items;
		private LayoutInflater inflater;

		public ContentsAdapter(Context context, int textViewResourceId, ArrayList<Content> items) {
			super(context, textViewResourceId, items);
			this.items = items;

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// A recycled row is reused as it is; only a missing one is inflated, without attaching
			// it to the parent.
			if (view == null) {
				// Create a view to convert from XML
				view = inflater.inflate(R.layout.contentsline, null);
			}

			// Title
			TextView content_title = (TextView)view.findViewById(R.id.content_title);
			content_title.setText(items.get(position).getTitle());

			ImageView content_view = (ImageView)view.findViewById(R.id.content_number);
			content_view.setImageResource(android.R.drawable.ic_media_play);
			
			// When guidebook mode is off the marker's visibility is never touched, so it keeps the
			// layout's default.
			if(isGuideBook){
				// ガイドブック
				ImageView guide_book_view = (ImageView)view.findViewById(R.id.guide_book_image);
				// The row's content number minus one is the position checked against registered
				// guidebook entries.
				if(GuidebookUtils.guidebookRegistered(view.getContext(), items.get(position).getNumber() - 1)){
					guide_book_view.setVisibility(View.VISIBLE);
				}else{
					guide_book_view.setVisibility(View.GONE);
				}
			}
			return view;
		}

	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The ad is shown and reloaded only in portrait; landscape and any other orientation hide
	    // it.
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
