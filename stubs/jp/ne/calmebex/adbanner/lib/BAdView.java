/*
 * Stand-in for the outside banner ad SDK's view, which no registry serves: it contacts no ad
 * server and only draws a placeholder banner (a solid bar with the word "AD") at the fixed banner
 * size, so the app's BAdViewEx frame and the screens that hold it run as they would.
 */
package jp.ne.calmebex.adbanner.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BAdView extends View {

	/** Banner size in dp. */
	private static final int BANNER_WIDTH = 320;
	private static final int BANNER_HEIGHT = 50;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the placeholder banner. */
	public void loadAd() {
		invalidate();
	}

	/** Shows the placeholder banner again. */
	public void reload() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (BANNER_WIDTH * density), widthMeasureSpec),
				resolveSize((int) (BANNER_HEIGHT * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0x1e, 0x5a, 0xa0));
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
