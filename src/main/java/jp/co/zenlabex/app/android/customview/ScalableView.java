/*
 * Image view that switches between a fit-to-screen view and a zoomed view on double tap, lets the
 * zoomed image be dragged, and turns pages in the parent CustomViewFlipper on horizontal drags.
 * setImageBitmap derives the zoomed size from the display size and a stored zoom level, and
 * onDoubleTap uses that size to build a zoom matrix around the tapped point. onTouch routes drags
 * to tapMoveUp. On release, resetImageMatrix pulls the image back so no gap shows at an edge.
 * These calls share the matrix field, the isImageNormal flag, and the start point and matrix
 * captured on touch-down.
 */
package jp.co.zenlabex.app.android.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.co.zenlabex.app.android.am825006free.CommonConst;
import jp.co.zenlabex.app.android.am825006free.CommonSetting;
import jp.co.zenlabex.app.android.am825006free.R;

/**
 * 拡大縮小可能なImageView
 */
public class ScalableView extends ImageView implements CommonConst,
View.OnTouchListener,GestureDetector.OnDoubleTapListener,
GestureDetector.OnGestureListener,IScalableView{
	
	private static final String TAG = ScalableView.class.getSimpleName();
	
	/**
	 * Scratch buffer for Matrix.getValues. Index 2 is the X translation and index 5 the Y
	 * translation, the only entries read.
	 */
	private float[] values 			= new float[9];
	
	/**
	 * Copy of matrix taken on ACTION_DOWN. Each move rebuilds the position from it plus the total
	 * finger offset, so offsets don't accumulate across move events.
	 */
	private Matrix moveMatrix 		= new Matrix();
	protected Matrix matrix			= new Matrix();
	private PointF point 			= new PointF();
	
	private GestureDetector gestureDetector;
	private int mode 				= NONE;
	
	/**
	 * True while the image is shown fit-center, false while zoomed. onDoubleTap toggles it and
	 * setImageBitmap resets it to true.
	 */
	private boolean isImageNormal 	= true;
	private boolean rightSending 	= false;
	
	private static final int NONE 	= 0;
	private static final int DRAG 	= 1;
	
	/**
	 * Set in setImageBitmap when the zoomed height (or, for the next field, the zoomed width) is
	 * smaller than the display. Dragging and edge correction then ignore that axis, and tap
	 * centering halves it.
	 */
	protected boolean isImgHUnderDsp 	= false;
	protected boolean isImgWUnderDsp 	= false;
	
	protected float width 			= 0f;	// 画像の幅
	protected float height 			= 0f;	// 画像の高さ
	/**
	 * Zoomed image size in pixels: the display width (portrait) or display height (landscape)
	 * times the zoom level.
	 */
	protected float maxWidth 			= 0f;	// 拡大時のサイズ(横幅)
	protected float maxHeight 		= 0f;	// 拡大時のサイズ(高さ)
	private float ratio 			= 0f;	// 画像のアスペクト比

	private Context context;
	
	/**
	 * コンストラクタ
	 * @param context	表示領域の変更が行われたContext
	 * @param attrs		要素に設定された属性を表す属性コレクション
	 * @param defStyle	View に対するデフォルトのスタイルを含むスタイル リソースID
	 */
	public ScalableView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		// 初期化
		matrix = new Matrix();
		matrix.setScale(1,1);
		setOnTouchListener(this);
		
		// ジェスチャーを定義
		gestureDetector = new GestureDetector(context,(GestureDetector.OnGestureListener)this);
		
		// その他の成分
		this.context = context;
		// Read once here, so the view keeps the send direction it had at construction.
		CommonSetting setting= new CommonSetting(context);
		rightSending = setting.getRightSending();
	}
	
	/**
	 * コンストラクタ
	 * @param context	表示領域の変更が行われたContext
	 */
	public ScalableView(Context context){
		this(context,null,0);
	}
	
	/**
	 * コンストラクタ
	 * @param context	表示領域の変更が行われたContext
	 * @param attrs		要素に設定された属性を表す属性コレクション
	 */
	public ScalableView(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}
	
	/**
	 * タッチイベント
	 */
	public boolean onTouch(View v,MotionEvent p){
		/**
		 * ダブルタップイベント
		 */
		if(gestureDetector.onTouchEvent(p)) return true;
		
		/**
		 * タップイベント
		 */
		switch(p.getAction()){
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG,"mode=DRAG");
				mode  =DRAG;
				// The start point and the matrix snapshot are what tapMoveUp measures the drag
				// against.
				point.set(p.getX(),p.getY());
				moveMatrix.set(matrix);
				break;
			case MotionEvent.ACTION_MOVE:
				switch(mode){
					case DRAG:
						tapMoveUp(v,p);
						break;
					default:
						
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only a release that ends a drag snaps the image back. After a page turn, mode is
				// already NONE, so no correction is applied.
				if(mode==DRAG) resetImageMatrix();
				Log.d(TAG,"mode=NONE");
				mode = NONE;
				break;
		}
		return true;
	}
	
	/**
	 * 拡大表示中の画像の位置を画面に収まるように補正する
	 */
	public void resetImageMatrix(){
		if(isImageNormal) return;
		Display disp = ((WindowManager)context.getSystemService(
			context.WINDOW_SERVICE)).getDefaultDisplay();
		float wlim =(float)disp.getWidth();
		float hlim =(float)disp.getHeight();
		
		matrix.getValues(values);
		
		// Example: display width 480, zoomed width 960, X translation -600. Since -600 is at most
		// 480-960 = -480, dx = 480-960+600 = 120, which aligns the image's right edge with the
		// screen's. A positive translation is pulled back to 0.
		float dx = 0f,dy = 0f;
		// 横
		if     (values[2]>=0) dx = -values[2];
		else if(values[2]<=(wlim-maxWidth)) dx = wlim-maxWidth-values[2];
		// 縦
		if     (values[5]>=0) dy = -values[5];
		else if(values[5]<=(hlim-maxHeight)) dy = hlim-maxHeight-values[5];
		// When the zoomed image is smaller than the display on an axis, no correction is made on
		// that axis.
		if(isImgHUnderDsp) dy = 0;
		if(isImgWUnderDsp) dx = 0;
		// 画面に収まるように補正
		matrix.postTranslate(dx,dy);
		setImageMatrix(matrix);
		invalidate();
	}
	
	/**
	 * ドラッグ中の処理(画像の移動・ページ送り)
	 */
	private void tapMoveUp(View v,MotionEvent p){
		ImageView view = (ImageView)v;
		CustomViewFlipper cvf =(CustomViewFlipper)(this.getParent());
		
		if(!isImageNormal){
			// 原寸サイズで表示している場合
			Matrix dummy = new Matrix();
			dummy.set(moveMatrix);
			// Trial position used only to test the page-turn limits before anything is applied.
			dummy.postTranslate(p.getX()-point.x,p.getY()-point.y);
			dummy.getValues(values);
			
			Display disp = ((WindowManager) context.getSystemService(
				context.WINDOW_SERVICE)).getDefaultDisplay();
			// This local display width is distinct from the field this.maxWidth, the zoomed image
			// width; both are used below.
			float maxWidth = (float)disp.getWidth();
			
			float dx = p.getX()-point.x,dy = p.getY()-point.y;
			 
			if(isImgHUnderDsp) dy = 0;
			if(isImgWUnderDsp) dx = 0;
			
			// Page-turn margin of five eighths of the display width, using integer division: 480
			// gives 480/8*5 = 300. A rightward drag with the image's left edge past 300 px, or a
			// leftward drag with its right edge more than 300 px inside the screen, turns the
			// page.
			int flipLimitMax = ((int)maxWidth/8)*5;
			
			if(rightSending){
				// 右方送り(漫画など)
				if(values[2]>=flipLimitMax&&point.x<p.getX()){
					// 左端時フリック(次へ)
					cvf.next(this);
					// Clearing mode stops later moves of this gesture from dragging or turning
					// again until the next ACTION_DOWN.
					mode=NONE;
					return;
				}else if(values[2]<=(maxWidth-this.maxWidth-flipLimitMax)&&point.x>p.getX()){
					// 右端時フリック(戻る)
					cvf.previous(this);
					mode=NONE;
					return;
				}
			}else{
				// 左方送り(テキストなど)
				if(values[2]<=(maxWidth-this.maxWidth-flipLimitMax)&&point.x>p.getX()){
					// 右端時フリック(次へ)
					cvf.next(this);
					mode=NONE;
					return;
				}else if(values[2]>=flipLimitMax&&point.x<p.getX()){
					// 左端時フリック(戻る)
					cvf.previous(this);
					mode=NONE;
					return;
				}
			}
			
			// Applied from the snapshot, with the per-axis offset zeroed where the image is
			// smaller than the display.
			matrix.set(moveMatrix);
			matrix.postTranslate(dx,dy);
			
			view.setImageMatrix(matrix);
			view.invalidate();
		}else{
			// Not zoomed: any horizontal drag longer than FLIP_THRESHOLD_LIMIT turns the page.
			// rightSending decides whether that direction means next or previous.
			if(rightSending){
				// 右方送り(漫画など)
				if (point.x<p.getX()&&Math.abs(p.getX()-point.x)>FLIP_THRESHOLD_LIMIT) {
					// 左端時フリック(次へ)
					cvf.next(this);
					mode=NONE;
				}else if (point.x>p.getX()&&Math.abs(point.x-p.getX())>FLIP_THRESHOLD_LIMIT) {
					// 右端時フリック(戻る)
					cvf.previous(this);
					mode=NONE;
				}
			}else{
				// 左方送り(テキストなど)
				if (point.x>p.getX()&&Math.abs(point.x-p.getX())>FLIP_THRESHOLD_LIMIT) {
					// 右端時フリック(次へ)
					cvf.next(this);
					mode=NONE;
				}else if (point.x<p.getX()&&Math.abs(point.x-p.getX())>FLIP_THRESHOLD_LIMIT) {
					// 左端時フリック(戻る)
					cvf.previous(this);
					mode=NONE;
				}
			}
		}
	}
	
	/**
	 * ダブルタップ時の実行メソッド
	 */
	public boolean onDoubleTap(MotionEvent e){
		Log.v("INFO","onDoubleTap");
		setScaleType(ScaleType.MATRIX);
	    // Zoomed: reset to identity and fit-center, returning to the normal view.
	    if (!isImageNormal) {
	      	matrix.reset();
	      	setImageMatrix(matrix);
	      	setScaleType(ScaleType.FIT_CENTER);
	    }else{
	    	Display disp = ((WindowManager)context.getSystemService(
		        Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	float dispHeight = (float)disp.getHeight();
	    	float dispWidth  = (float)disp.getWidth();
	    	float tmpPosX = (float)e.getX();
	    	float tmpPosY = (float)e.getY();
	    	// フル画面
	    	if(context.getResources().getConfiguration().orientation==
	    		Configuration.ORIENTATION_PORTRAIT) {
				// Band above and below the fitted image. Example: 480x800 display, ratio 1.5,
				// fitted height 720, margin (800-720)/2 = 40. Taps at y ≤ 40 or y ≥ 760 keep
				// fit-center and return without toggling isImageNormal.
				float fitMargin = (dispHeight-(ratio*dispWidth))/2;
				float fitMarginRim = dispHeight-fitMargin;
			    if (tmpPosY<=fitMargin||fitMarginRim<=tmpPosY) {
			    	setScaleType(ScaleType.FIT_CENTER);
			    	return true;
			    }
			    // Maps the tap to zoomed-image coordinates and subtracts half the display so the
			    // tap lands near the centre, then clamps to the scrollable range. Example: x 240,
			    // zoomed width 960, display 480 gives 240*2-240 = 240, which lies within 0..480.
			    tmpPosX*=(maxWidth/dispWidth);
			    tmpPosX-=(dispWidth/2);
			    tmpPosY-=fitMargin;
			    tmpPosY*=(maxWidth/dispWidth);
			    tmpPosY-=(dispHeight/2);
	    		if(tmpPosX<0) tmpPosX = 0;
	    		if(tmpPosX>maxWidth-dispWidth) tmpPosX = maxWidth-dispWidth;
	    		if(tmpPosY<0) tmpPosY = 0;
	    		if(tmpPosY>maxHeight-dispHeight) tmpPosY = maxHeight-dispHeight;
	    	}else{
	    		// ハーフ画面
	    		float fitMargin = (dispWidth-(dispHeight/ratio))/2;
	    		float fitMarginRim = dispWidth-fitMargin;
	    		if(tmpPosX<=fitMargin||fitMarginRim<=tmpPosX){
	    			setScaleType(ScaleType.FIT_CENTER);
	    			return true;
	    		}
		    	// If the zoomed image is narrower than the display, a negative offset centres it
		    	// horizontally.
		    	if(dispWidth>maxWidth) tmpPosX = -((dispWidth-maxWidth)/2);
		    	else{
			    	tmpPosX-=fitMargin;
			    	tmpPosX*=(maxWidth/(dispHeight/ratio));
			    	tmpPosX-=(dispWidth/2);
			    	if(tmpPosX<0) tmpPosX = 0;
			    	if(tmpPosX>maxWidth-dispWidth) tmpPosX = maxWidth-dispWidth;
		    	}
		    	tmpPosY*=(maxHeight/dispHeight);
		    	tmpPosY-=(dispHeight/2);
	    		if(tmpPosY<0) tmpPosY = 0;
	    		if(tmpPosY>maxHeight-dispHeight) tmpPosY = maxHeight-dispHeight;
	    	}
	    	float scaleWidth  = maxWidth/width;
	    	float scaleHeight = maxHeight/height;
	    	// Scale is applied onto the current matrix, which setImageBitmap and the restore
	    	// branch leave as identity.
	    	matrix.postScale(scaleWidth,scaleHeight);
	    	// 必要以上にタップ位置をスクロールさせない
	    	if(isImgHUnderDsp) tmpPosY = tmpPosY/2;
	    	if(isImgWUnderDsp) tmpPosX = tmpPosX/2;
	    	matrix.postTranslate(-tmpPosX,-tmpPosY);
	    	setImageMatrix(matrix);
	    }
	    isImageNormal = !isImageNormal;
	    return true;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e){
		Log.v("INFO","onDoubleTapEvent");
		return false;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e){
		Log.v("INFO","onSingleTapConfirmed");
	    // Casts the context to an Activity and looks up its headerfooter view. Each confirmed
	    // single tap toggles that view between visible and invisible.
	    View bar = ((Activity)context).findViewById(R.id.headerfooter);
	    if (bar.getVisibility()==View.INVISIBLE) {
	    	bar.setVisibility(View.VISIBLE);
	    }else{
	    	bar.setVisibility(View.INVISIBLE);
	    }
		return true;
	}
	
	public boolean onDown(MotionEvent e){ return false; }

	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,
	      float velocityY){ return false; }

	public void onLongPress(MotionEvent e){}

	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,
	      float distanceY){ return false; }

	public void onShowPress(MotionEvent e){}

	public boolean onSingleTapUp(MotionEvent e){ return false; }
	
	/**
	 * ImageView#setImageBitmapのOverride
	 * @param bm	Bitmapオブジェクト
	 */
	public void setImageBitmap(Bitmap bm){
		if (bm!=null){
			Display disp = ((WindowManager)context.getSystemService(
				context.WINDOW_SERVICE)).getDefaultDisplay();
			// These local display sizes shadow the fields; the fields receive the zoomed sizes
			// below.
			float maxWidth  = disp.getWidth();	// 画面の幅
			float maxHeight = disp.getHeight();	// 画面の高さ
			width	= bm.getWidth();
			height	= bm.getHeight();
			ratio	= height/width;
			CommonSetting setting = new CommonSetting(context);
		    if (context.getResources().getConfiguration().orientation!=
		    	Configuration.ORIENTATION_PORTRAIT){
		    	// Landscape bases the zoomed width on the display height. Example: portrait
		    	// display 480 wide, zoom level 2, bitmap 600x900 gives maxWidth 960, ratio 1.5,
		    	// maxHeight 1440.
		    	this.maxWidth  = maxHeight*setting.getZoomLevel();
		    	this.maxHeight = this.maxWidth*ratio;
		    }else{
		    	this.maxWidth  = maxWidth*setting.getZoomLevel();
		    	this.maxHeight = this.maxWidth*ratio;
		    }
		    isImgHUnderDsp  = false;
			isImgWUnderDsp = false;
			if(maxHeight>this.maxHeight) isImgHUnderDsp  = true;
			if(maxWidth>this.maxWidth)   isImgWUnderDsp = true;
		}
		
		// 原寸サイズでサイズ調整後、最適値に戻す
		setScaleType(ScaleType.MATRIX);
		matrix.reset();
		setImageMatrix(matrix);
		setScaleType(ScaleType.FIT_CENTER);
		isImageNormal=true;
		super.setImageBitmap(bm);
	}
	/**
	 * 画像の原寸サイズ表示判断フラグ取得
	 * @return boolean	原寸サイズ表示判断フラグ
	 */
	public boolean isImageNormal(){
		return isImageNormal;
	}
	/**
	 * 画像の原寸サイズ表示判断フラグ変更
	 * @param value	原寸サイズ表示判断フラグ
	 */
	public void setImageNormal(boolean value){
		// Changes only the flag, not the matrix or the scale type.
		isImageNormal = value;
	}
	
}
