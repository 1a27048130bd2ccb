package jp.co.zenlabex.app.android.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.zenlabex.app.android.am825006free.R;

/**
 * The Class CustomTimePickerButton.
 */
public class CustomTimePickerButton extends Button {
    
    	/** The is minut. */
    	private boolean isMinute;
    	
    	/** The m handler. */
    	private final Handler mHandler;
        
        /** The m speed. */
        private long mSpeed = 200;        

        /**
         * Repeats the minute or second count update while long-pressed.
         */
        public final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
        		if (isMinute) {
        			if (isIncrementEnabled()) {
                		setMinCount(false);
                	} else if (isDecrementEnabled()) {
                		setMinCount(true);
                	}
        		} else {
        			if (isIncrementEnabled()) {
                		setSecCount(false);
                	} else if (isDecrementEnabled()) {
                		setSecCount(true);
                	}
        		}
                mHandler.postDelayed(this, mSpeed);
            }
        };
        
        /**
         * Launches runnable
         */
        public void postHandler() {
			mHandler.post(mRunnable);
		}

        
        
	/**
	 * Instantiates a new custom time picker button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CustomTimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isIncrement = attrs.getAttributeBooleanValue(
				null, "increment", true);
		this.isMinute = attrs.getAttributeBooleanValue(
				null, "minut", true);
		this.isLongClickEnabled = false;
		this.mHandler = new Handler();
	}
	
	/**
	 * Increment or decrement the minute.
	 *
	 * @param isCountDown the is count down
	 */
	private void setMinCount(boolean isCountDown) {
    	LinearLayout pickerSpinnerLayout = (LinearLayout) this.getParent();
    	EditText pickerTextMin = (EditText) pickerSpinnerLayout.findViewById(R.id.pickertext_min);
		int count = 1;
    	if (!pickerTextMin.getText().toString().equals("")) {
    		count = Integer.parseInt(pickerTextMin.getText().toString());
    	}
		if (isCountDown) {
			if(count == 0) {
				count = 59;
    		} else {
    			count--;
    		}
    	} else {
    		if(count == 59) {
				count = -1;
    		}
    		count++;
    	}
		pickerTextMin.setText(changeTimeString(count));
        // for the IME cursor to go to right
        pickerTextMin.setSelection(0, pickerTextMin.getText().length());
        pickerTextMin.setSelection(pickerTextMin.getText().length());
	}
    
    /**
     * Increment or decrement the second.
     *
     * @param isCountDown the is count down
     */
    private void setSecCount(boolean isCountDown) {
    	LinearLayout pickerSpinnerLayout = (LinearLayout) this.getParent();
    	EditText pickerTextScr = (EditText) pickerSpinnerLayout.findViewById(R.id.pickertext_sec);
		int count = 1;
    	if (!pickerTextScr.getText().toString().equals("")) {
    		count = Integer.parseInt(pickerTextScr.getText().toString());
    	}
		if (isCountDown) {
			if(count == 0) {
				count = 59;
    		} else {
    			count--;
    		}
    	} else {
    		if(count == 59) {
				count = -1;
    		}
    		count++;
    	}
		pickerTextScr.setText(changeTimeString(count));
        // for the IME cursor to go to right
        pickerTextScr.setSelection(0, pickerTextScr.getText().length());
        pickerTextScr.setSelection(pickerTextScr.getText().length());
	}
    	
	/**
	 * Change time string.
	 *
	 * @param num the num
	 * @return string
	 */
	private String changeTimeString(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

    /**
     * Checks if is increment.
     */
    private boolean isIncrement;
    
    /**
     * Checks if is long click enabled.
     */
    private boolean isLongClickEnabled;
    
    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancelLongpressIfRequired(event);
        return super.onTouchEvent(event);
    }

    /* (non-Javadoc)
     * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        cancelLongpressIfRequired(event);
        return super.onTrackballEvent(event);
    }

    /* (non-Javadoc)
     * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            cancelLongpress();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    private void cancelLongpressIfRequired(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            cancelLongpress();
        }
    }
    
    /**
     * Checks if is increment enabled.
     *
     * @return true, if is increment enabled
     */
    public boolean isIncrementEnabled() {
        return (isIncrement) && (isLongClickEnabled);
    }
    
    /**
     * Checks if is decrement enabled.
     *  
     * @return true, if is decrement enabled
     */
    public boolean isDecrementEnabled() {
        return (!isIncrement) && (isLongClickEnabled);
    }
    
    /**
     * Sets the long click enabled.
     *
     * @param longClickEnabled the new long click enabled
     */
    public void setLongClickEnabled(boolean longClickEnabled) {
        this.isLongClickEnabled = longClickEnabled;
    }
    
    /**
     * Cancel longpress.
     */
    private void cancelLongpress() {
        isLongClickEnabled = false;
        mHandler.removeCallbacks(mRunnable);
    }
}
