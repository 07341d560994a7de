/*
 * Shows a web page in a WebView and passes any download the page starts to KumiAppInstaller. The
 * URL comes from the "URL" intent extra in onCreate. onResume loads it each time the screen comes
 * back, and onPause blanks the view, so the page is fetched again after every pause. If the
 * installer reports completion on resume, the activity closes instead of loading. A load error on
 * that starting URL blanks the page and shows a dialog whose only button closes the activity, as
 * the back button also does.
 */
package cn.evrelin.android.gvb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.baidu.mobstat.StatService;

public class VideoWebView extends Activity {
	
	private static final String TAG = "VideoWebView";
	
	/**
	 * Set in onCreate; onResume, onPause and the clients use it without a null check afterwards.
	 */
	WebView webview = null;
	/**
	 * Null or empty when the extra is absent, and in that case onResume loads nothing.
	 */
	String strUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_webview_layout);
        
        strUrl = getIntent().getStringExtra("URL");
        
        webview = findViewById(R.id.video_webview_id);
        WebSettings settings = webview.getSettings();
        settings.setAppCacheEnabled(true);
        // Together with the reload on each resume, every visit fetches the page from the network
        // instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(m_WebViewClient);
        webview.setWebChromeClient(m_WebChromeClient);
        webview.setDownloadListener(m_DownloadListener);
        
        Button backBtn = findViewById(R.id.back_button_id);
        backBtn.setOnClickListener(m_OnClickListener);
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// 百度数据统计
		StatService.onResume(this);
		
		// Checked before loading, so a finished install closes the screen without fetching the
		// page again.
		KumiAppInstaller installer = KumiAppInstaller.getInstance(this);
		if(installer.isInstallComplete()){
			finish();
			return;
		}
		
		// The same URL is loaded on every resume because onPause replaced the content with
		// about:blank.
		if (strUrl != null && strUrl.length() > 0) {
			webview.loadUrl(strUrl);
		}
	}
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// 百度数据统计
    	StatService.onPause(this);
    	
    	// 清除webview里的内容
    	webview.loadUrl("about:blank");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	KumiAppInstaller.onDestroy();
    }
    
    
    private DownloadListener m_DownloadListener = new DownloadListener(){

		@Override
		public void onDownloadStart(String url, String userAgent, 
				String contentDisposition, String mimetype, long contentLength) {
			Log.d(TAG, "onDownloadStart:url=" + url);
			// Every download the page triggers is handed to the installer by URL alone; the user
			// agent, MIME type and length are not used.
			startDownloadApp(url);
		}
    	
    };
    
    private WebChromeClient m_WebChromeClient = new WebChromeClient(){
    	@Override
    	public void onShowCustomView(View view, CustomViewCallback callback) {
            
        }
    	
    };
    
    private WebViewClient m_WebViewClient = new WebViewClient() {

    	@Override
        public void onPageFinished(WebView view, String url) {
             Log.d(TAG, "onPageFinished...");
             super.onPageFinished(view, url);
         }
    	
        @Override
        public void onLoadResource(WebView view, String url) {
              super.onLoadResource(view, url);
        }
        
        @Override        
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);  
            // Returning false lets this WebView follow every link itself rather than handing it to
            // another app.
            return false; 
        }
        
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		Log.d(TAG, "onReceivedError: errorCode=" + errorCode
    				+ ", description=" + description + ", failingUrl=" + failingUrl);
    		
    		// Only a failure of the starting URL, compared ignoring case, leads to the dialog;
    		// failures of other pages or resources are just logged.
    		if(failingUrl.equalsIgnoreCase(strUrl)){
    			// Blanks the view first so the WebView's own error page does not stay behind the
    			// dialog.
    			view.loadUrl("about:blank");
    			showWebViewErrorDialog(description);
    		}
    		   	
    	}
    	
    };


    private void showWebViewErrorDialog(String description){
    	
    	// The dialog cannot be cancelled, so the user can only leave through its button, which
    	// finishes the activity.
    	new AlertDialog.Builder(this)
        .setTitle("发生错误")
        .setMessage(description)
        .setNegativeButton("返回上一页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	VideoWebView.this.finish();
                }
        }).setCancelable(false)
        .show();
    	
    }
    
    
    /**
     * The parameter hides the field of the same name and holds the download URL, not the page URL.
     */
    private void startDownloadApp(String strUrl){
    	KumiAppInstaller installer = KumiAppInstaller.getInstance(this);
    	installer.startDownload(strUrl);
    }
    
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button closes the activity; a click from any other view sharing this
			// listener does nothing.
			if(v.getId() == R.id.back_button_id){
				
				VideoWebView.this.finish();
				
			}
		}
    	
    };
    
}
