/*
 * Shows a web page chosen by the "message" extra: terms, contact or help pages built from Config
 * server parts, a Twitter authorization URL, the "link" extra, or the URL held by UrlUtil.
 * onCreate reads the extras before setting the theme, then findViewUIId wires the views, runs
 * setPreCondition to configure and load the WebView, and runs initControl to start a
 * TwitterGetAccessTokenTask. The task runs on a background thread and sets the shared
 * callbackSucess flag. Its onPostExecute then calls onBackPressed, which in Twitter mode returns
 * that flag to the caller under the "twitter" extra.
 */
package com.milenex.rhmessenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.TwitterConnectUtils;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.util.UrlUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TermPrivacyActivity extends RHMFragmentActivity {
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Defaults to "" so the equalsIgnoreCase and contains checks below work when the Intent has no
	 * extras.
	 */
	String message = "";
	/**
	 * Set only when the extra is present; it is read only by the branch that matches the
	 * actionbar_title_paypal string.
	 */
	String link = null;
	/**
	 * Written by TwitterGetAccessTokenTask on its background thread and read on the UI thread in
	 * onPostExecute and onBackPressed.
	 */
	private boolean callbackSucess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			message = bundle.getString("message", "");
			if (bundle.containsKey("link"))
				link = bundle.getString("link");
		}
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// layout uses it; the terms page always gets the black theme.
		if (message.equalsIgnoreCase("terms"))
			setTheme(ThemeUtils.getInstance().getThemeBlack());
		else
			setTheme(ThemeUtils.getInstance().getCurrentTheme());
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_term_privacy);
		findViewUIId();
	}

	public void doLeft(View view) {
		slideBack(Activity.RESULT_OK);
	}

	@Override
	public void slideBack(int result) {
		setResult(result);
		finish();
		overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		setPreCondition();
		createListener();
		initControl();
	}

	private void initControl() {
		Uri uri = getIntent().getData();
        // True when the activity itself was opened through the callback URL; the oauth_verifier
        // parameter then goes to the token exchange.
        if (uri != null && uri.toString().startsWith(Config.twitterCallbackUrl)) {
            // oAuth verifier
            String verifier = uri.getQueryParameter("oauth_verifier");

            // Get the access token
            new TwitterGetAccessTokenTask().execute(verifier);
        }else{
        	// An empty verifier sends the task down the stored-token branch, which never sets
        	// callbackSucess, so onPostExecute leaves the screen open.
        	new TwitterGetAccessTokenTask().execute("");
        }
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setPreCondition() {
		String url = "";
		// Default client; the Twitter branch replaces it with a subclass that intercepts the
		// callback URL.
		webView.setWebViewClient(new WebClientTerm());
		if (message.equalsIgnoreCase("terms")) {
			super.initiateActionBar(getResources().getString(R.string.action_title_service_term_label), 0, null, null);
			// The URL is the Config host and service port followed by four resource path parts;
			// only the last part differs between terms, contact and help.
			url = Config.DEFAULT_URL + ":" + Config.DEFAULT_PORT_SERVICE
					+ getResources().getString(R.string.server_plugins)
					+ getResources().getString(R.string.server_info)
					+ getResources().getString(R.string.server_servlet)
					+ getResources().getString(R.string.server_terms_type);
		} else if (message.equalsIgnoreCase("contact")) {
			super.initiateActionBar(getResources().getString(R.string.action_title_service_contact_label), 0, null, null);
			url = Config.DEFAULT_URL + ":" + Config.DEFAULT_PORT_SERVICE
					+ getResources().getString(R.string.server_plugins)
					+ getResources().getString(R.string.server_info)
					+ getResources().getString(R.string.server_servlet)
					+ getResources().getString(R.string.server_contact_us_type);
		} else if (message.equalsIgnoreCase("help")) {
			super.initiateActionBar(getResources().getString(R.string.action_title_service_help_label), 0, null, null);
			url = Config.DEFAULT_URL + ":" + Config.DEFAULT_PORT_SERVICE
					+ getResources().getString(R.string.server_plugins)
					+ getResources().getString(R.string.server_info)
					+ getResources().getString(R.string.server_servlet)
					+ getResources().getString(R.string.server_faq_type);
		} else
		//twitter
		if (message.contains("twitter")) {
			super.initiateActionBar(getResources().getString(R.string.action_title_tell_a_friend), 0, null, null);
			url = message;
			// This override skips WebClientTerm's progress and redirect tracking. A callback URL
			// starts the token exchange, and returning true stops the WebView from loading it. Any
			// other URL returns false, so the WebView loads it itself.
			webView.setWebViewClient(new WebClientTerm() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (url.startsWith(Config.twitterCallbackUrl)) {
			            // oAuth verifier
			            String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			            
			            new TwitterGetAccessTokenTask().execute(verifier);
			            return true;
			        }
					return false;
				}
			});
		} else 
		//paypal
		if (message.contains(getString(R.string.actionbar_title_paypal))) {
			super.initiateActionBar(getString(R.string.actionbar_title_paypal), 0, null, null);
			url = link;
		} else {
			url = UrlUtil.getInstance().getUrl();
			super.initiateActionBar(UrlUtil.getInstance().getType(), 0, null, null);
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);		
		// The app cache is disabled and the cache and saved form data are cleared, so each visit
		// fetches the page again.
		webView.getSettings().setAppCacheEnabled(false);
		webView.clearCache(true);
		webView.clearFormData();
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// The terms page closes at once without walking back through web history.
		if (message.equalsIgnoreCase("terms")) {
			// back but no need condition
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.back_slide_in_smooth,
						R.anim.back_slide_out_smooth);
		} else 
		if (message.contains("twitter")) {
			//back but need to return sucess or not of twitter callback
			Intent intent2 = this.getIntent();
			// The launching Intent is reused as the result, with the flag added, so the caller
			// learns whether the callback step ran.
			intent2.putExtra("twitter", callbackSucess);
			setResult(Activity.RESULT_OK, intent2);
			finish();
		} else 
		if (webView.canGoBack()) {
			// Other pages step back through WebView history first and close only when no history
			// remains.
			webView.goBack();
		} else {
			slideBack(Activity.RESULT_OK);
		}
	}
	
	@Override
	public void customSlide(Class<?> cls, String item, boolean left) {
        // The launching extras are copied into a new Intent for cls, which is returned as result
        // data rather than started. The caller decides what to do with it.
        Intent intent2 = getIntent();
        Bundle bundle = intent2.getExtras();
        intent2 = new Intent(this, cls);
        intent2.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent2);
        finish();
        // left picks the forward slide animation; otherwise the back slide is used.
        if (left)
            overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
        else
            overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
    }

	public void createListener() {
	}

	public void doLeftImage(View view) {
		onBackPressed();
	}
	
	/**
	 * Shows the progress bar while a page loads and keeps it visible through redirects, using two
	 * flags. loadingFinished is false from a load start until a page finishes without a pending
	 * redirect. redirect marks that a new URL arrived before the current page finished.
	 */
	public class WebClientTerm extends WebViewClient {
		boolean loadingFinished = true;
		boolean redirect = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String urlNewString) {
			// A URL request during an unfinished load is treated as a redirect, so the next
			// onPageFinished clears redirect instead of marking the load finished.
			if (!loadingFinished) {
				redirect = true;
				progressBar.setVisibility(View.VISIBLE);
			}
			loadingFinished = false;
			// This special URL closes the activity; false is returned so the WebView handles it
			// normally.
			if (urlNewString.equals("rhm://promo/back")) {
				finish();
			} else {
				// Every other URL is loaded in this same WebView, and true stops the default
				// handling.
				view.loadUrl(urlNewString);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap facIcon) {
			loadingFinished = false;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			// After a redirect, loadingFinished stays false and only redirect is cleared, so the
			// following page's finish completes the load.
			if (!redirect) {
				loadingFinished = true;
			}
			if (loadingFinished && !redirect) {
				progressBar.setVisibility(View.GONE);
			} else {
				redirect = false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			 // Any SSL error cancels the load, so pages with certificate problems are not shown.
			 handler.cancel();
		}
	}
	
	//=======================================
	//====== TWITTER
	//=======================================
	
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String name) {
			// The returned name is not used; only a callback exchange, which sets callbackSucess,
			// closes the screen through onBackPressed.
			if (callbackSucess) {
				onBackPressed();
			}
		}

		@Override
		protected String doInBackground(String... verifiers) {
			Twitter mTwitter = TwitterConnectUtils.getInstance().getTwitter();
			RequestToken mRequestToken = TwitterConnectUtils.getInstance().getRequestToken();
			// A null or empty verifier means no callback, so the token and secret saved by an
			// earlier exchange are loaded from PreferenceManager. The Twitter client is rebuilt
			// from them and the user's name is fetched.
			if (verifiers[0] == null || verifiers[0].equalsIgnoreCase("")) {
				String oAuthAccessToken = PreferenceManager.getInstance().getTwitterOauthToken();
		        String oAuthAccessTokenSecret = PreferenceManager.getInstance().getTwitterOauthTokenSecret();
		        AccessToken oathAccessToken = new AccessToken(oAuthAccessToken, oAuthAccessTokenSecret);
		        try {
		        	TwitterConnectUtils.getInstance().setTwitterFactory(oathAccessToken);
					return TwitterConnectUtils.getInstance().getTwitter().showUser(oathAccessToken.getUserId()).getName();
				} catch (TwitterException e) {
				}
			} else {
		        try {
		            // The flag is set before the exchange, so it is true whether or not the
		            // exchange throws.
		            callbackSucess = true;
		        	AccessToken mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifiers[0]);
					// The token, secret and login flag are stored so later runs with an empty
					// verifier can restore the session.
					PreferenceManager.getInstance().setTwitterOauthToken(mAccessToken.getToken());
		            PreferenceManager.getInstance().setTwitterOauthTokenSecret(mAccessToken.getTokenSecret());
					PreferenceManager.getInstance().setTwitterIsLogin(true);
					return mTwitter.showUser(mAccessToken.getUserId()).getName();
				} catch (TwitterException e1) {
				}
			}
			// Reached when a TwitterException is caught in either branch.
			return null;
		}
	}
}
