/*
 * Adds two-finger pinch zoom to the inherited ScalableView touch handling. When a second finger
 * goes down, the inherited gesture is cancelled and the current matrix, finger distance and
 * midpoint are recorded. Each move then rescales that starting matrix by the distance ratio,
 * clamped between the fit scale and the zoom-level scale. On release, endPinch either returns to
 * the fitted view or writes the pinched size into the inherited max-size and centering fields.
 * setImageBitmap snapshots the inherited zoom-level values so restoreZoomSize can put them back
 * after a pinch overwrites them.
 */
package jp.co.zenlabex.app.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 2本指で拡大縮小できるScalableView
 * （フィットサイズから、ズームレベル×画面幅までの範囲）
 */
public class MultiScalableView extends ScalableView {

	/** ピンチとみなす最小の指の間隔 */
	private static final float MIN_PINCH_DISTANCE = 10f;

	/**
	 * True from an accepted second-finger down until the next up or cancel; while true, moves are
	 * handled here and are not passed to the parent.
	 */
	private boolean pinching = false;
	private float startDistance;
	private Matrix startMatrix = new Matrix();
	private PointF mid = new PointF();

	// ズームレベルによる拡大時のサイズ（ダブルタップ用）
	private float zoomWidth;
	private float zoomHeight;
	/**
	 * Under-display flags captured with the zoom size, because endPinch overwrites the inherited
	 * flags with values for the pinched size.
	 */
	private boolean zoomHUnderDsp;
	private boolean zoomWUnderDsp;

	/**
	 * コンストラクタ
	 * @param context	表示領域の変更が行われたContext
	 */
	public MultiScalableView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context	表示領域の変更が行われたContext
	 * @param attrs		要素に設定された属性を表す属性コレクション
	 */
	public MultiScalableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * タッチイベント（2本指はピンチ、それ以外は継承元の処理）
	 */
	@Override
	public boolean onTouch(View v, MotionEvent p) {
		switch (p.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Needs exactly two pointers, an image, and a gap over MIN_PINCH_DISTANCE;
				// otherwise nothing starts, but the event is still consumed by the return below.
				if (!pinching && p.getPointerCount() == 2 && getDrawable() != null
						&& distance(p) > MIN_PINCH_DISTANCE) {
					// 1本指のドラッグ・ジェスチャーを取り消してピンチを開始
					MotionEvent cancel = MotionEvent.obtain(p);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouch(v, cancel);
					cancel.recycle();
					// This is the divisor for every later move; the minimum-gap check above keeps
					// it above 10.
					startDistance = distance(p);
					// Starting from the matrix currently shown keeps the image in place when the
					// scale type switches to MATRIX.
					startMatrix.set(getImageMatrix());
					// The midpoint of the two fingers at the start is the fixed pivot for the
					// whole pinch.
					mid.set((p.getX(0) + p.getX(1)) / 2, (p.getY(0) + p.getY(1)) / 2);
					setScaleType(ScaleType.MATRIX);
					matrix.set(startMatrix);
					setImageMatrix(matrix);
					pinching = true;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pinching) {
					// A move that reports fewer than two pointers is swallowed without rescaling.
					if (p.getPointerCount() >= 2) {
						zoom(distance(p) / startDistance);
					}
					return true;
				}
				break;
			// Lifting one finger is consumed whether or not a pinch is active; the pinch ends only
			// on the final up or on cancel.
			case MotionEvent.ACTION_POINTER_UP:
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pinching) {
					pinching = false;
					endPinch();
					return true;
				}
				break;
		}
		return super.onTouch(v, p);
	}

	/**
	 * ピンチ開始時からの倍率で拡大縮小する
	 */
	private void zoom(float scale) {
		float[] v = new float[9];
		startMatrix.getValues(v);
		// Only MSCALE_X is read, so the matrix is treated as uniformly scaled.
		float startScale = v[Matrix.MSCALE_X];
		// Example: start scale 0.5, fit 0.5, max 2. A distance ratio of 3 gives 1.5 and a
		// post-scale factor of 3; a ratio of 5 gives 2.5, which is clamped to 2, so the factor is
		// 4.
		float newScale = Math.max(fitScale(), Math.min(maxScale(), startScale * scale));
		// Rebuilding from startMatrix on each move keeps the factors from compounding across
		// events.
		matrix.set(startMatrix);
		matrix.postScale(newScale / startScale, newScale / startScale, mid.x, mid.y);
		setImageMatrix(matrix);
		invalidate();
	}

	/**
	 * ピンチ終了：フィットサイズまで戻した場合は通常表示、それ以外は拡大表示として位置を補正
	 */
	private void endPinch() {
		float[] v = new float[9];
		matrix.getValues(v);
		float scale = v[Matrix.MSCALE_X];
		// A scale within 1% of the fit scale counts as fitted. For example, fit 0.5 and scale
		// 0.504 is below 0.505, so the view resets to FIT_CENTER.
		if (scale <= fitScale() * 1.01f) {
			restoreZoomSize();
			matrix.reset();
			setImageMatrix(matrix);
			setScaleType(ScaleType.FIT_CENTER);
			setImageNormal(true);
			return;
		}
		Display disp = ((WindowManager) getContext().getSystemService(
			Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The inherited max size becomes the pinched size, for example an image width of 800 at
		// scale 1.5 gives 1200.
		maxWidth = width * scale;
		maxHeight = height * scale;
		isImgWUnderDsp = disp.getWidth() > maxWidth;
		isImgHUnderDsp = disp.getHeight() > maxHeight;
		// 画面より小さい方向は中央に寄せる
		float dx = isImgWUnderDsp ? (getWidth() - maxWidth) / 2 - v[Matrix.MTRANS_X] : 0;
		// For example, a view height of 1000, maxHeight 600 and a current translate of 50 give dy
		// = 200 - 50 = 150, which centers the image vertically.
		float dy = isImgHUnderDsp ? (getHeight() - maxHeight) / 2 - v[Matrix.MTRANS_Y] : 0;
		matrix.postTranslate(dx, dy);
		setImageNormal(false);
		resetImageMatrix();
	}

	/** 画像全体が表示領域に収まる倍率 */
	private float fitScale() {
		return Math.min(getWidth() / width, getHeight() / height);
	}

	/** ズームレベルによる最大倍率 */
	private float maxScale() {
		// Never below fitScale, so the clamp in zoom always has min <= max.
		return Math.max(fitScale(), zoomWidth / width);
	}

	/**
	 * Puts back the values captured in setImageBitmap; used when a pinch ends at fit size and
	 * before a double tap from a non-normal state.
	 */
	private void restoreZoomSize() {
		maxWidth = zoomWidth;
		maxHeight = zoomHeight;
		isImgHUnderDsp = zoomHUnderDsp;
		isImgWUnderDsp = zoomWUnderDsp;
	}

	private float distance(MotionEvent p) {
		float x = p.getX(0) - p.getX(1);
		float y = p.getY(0) - p.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * ダブルタップ：ピンチ拡大中なら通常表示に戻し、次回はズームレベルで拡大する
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// After a pinch, the inherited max size holds the pinched size; restoring first hands the
		// inherited double tap the zoom-level size.
		if (!isImageNormal()) {
			restoreZoomSize();
		}
		return super.onDoubleTap(e);
	}

	/**
	 * ScalableView#setImageBitmapのOverride（ズームレベルによるサイズを保持）
	 * @param bm	Bitmapオブジェクト
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Copied right after the super call, so they hold what that call left in the inherited
		// fields for this bitmap.
		zoomWidth = maxWidth;
		zoomHeight = maxHeight;
		zoomHUnderDsp = isImgHUnderDsp;
		zoomWUnderDsp = isImgWUnderDsp;
	}
}
