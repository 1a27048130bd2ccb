package jp.co.zenlabex.app.android.customview;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.zenlabex.app.android.am825006free.R;

/**
 * The Class CustomWebViewClient.
 */
public class CustomWebViewClient extends WebViewClient {

	private final int UPDATE_TIME = 1000;
	
	private ProgressDialog progressDialog;
	
	private Runnable runnable;
	
	private Handler handler;
	
	private WebView webview;
	
	private boolean dialogFinish = false;
	
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
	    return super.shouldOverrideUrlLoading(view, url);
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// prepare ProgressDialog
		if( null == progressDialog ) {
			webview = view;
			
	        progressDialog = new ProgressDialog(view.getContext());
	        progressDialog.setTitle(view.getResources().getString(R.string.info_dialog_title));
	        progressDialog.setMessage(view.getResources().getString(R.string.info_dialog_message));
	        progressDialog.setIndeterminate(false);
	        progressDialog.setCancelable(false);
	        progressDialog.setMax(100);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
	        progressDialog.show();
		}
		// task for updating the ProgressDialog 
		updateTask();

		super.onPageStarted(view, url, favicon);
    }
	
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
		if(null != progressDialog) {
			progressDialog.incrementProgressBy(100);
		}
		
		// detach this client from the view
		setNullWebClient(view);
    }

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
	 */
	@Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
		if( null != progressDialog ) {
			progressDialog.incrementProgressBy(100);
		}
		// stop task
		stopTask();

		// detach this client from the view
		setNullWebClient(view);
    }

	/**
	 * Sets the null web client.
	 *
	 * @param view the view
	 */
	public void setNullWebClient(WebView view) {
		view.setWebViewClient(null);
	}

	/**
	 * Update task.
	 */
	public void updateTask() {
		handler = new Handler();
		runnable = new Runnable() {
	        @Override
	        public void run() {
	    		if( null != webview ) {
		        	// current load progress of the page
	    			int count = webview.getProgress();
	    			
		        	// show the current progress in the dialog
		    		progressDialog.setProgress(count);

		        	// task is ended
	        		if ( null != handler && null != runnable ) {
	        			if ( dialogFinish ) {
	        				stopTask();
	        			} 
	        			else {
	        				if ( count == 100 || progressDialog.getProgress() == progressDialog.getMax() ) {
	        					dialogFinish = true; 
	        					// post an extra update
	    		        		handler.postDelayed(this, UPDATE_TIME);
	        				}
	        				handler.postDelayed(this, UPDATE_TIME);
	        			}
        			}
	        	}
	        }
		};
		
        // start task
        handler.postDelayed(runnable, 0);
	}
	
	/**
	 * Stop task.
	 */
	public void stopTask() {
    	// close dialog
    	if (null != progressDialog) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	
        // remove task
        if (null != runnable) {
        	if(null != handler){
                // stop task
                handler.removeCallbacks(runnable);
        	}

            // delete task
        	handler = null;
            runnable = null;
            webview = null;
        }
	}
	
}
