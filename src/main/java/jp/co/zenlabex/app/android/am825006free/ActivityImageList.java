/*
 * Shows the stored images as a four-column thumbnail grid and opens ActivityGalleryView for the
 * one the user taps. onCreate reads the caller's "from" and "position" extras, or the map retained
 * across a configuration change. onResume sizes the grid columns from the screen, and the inner
 * ImageAdapter builds each square cell from that width. Results from the gallery either close this
 * screen or arm the back button with a position to reopen. The ad view is shown and reloaded in
 * portrait and hidden in any other orientation.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.HashMap;

import jp.co.zenlabex.app.android.am825006free.utils.GuidebookUtils;
import jp.co.zenlabex.app.android.customview.BAdViewEx;

public class ActivityImageList extends Activity implements CommonConst {

	private BAdViewEx mAdView;
	private GridView gridView;
	/**
	 * Thumbnail edge length in pixels. It is set in onResume and read by ImageAdapter.getView when
	 * it creates a cell, so cells are square.
	 */
	private int imageWidth;
	/**
	 * Records where this screen was opened from; only the value 3 matters here, because it makes
	 * the back button visible.
	 */
	private int requestFrom;
	private boolean isGuidebook;
	/**
	 * Gallery position the back button reopens, taken from the launching intent or from a gallery
	 * result.
	 */
	private int requestPosition;
	private Button backButton;

	public void onCreate(Bundle savedInstanceState) {
		CommonSetting commonSetting = new CommonSetting(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagelist);

		mAdView = (BAdViewEx) findViewById(R.id.adview);
		mAdView.loadAd();
		
		isGuidebook = commonSetting.getGuidebookFlag();

		// A non-null value is the map built by onRetainNonConfigurationInstance before a
		// configuration change, so the values held before recreation take precedence over the
		// original intent extras.
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			requestFrom = getIntent().getIntExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
			requestPosition = getIntent().getIntExtra(REQUEST_EXTRA_POSITION, 0);
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> loadData = (HashMap<String, Object>) data;
			requestFrom = (Integer) loadData.get(REQUEST_EXTRA_FROM);
			requestPosition = (Integer) loadData.get(REQUEST_EXTRA_POSITION);
		}

		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setAdapter(new ImageAdapter(getApplicationContext()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startGalleryView(position);
			}
		});

		Button topButton = (Button) findViewById(R.id.topButton);
		topButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		backButton = (Button) findViewById(R.id.backButton);

		// When hidden, the back button still keeps its place in the layout, because it is set
		// INVISIBLE rather than GONE.
		if (requestFrom == REQUEST_FROM_VIEW) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startGalleryView(requestPosition);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int maxScrnWidth = disp.getWidth();
		@SuppressWarnings("deprecation")
		int maxScrnHeight = disp.getHeight();
		// Uses the width in portrait and the height otherwise, so on a 480x800 screen both cases
		// give 480 / 4 - 5 = 115 pixels and cells keep one size across rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			imageWidth = (maxScrnWidth / 4) - 5;
		} else {
			imageWidth = (maxScrnHeight / 4) - 5;
		}
		gridView.setColumnWidth(imageWidth);
		
		// The back button is visible only after a gallery result RESULT_BACKVIEW or a launch
		// from the gallery. In that case the adapter is told to rebind, so visible cells are rebuilt
		// through getView with current thumbnails and guidebook state.
		if ((backButton.getVisibility() == View.VISIBLE)
				&& (gridView != null && gridView.getAdapter() != null)) {
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

			gridView.invalidate();
		}
	}

	private void startGalleryView(int position) {
		Intent intent = new Intent(getApplicationContext(), ActivityGalleryView.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_LIST);
		intent.putExtra(REQUEST_EXTRA_POSITION, position);
		// REQUEST_CODE_VIEW is the code onActivityResult matches. The gallery is always told it
		// came from here, REQUEST_FROM_LIST.
		startActivityForResult(intent, REQUEST_CODE_VIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_VIEW:
			switch (resultCode) {
			// RESULT_GOTOP closes this list as well. RESULT_BACKVIEW keeps the position the gallery
			// reported and shows the back button so the user can reopen the gallery there. Other
			// result codes are ignored.
			case RESULT_GOTOP:
				finish();
				break;
			case RESULT_BACKVIEW:
				requestFrom = REQUEST_FROM_VIEW;
				requestPosition = data.getIntExtra(REQUEST_EXTRA_POSITION, 0);
				backButton.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * A new CommonSetting is read on every call, so the grid size follows the stored image
		 * count whenever the adapter is refreshed.
		 */
		public int getCount() {
			CommonSetting commonSetting = new CommonSetting(mContext);
			return commonSetting.getImageCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Size, padding and scale type are set only on newly made cells; a recycled cell is
			// reused with the values it already has.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new GridView.LayoutParams(imageWidth, imageWidth));
				imageView.setAdjustViewBounds(false);
				// This CENTER_CROP replaces the FIT_XY set above, so thumbnails are cropped to
				// fill the square.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (ImageView) convertView;
			}
			// Guidebook backgrounds are applied only when the flag read in onCreate is on;
			// otherwise the cell's background is left as it is.
			if (isGuidebook == true) {

				if (GuidebookUtils.guidebookRegistered(mContext,
						position) == true) {
					imageView.setBackgroundResource(R.xml.icon_background);
				} else {
					imageView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			imageView.setImageDrawable(UtilsPhotoViewer
					.createThumbnailDrawable(mContext, position));
			return imageView;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap<String, Object> loadData = new HashMap<String, Object>();
		loadData.put(REQUEST_EXTRA_FROM, requestFrom);
		loadData.put(REQUEST_EXTRA_POSITION, requestPosition);
		return loadData;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mAdView.setVisibility(View.VISIBLE);
			mAdView.reload();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mAdView.setVisibility(View.GONE);
			break;
		default:
			mAdView.setVisibility(View.GONE);
			break;
		}
	}
}
