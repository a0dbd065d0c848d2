/*
 * Runs a web-based SAML sign-in inside a WebView and hands the resulting assertion to the shared
 * Session for login. It clears cookies and loads the URL from the intent's "url" extra. It also
 * registers a JavaScript bridge, "jsInterface", whose setSAMLResponse starts an AsyncLoginToSAML
 * task. That task calls Session.login on a background thread. On success it notifies the Session's
 * SAML listener and finishes the activity; on failure it shows the error and reloads the start
 * URL. The page callbacks and the task share hasPageLoaded, the WebView, the progress bar and the
 * dialog to decide what is visible at each step.
 */
package com.jalvalia.android.saml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvalia.android.api.IUser;
import com.jalvalia.android.api.impl.Session;

import com.google.common.base.Strings;

import java.util.Stack;

public class SamlAuthenticator extends Activity {

    private static final String TAG = SamlAuthenticator.class.getSimpleName();

	private WebView webview;
	private String samlAssertion;
	private String baseUrl;

    /**
     * Set to true when a page whose URL ends with "client-api/api/saml" starts loading. From then
     * on onPageFinished no longer reveals the WebView. A failed login resets it to false before
     * reloading.
     */
    private boolean hasPageLoaded = false;

    /**
     * Modal, non-cancelable dialog shown only while the background login runs.
     */
    public ProgressDialog mProgressDialog;

    private ProgressBar mProgressBar;

    /**
     * URLs of the pages that have finished loading
     */
    private final Stack<String> mUrlStack = new Stack<String>();


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // Created before the CookieManager calls below so cookie changes are synced.
        CookieSyncManager.createInstance(this);
        // Get rid of any previous cookies
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

		// baseUrl stays null when the extra is missing or empty.
		if(getIntent() !=null && !Strings.isNullOrEmpty(getIntent().getStringExtra("url"))){
			baseUrl = getIntent().getStringExtra("url");
		}

        mProgressDialog = new ProgressDialog(this, 0);
        mProgressDialog.setMessage("Authenticating...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The layout and view ids are looked up by name at runtime, so resources named
        // "saml_webview", "webview" and "progressbar" must exist in the app package.
        setContentView(getResources().getIdentifier("saml_webview", "layout", getPackageName()));
        webview = (WebView)findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        mProgressBar =(ProgressBar) findViewById(getResources().getIdentifier("progressbar", "id", getPackageName()));

	    // JavaScript must be on so the page can call jsInterface.setSAMLResponse.
	    webview.getSettings().setJavaScriptEnabled(true);

        // Listen for page loads
        WebViewClient client = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mUrlStack.push(url);

                Log.i(TAG, "Finished loading page with URL " + url);
                // Shows the page only until the SAML endpoint has been reached, so the endpoint's
                // response stays hidden.
                if (view.getVisibility() == View.GONE && !hasPageLoaded) {
                    view.setVisibility(View.VISIBLE);
                }

                if(mProgressBar.getVisibility()== View.VISIBLE)
                    mProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation hides the page and shows the spinner until onPageFinished.
                if(view.getVisibility()!= View.GONE)
                    view.setVisibility(View.GONE);

                if(mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);

                if(url.endsWith("client-api/api/saml"))
                    hasPageLoaded = true;

                Log.i(TAG, "St\narted loading page with URL " + url);
            }
        };
        webview.setWebViewClient(client);

        webview.clearCache(true);
        webview.clearHistory();

		webview.getSettings().setUserAgentString("handroidsdk");
	    // Registered before loadUrl so the first page can already reach the bridge.
	    webview.addJavascriptInterface(new JavaScriptInterface(this),"jsInterface");
	    webview.loadUrl(baseUrl);
	}

	public class JavaScriptInterface {

		public Context mContext;
		   
		/** Instantiate the interface and set the context */
	    public JavaScriptInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void setSAMLResponse(String value) {
	        samlAssertion = value;
	        if(! Strings.isNullOrEmpty(samlAssertion))
				new AsyncLoginToSAML().execute(samlAssertion);
	    }
	}
	

	public class AsyncLoginToSAML extends AsyncTask<String, Void, IUser> {

		/**
		 * Set only when login throws; onPostExecute reads it when the result is null.
		 */
		private Exception exception;

		private AsyncLoginToSAML() {
		}

		@Override
	    public IUser doInBackground(String... saml) {
	        try {
				// The assertion travels as the fourth argument, with the first three passed as
				// null.
				return Session.getInstance().login(null,null,null,saml[0]);
	        } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                exception = e;
	            return null;
	        }
	    }

	    @Override
	    public void onPostExecute(final IUser res) {
	        super.onPostExecute(res);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

                        if(mProgressBar.getVisibility()==View.VISIBLE)
                            mProgressBar.setVisibility(View.GONE);

                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        // A null result means login failed: state is reset and the start URL
                        // reloaded so the user can sign in again.
                        if(res == null) {
                            Toast.makeText(SamlAuthenticator.this, exception.getMessage(),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            if (webview != null) {
                                hasPageLoaded = false;
                                webview.clearCache(true);
                                webview.clearHistory();
                                webview.loadUrl(baseUrl);
                            }
                        } else {
                            Toast.makeText(SamlAuthenticator.this, "Authentication Successful", Toast.LENGTH_SHORT)
                                    .show();

                            // The listener receives the logged-in user before the activity
                            // finishes.
                            if(((Session)Session.getInstance()).getSAMLAuthenticatorListener() != null)
                                ((Session)Session.getInstance()).getSAMLAuthenticatorListener().onSuccess(res);

                            finish();
                        }

					} catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
					}
				}
			});
	    }

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on whichever thread called execute, here the bridge thread, so the
			// view changes are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webview.getVisibility() == View.VISIBLE)
						webview.setVisibility(View.GONE);

					if (mProgressBar.getVisibility() == View.VISIBLE)
						mProgressBar.setVisibility(View.GONE);

					if (mProgressDialog != null && !mProgressDialog.isShowing())
						mProgressDialog.show();
				}
			});
		}
	}

}
