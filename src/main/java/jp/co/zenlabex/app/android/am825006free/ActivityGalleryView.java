/*
 * Full-screen image viewer that pages through a numbered set of images with only two reusable
 * views in a CustomViewFlipper, and the image at position p always lives in child p % 2.
 * initialize builds the layout, the ad, and the navigation, slideshow, list, top, guidebook and
 * caption controls. It runs again on every configuration change, taking the current view's tag as
 * the new position. setCounter refreshes the page number or title and the guidebook and caption
 * icons for a position. Child activities report back through result codes, which onActivityResult
 * either passes up to this activity's caller or turns into a jump to a new position.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import jp.co.zenlabex.app.android.am825006free.utils.FileUtils;
import jp.co.zenlabex.app.android.am825006free.utils.GuidebookUtils;
import jp.co.zenlabex.app.android.customview.BAdViewEx;
import jp.co.zenlabex.app.android.customview.CustomViewFlipper;
import jp.co.zenlabex.app.android.customview.IScalableView;
import jp.co.zenlabex.app.android.customview.ScalableViewFactory;

/**
 * 画像を表示するViewのアクティビティ.
 */
public class ActivityGalleryView extends Activity implements CommonConst {

    /** ログ表示用タグ. */
    private static final String TAG = ActivityGalleryView.class.getSimpleName();

    /**
     * Launch source from the intent extra "from" (default REQUEST_FROM_TOP), which makes the list button
     * open a new list activity instead of returning a result.
     */
    private int requestFrom;
    /**
     * Requested image index, clamped into 0..imageCount-1 inside initialize.
     */
    private int requestPosition;

    private int imageCount;

    private CustomViewFlipper imageswitcher;
    private ImageButton wallpaper;
    private ImageButton playImage;
    private ImageButton prevImage;
    private ImageButton nextImage;

    private TextView counter;//ページ数等

    private TextView title;//画像のタイトル部分

    /**
     * When true, setCounter shows the image title and hides the numeric counter.
     */
    private boolean titleFlag;

    private CommonSetting setting;

    private ImageButton caption;//キャプション

    /**
     * Request code for the caption activity; onActivityResult checks it before it looks at any
     * result code.
     */
    private static final int SHOW_CAPTION = 5263394;

    /**
     * Set while the caption activity is open, so a rebuilt layout keeps the header/footer hidden
     * until the caption returns.
     */
    private boolean isOverlay = false;

    private ImageView guidebook;//ガイドブック

    private BAdViewEx mAdView;


    /**
     * オーバーライドメソッド.
     * アクティビティが呼び出されたときに呼ばれる。
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	// Settings are created first because initialize and setCounter read them throughout.
    	setting = new CommonSetting(getApplicationContext());
        Log.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initialize calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize(false);

    }

    /**
     * 初期化処理.
     *
     * @param isConfigChange コンフィグ変更の場合
     */
    private void initialize(boolean isConfigChange){

        // Replaces the whole view tree, so every view field below is looked up again on each call,
        // including after a rotation.
        setContentView(R.layout.gallery);
        mAdView = (BAdViewEx) findViewById(R.id.adview);
        mAdView.loadAd();

        // Returning true consumes every touch on the header, so the touch does not reach the image
        // beneath.
        findViewById(R.id.header).setOnTouchListener(new View.OnTouchListener() {

			@Override
				public boolean onTouch(View v, MotionEvent event) {
        			Log.d(TAG, "onTouch!");
					return true;
				}

		});

        if (this.isOverlay) {
			findViewById(R.id.headerfooter).setVisibility(View.INVISIBLE);
		}
        if (!isConfigChange) {
            requestFrom = this.getIntent().getIntExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
            requestPosition = this.getIntent().getIntExtra(REQUEST_EXTRA_POSITION, 0);
        }
        else {
            // Runs before imageswitcher is reassigned below, so it reads the tag of the view shown
            // in the previous layout.
            requestPosition = (Integer) imageswitcher.getCurrentView().getTag();
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleFlag = setting.getTitleFlag();

        imageswitcher = (CustomViewFlipper) this.findViewById(R.id.imageswitcher);
        imageCount = setting.getImageCount();
        boolean isSlideshow = setting.getSlideshow();
        // Clamps into range: with 10 images a position of 12 becomes 9, and -1 becomes 0.
        if (requestPosition < 0) {
            requestPosition = 0;
        }
        else if (requestPosition > (imageCount-1)) {
            requestPosition = imageCount-1;
        }
        imageswitcher.setPosition(requestPosition);
        // Adds two views tagged with an even position and the odd one after it; for position 4 or
        // position 5 the tags are 4 and 5.
        for (int i = requestPosition; i < (requestPosition + 2); i++) {
            IScalableView imageView = ScalableViewFactory.create(this);
            if ( (requestPosition % 2) == 0) {
                imageView.setTag(i);
            }
            else {
                imageView.setTag(i-1);
            }
            imageView.setLayoutParams(UtilsPhotoViewer.getDefaultLayout(getApplicationContext()));
            imageswitcher.addView((View) imageView);
        }
        // Only the displayed child gets a bitmap here; for position 5 that is child 1.
        Bitmap bmp = UtilsPhotoViewer.getDefaultBitmap(getApplicationContext(), requestPosition);
        IScalableView imageView = (IScalableView) imageswitcher.getChildAt((requestPosition % 2));
        imageView.setImageBitmap(bmp);
        imageswitcher.setDisplayedChild((requestPosition % 2));
        setCounter(requestPosition);

        wallpaper = (ImageButton) this.findViewById(R.id.wallpaper);
        wallpaper.setImageResource(R.drawable.ic_menu_set_as);
        wallpaper.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	openOptionsMenu();
            }
        });
        // A second settings instance; it reads the same wallpaper flag that the options menu
        // checks.
        CommonSetting commonSetting = new CommonSetting(getApplicationContext());
        if (!commonSetting.getWallpaper()) {
        	wallpaper.setVisibility(View.GONE);
		}

        prevImage = (ImageButton) this.findViewById(R.id.prevImage);
        prevImage.setImageResource(R.drawable.ic_left);
        prevImage.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	// With right-sending enabled the arrows are swapped, so the left button advances.
            	if (setting.getRightSending()) {
					imageswitcher.next((IScalableView) imageswitcher.getCurrentView());
				}
            	else {
					imageswitcher.previous((IScalableView) imageswitcher.getCurrentView());
				}
            }
        });

        playImage = (ImageButton) this.findViewById(R.id.playImage);
        playImage.setImageResource(R.drawable.ic_play);
        //スライドショーするかどうか
        if (isSlideshow) {
            playImage.setVisibility(View.VISIBLE);
        }
        else {
            playImage.setVisibility(View.INVISIBLE);
        }
        playImage.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                // The slideshow starts from the current view's tag, and the hidden child's bitmap
                // is released once the slideshow has been launched.
                IScalableView imageView = (IScalableView)imageswitcher.getCurrentView();
                Intent intent = new Intent(getApplicationContext(), ActivitySlideShow.class);
                intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_VIEW);
                intent.putExtra(REQUEST_EXTRA_POSITION, (Integer) imageView.getTag());
                intent.setAction("android.intent.action.VIEW");
                startActivityForResult(intent, REQUEST_CODE_SLIDESHOW);
                deleteBackImage();
            }
        });


        nextImage = (ImageButton) this.findViewById(R.id.nextImage);
        nextImage.setImageResource(R.drawable.ic_right);
        nextImage.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	if (setting.getRightSending()) {
					imageswitcher.previous((IScalableView) imageswitcher.getCurrentView());
				}
        		else {
					imageswitcher.next((IScalableView) imageswitcher.getCurrentView());
				}
            }
        });

        Button listButton = (Button) this.findViewById(R.id.listButton);
        // This local shadows the field for the rest of initialize, so the guidebook and caption
        // setup below reads this instance.
        CommonSetting setting = new CommonSetting(getApplicationContext());
        if (setting.getContentsFlag() == true) {
        	listButton.setText(R.string.button_list);
        	String str = this.getResources().getString(R.string.button_list);
        	// Labels longer than seven characters get a different background resource.
        	if (str.length()>7) {
        		listButton.setBackgroundResource(R.xml.button_contents_gray);
        	}

		}
        listButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				IScalableView imageView = (IScalableView)imageswitcher.getCurrentView();
                Intent intent = new Intent();
                intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_VIEW);
                intent.putExtra(REQUEST_EXTRA_POSITION, (Integer) imageView.getTag());
            	// When launched from the top, a list or table-of-contents activity is started
            	// directly; otherwise RESULT_BACKVIEW carries the position back to the caller. In
            	// both cases this activity finishes.
            	if (requestFrom == REQUEST_FROM_TOP) {
                	CommonSetting setting = new CommonSetting(getApplicationContext());
                	if (setting.getContentsFlag() == true) {
						intent.setClass(getApplicationContext(), ActivityTableContents.class);
					}
                	else {
						intent.setClass(getApplicationContext(), ActivityImageList.class);
					}
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);
                    deleteBackImage();
                }
                else {
                    setResult(RESULT_BACKVIEW, intent);
                }
                finish();
			}

		});

        Button topButton = (Button) this.findViewById(R.id.topButton);
        topButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick top");
                Intent intent = new Intent();
                // RESULT_GOTOP goes back to the caller; onActivityResult forwards the same code
                // when a child activity reports it, so the code travels back up the chain.
                setResult(RESULT_GOTOP, intent);
                finish();
			}

		});

        guidebook = (ImageView) this.findViewById(R.id.guidebook);//ガイドブック
        if (setting.getGuidebookFlag()) {
	        // The icon shows whether the switcher's current position is registered.
	        if (GuidebookUtils.guidebookRegistered(this, imageswitcher.getPosition())) {
	        	guidebook.setImageResource(R.drawable.guidebook_select);
			}
	        else {
	        	guidebook.setImageResource(R.drawable.guidebook);
			}

	        guidebook.setOnClickListener(new ImageView.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Registration is checked again at click time because the dialog may have
					// changed it since the icon was drawn.
					guidebookDialog(GuidebookUtils.guidebookRegistered(ActivityGalleryView.this, imageswitcher.getPosition()), imageswitcher.getPosition());
				}
			});
        }
        else {
        	guidebook.setVisibility(View.GONE);
        }

        caption = (ImageButton) findViewById(R.id.caption_button);
        if (setting.getCaptionFlag()) {
        	// imageView here is the displayed child picked above, so its tag is the current
        	// position; a null caption address hides the button.
        	String captionUrl = FileUtils.getCaptionUrl(this, ((Integer) imageView.getTag()));
            if (captionUrl == null) {
				caption.setVisibility(View.GONE);
			}
            else {
				caption.setVisibility(View.VISIBLE);
			}
            caption.setImageResource(R.drawable.caption);
            caption.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                	// The header/footer is hidden while the caption is shown and is restored in
                	// onActivityResult on SHOW_CAPTION.
                	findViewById(R.id.headerfooter).setVisibility(View.INVISIBLE);
                    IScalableView imageView = (IScalableView)imageswitcher.getCurrentView();
                    Intent intent = new Intent();
                    intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_VIEW);
                    intent.putExtra(REQUEST_EXTRA_POSITION, (Integer) imageView.getTag());
                    intent.setClass(getApplicationContext(), ActivityCaption.class);
                    intent.setAction("android.intent.action.VIEW");
                    startActivityForResult(intent, SHOW_CAPTION);
                    isOverlay = true;
                    deleteBackImage();
                }
            });
        }
        else {
        	caption.setVisibility(View.GONE);
        }


    }

    /**
     * 背面の画像が残っているのでbitmapを削除
     */
    private void deleteBackImage() {
        // Clears the child that is not holding the switcher's position: child 0 for an odd
        // position, child 1 for an even one.
        if ((imageswitcher.getPosition() % 2) != 0) {
        	((IScalableView) imageswitcher.getChildAt(0)).setImageBitmap(null);
        }
        else {
        	((IScalableView) imageswitcher.getChildAt(1)).setImageBitmap(null);
        }
    }

    /**
     * ページ数セット.
     *
     * @param nowPosition 画像の順番
     */
    public void setCounter(int nowPosition) {
        // Looked up on every call because initialize may have replaced the layout.
        counter = (TextView) findViewById(R.id.counter);
        title = (TextView) findViewById(R.id.title);
    	if (titleFlag) {
    		String titleStr = "";
    		try {
                // A failed title read falls back to an empty title instead of aborting.
                titleStr = FileUtils.getTitle(this, nowPosition);
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), e.getStackTrace().toString(), e);
				titleStr = "";
			}
            title.setText(titleStr);
            counter.setVisibility(View.GONE);
        }
        else {
            // The counter is 1-based: position 0 of 10 images shows "1 /10".
            counter.setText((nowPosition + 1) + " /" + imageCount);
            title.setVisibility(View.INVISIBLE);
        }

        //ガイドブック
        if (setting.getGuidebookFlag()) {
        	// The null checks matter because on the first pass initialize calls this before
        	// guidebook is assigned.
        	if (imageswitcher != null && guidebook != null) {
           if (GuidebookUtils.guidebookRegistered(this, imageswitcher.getPosition())) {
            guidebook.setImageResource(R.drawable.guidebook_select);
              }
          else {
        	guidebook.setImageResource(R.drawable.guidebook);
        }
     }
       }

        if (setting.getCaptionFlag()) {
        	// On the first pass caption is still null here, so initialize sets the button's
        	// visibility itself afterwards.
        	if (caption != null) {
                String captionUrl = FileUtils.getCaptionUrl(this, nowPosition);
                if (captionUrl == null) {
    				caption.setVisibility(View.GONE);
    			}
                else {
    				caption.setVisibility(View.VISIBLE);
    			}

			}
         }
    }
    /**
     * ガイドブックをダイアログ表示（未登録、登録済みにより表示が変わる）.
     * @param registered ガイドブック登録フラグ
     * @param position 画像の位置
     */
    private void guidebookDialog(boolean registered, int position) {

        // ダイアログのパーツを生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.guidebook_title));

        // The positive button text and the message depend on whether the position is already
        // registered.
        String regStr = null;
        if (registered) {
        	regStr = this.getResources().getString(R.string.guidebook_remove_positive_button_message);
        	builder.setMessage(this.getResources().getString(R.string.guidebook_remove_message));
		}
        else {
        	regStr = this.getResources().getString(R.string.guidebook_register_positive_button_message);
            builder.setMessage(this.getResources().getString(R.string.guidebook_register_message));
		}
        builder.setPositiveButton(regStr, new GuidebookPositiveOnClickListener(registered, position));
        if (registered) {
		// A neutral button that removes every entry appears only for registered positions.
		builder.setNeutralButton(this.getResources().getString(R.string.guidebook_remove_neutral_button_message), new GuidebookNeutralOnClickListener());
        }
        builder.setNegativeButton(this.getResources().getString(R.string.button_cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * ガイドブック機能のダイアログ（登録済み、全部削除ボタン押下）.
     *
     */
    private class GuidebookNeutralOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Every entry is removed, so the current image's icon is reset to unregistered.
            GuidebookUtils.removeAllGuidebook(ActivityGalleryView.this);
            guidebook.setImageResource(R.drawable.guidebook);
        }
    }

    /**
     * ガイドブック機能のダイアログ（未登録、登録済み共通、登録・削除ボタン押下）.
     *
     */
    private class GuidebookPositiveOnClickListener implements DialogInterface.OnClickListener {

    	/**
    	 * State is captured when the dialog is built, and the click acts on that snapshot instead
    	 * of a fresh lookup.
    	 */
    	private boolean registered = false;
    	private int position;

    	public GuidebookPositiveOnClickListener(boolean registered, int position) {
    		this.registered = registered;
    		this.position = position;
		}

        public void onClick(DialogInterface dialog, int which) {

        	if (registered) {
        		GuidebookUtils.removeGuidebook(ActivityGalleryView.this, position);
				guidebook.setImageResource(R.drawable.guidebook);
			}
        	else {
				GuidebookUtils.setGuidebook(ActivityGalleryView.this, position);
	            guidebook.setImageResource(R.drawable.guidebook_select);
			}

        }
    }

    /**
     * オーバーライドメソッド.
     * 別アクティビティから、結果が帰ってきたとき。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returning from the caption restores the header/footer and clears the overlay flag,
    	// whatever the result code.
    	if (requestCode == SHOW_CAPTION) {
    		findViewById(R.id.headerfooter).setVisibility(View.VISIBLE);
    		this.isOverlay = false;
		}
    	else {
	        switch (resultCode) {
	        // RESULT_GOTOP and RESULT_GOLIST are passed unchanged to this activity's caller, and
	        // this activity closes too.
	        case RESULT_GOTOP:
	            Intent intent = new Intent();
	            setResult(RESULT_GOTOP, intent);
	            finish();
	            break;
	        case RESULT_GOLIST:
	            intent = new Intent();
	            setResult(RESULT_GOLIST, intent);
	            finish();
	            break;
	        case RESULT_BACKSLIDESHOW:
	            // RESULT_BACKSLIDESHOW jumps to the position in the returned intent. Both bitmaps are
	            // dropped, animations are turned off so the change is instant, and the child at
	            // position % 2 is loaded and retagged; for position 7 that is child 1.
	            requestPosition = data.getIntExtra(REQUEST_EXTRA_POSITION, 0);
	            ((IScalableView) imageswitcher.getChildAt(0)).setImageBitmap(null);
	            ((IScalableView) imageswitcher.getChildAt(1)).setImageBitmap(null);
	            imageswitcher.setInAnimation(null);
	            imageswitcher.setOutAnimation(null);
	            imageswitcher.setPosition(requestPosition);
	            imageswitcher.setDisplayedChild((requestPosition % 2));
	            IScalableView view = (IScalableView) imageswitcher.getChildAt((requestPosition % 2));
	            Bitmap bmp = UtilsPhotoViewer.getDefaultBitmap(getApplicationContext(), requestPosition);
	            view.setImageBitmap(bmp);
	            view.setTag(requestPosition);
	            setCounter(requestPosition);
	            break;
	        default:
	            break;
	        }
    	}
	}

    /**
     * オーバーライドメソッド.
     * メニューに項目を追加
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	CommonSetting setting = new CommonSetting(getApplicationContext());
    	if (setting.getWallpaper()) {
    		// Item id 1 matches the case handled in onOptionsItemSelected.
    		menu.add(0,
                    1,
                    0,
                    R.string.save_wallpaer
            ).setIcon(android.R.drawable.ic_menu_gallery);
		}
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オーバーライドメソッド.
     * メニューの項目選択を検出
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            IScalableView imageView = (IScalableView)imageswitcher.getCurrentView();
            // The cast requires the current drawable to be a BitmapDrawable; its bitmap is handed
            // to WallpaperAsyncTask.
            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            WallpaperAsyncTask task = new WallpaperAsyncTask(this);
            task.execute(new Bitmap[] {
                    bitmap
            });
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * オーバーライドメソッド.
     * 画面縦横回転時にデータを保持
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        // Stores the launch source and the current tag, then releases the switcher's bitmaps and
        // views.
        HashMap<String, Object> loadData = new HashMap<String, Object>();
        loadData.put(REQUEST_EXTRA_FROM, requestFrom);
        loadData.put(REQUEST_EXTRA_POSITION, ((IScalableView) imageswitcher.getCurrentView()).getTag());
        initImageSwitcher();

        return loadData;
    }

    /**
     * オーバーライドメソッド.
     * アクティビティ消滅直前に呼び出される。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both bitmaps and detaches the views so the images are released along with the
        // activity.
        initImageSwitcher();
    }

    /**
     * Switcherの初期化.
     */
    private void initImageSwitcher() {
        // Both onRetainNonConfigurationInstance and onDestroy call this, and the null check plus
        // the nulling below make a second call do nothing.
        if (imageswitcher != null) {
        	((IScalableView) imageswitcher.getChildAt(0)).setImageBitmap(null);
        	((IScalableView) imageswitcher.getChildAt(1)).setImageBitmap(null);
            imageswitcher.removeAllViewsInLayout();
            imageswitcher.removeAllViews();
            imageswitcher = null;
        }
    }

    /**
     * オーバーライドメソッド.
     * 表示中の画像の拡大状態をリセットする。
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
        if (imageswitcher != null) {
            // Resets the zoom of the displayed child when the user comes back to this activity.
            IScalableView sv = (IScalableView) imageswitcher.getChildAt(imageswitcher.getDisplayedChild());
            if (sv != null) {
                sv.resetImageMatrix();
            }
        }
    }

    /**
     * オーバーライドメソッド.
     * コンフィグが変更されたとき呼ばれる。
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Rebuilds the layout at the current position, then sets the ad: hidden in landscape and
        // in unknown orientations, shown and reloaded in portrait.
        initialize(true);
		switch(newConfig.orientation )
		{
		case Configuration.ORIENTATION_LANDSCAPE:
			//横向き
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
