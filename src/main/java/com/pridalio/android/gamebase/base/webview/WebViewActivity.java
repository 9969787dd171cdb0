/*
 * Hosts a configurable WebView screen whose setup comes from a WebViewIntent that wraps the launch
 * intent. That intent supplies the layout, orientation, navigation bar colour and height, button
 * images, fixed title and debug flag. Its page type chooses whether a URL or inline HTML is
 * loaded. Link navigation goes through WebViewBaseClient: an attached Listener is asked first,
 * then the WebProtocol custom-scheme handler, and a finished page refreshes the back button.
 * WebChromeBaseClient updates the title and opens file pickers; the pending upload callbacks live
 * in two fields until onActivityResult completes them by request code.
 */
package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * WebView 공통 액티비티
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    /**
     * The two request codes differ by one so onActivityResult can tell the single-Uri chooser path
     * from the Uri-array path.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 38600;
    private static final int REQUEST_CODE_FILE_CHOOSER_5 = REQUEST_CODE_FILE_CHOOSER + 1;

    protected WebView mWebView;
    protected View mBackButton;
    protected View mCloseButton;
    protected TextView mTitleView;
    protected String mTitleText;
    /**
     * Only allows the back button to show; it is actually shown when the WebView also has history
     * to go back to.
     */
    protected boolean mIsBackButtonVisible;

    private WebProtocol mWebProtocol;
    protected Listener mListener;

    /**
     * Pending single-Uri upload callback, set by the openFileChooser overloads and completed under
     * REQUEST_CODE_FILE_CHOOSER.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array upload callback, set by onShowFileChooser and completed under
     * REQUEST_CODE_FILE_CHOOSER_5.
     */
    public ValueCallback<Uri[]> uploadMessage;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebViewIntent intent = new WebViewIntent(getIntent());
        final String url = intent.getUrl();
        final int layoutId = intent.getLayoutResourceId(R.layout.activity_web_browser);
        setContentView(layoutId);

        mWebProtocol = intent.getWebProtocol();

        mWebView = (WebView) findViewById(R.id.webview);
        mBackButton = findViewById(R.id.back_button);
        mCloseButton = findViewById(R.id.close_button);
        mTitleView = (TextView) findViewById(R.id.title_view);
        View navigationBar = findViewById(R.id.navigation_bar);

        mTitleText = intent.getTitleText();

        // Set orientation from the intent's orientation code
        int orientation = intent.getScreenOrientation(0);

        // Codes 1, 4, 8, 12 and 13 map to the orientation constants below; any other code,
        // including the default 0, leaves the manifest orientation as it is.
        switch (orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 8:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 12:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 13:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                break;
        }

        if (navigationBar != null) {
            final int navigationBarColor = intent.getNavigationBarColor(-1);
            final int navigationBarHeight = intent.getNavigationBarHeight(-1);
            // -1 is the "not given" value for both colour and height, so either can be set without
            // the other.
            if (navigationBarColor != -1) {
                navigationBar.setBackgroundColor(navigationBarColor);
            }

            if (navigationBarHeight != -1) {
                ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
                // The height arrives in dp and is scaled to pixels, e.g. 48 at 480 dpi becomes 144
                // px.
                params.height = (int) convertDpToPixel(navigationBarHeight, this);
                navigationBar.setLayoutParams(params);
            }
        }

        mIsBackButtonVisible = intent.isBackButtonVisible(true);
        final int backButtonImageResource = intent.getBackButtonImageResource(0);
        final int closeButtonImageResource = intent.getCloseButtonImageResource(0);
        if (mBackButton != null) {
            // A non-zero image resource requires the layout to contain back_button_image, because
            // the result of findViewById is cast and used without a check.
            if (backButtonImageResource != 0) {
                final ImageView imageView = (ImageView) findViewById(R.id.back_button_image);
                imageView.setImageResource(backButtonImageResource);
            }

            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through onBackPressed so the button steps back in page history before
                    // it closes the screen.
                    onBackPressed();
                }
            });
        }

        if (mCloseButton != null) {
            if (closeButtonImageResource != 0) {
                final ImageView imageView = (ImageView) findViewById(R.id.close_button_image);
                imageView.setImageResource(closeButtonImageResource);
            }

            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing always reports RESULT_OK, whereas leaving through the back key ends
                    // with the activity's default result.
                    onFinishRequest(RESULT_OK);
                }
            });
        }

        // Passing null shows the intent's fixed title if there is one, or empty text until the
        // page reports its own title.
        updateTitleTextView(null);
        // A fresh WebView has no history yet, so this starts the back button as INVISIBLE, which
        // keeps its layout space.
        updateBackButtonVisibility();

        setUpWebView(mWebView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is static and applies to every WebView in the app process, not only
            // this one.
            WebView.setWebContentsDebuggingEnabled(intent.getIsDebugMode());
        }

        String pageTypeCode = intent.getPageTypeCode();
        // getPageTypeCode must not return null, because equalsIgnoreCase is called on it; any code
        // other than the two named ones falls back to loading the URL.
        if(pageTypeCode.equalsIgnoreCase("DEFAULT")) {
            mWebView.loadUrl(url);
        }else if(pageTypeCode.equalsIgnoreCase("DEFAULT_HTML")) {
            String html = intent.getHTML();
            // With a null base URL the HTML has no site origin, so relative links in it do not
            // resolve against any server.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }else {
            mWebView.loadUrl(url);
        }
    }

    private void onFinishRequest(int resultCode) {
        Logger.d(TAG, "onFinishRequest" + resultCode);
        setResult(resultCode);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpWebView(WebView webView) {
        webView.setWebViewClient(new WebViewBaseClient());
        webView.setWebChromeClient(new WebChromeBaseClient());

        WebSettings settings = webView.getSettings();

        webView.getSettings().setJavaScriptEnabled(true);

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
    }

    @Override
    public void onBackPressed() {
        // stopLoading comes first so a page that is still loading does not go on rendering over
        // the history entry being restored.
        if (mWebView.canGoBack()) {
            mWebView.stopLoading();
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Called at creation and after every finished page, because page history changes as the user
     * navigates.
     */
    private void updateBackButtonVisibility() {
        if (mBackButton == null) {
            return;
        }

        if (mIsBackButtonVisible && mWebView.canGoBack()) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTitleTextView(String title) {
        // A fixed title from the intent always wins over titles reported by pages.
        if (TextUtils.isEmpty(mTitleText)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setText(mTitleText);
        }
    }

    /**
     * Without a WebProtocol this returns false, so the URL goes on to load normally.
     */
    protected boolean shouldHandleCustomScheme(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading(" + url + ")");

        if(mWebProtocol != null){
            return mWebProtocol.shouldHandleCustomScheme(this, view, url);
        }else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode
                + ", " + resultCode
                + ", " + (data != null ? data.toString() : "null)"));
        // A result is delivered at most once to a callback, because the field is cleared right
        // after onReceiveValue.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (null == mUploadMessage) {
                return;
            }

            // A cancelled pick or missing data hands the WebView null, which ends the pending
            // upload with no file.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_5) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            if (null == uploadMessage) {
                return;
            }

            // parseResult builds the Uri array from the result, or null when the pick was
            // cancelled.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }

    }

    public class WebChromeBaseClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page title is forwarded, but updateTitleTextView ignores it when the intent set
            // a fixed title.
            updateTitleTextView(title);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            // An older pending request is ended with null before it is replaced, so no callback is
            // left waiting.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER_5);
            } catch (ActivityNotFoundException e) {
                // The callback is dropped because no result will arrive for it; returning false
                // tells the WebView the chooser was not shown.
                uploadMessage = null;
                e.printStackTrace();
                Logger.w(TAG, "Exception while opening file chooser activity : " + e.getMessage());
                SimpleToast.showToast(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);
                return false;
            }

            return true;
        }


        /**
         * Each openFileChooser overload stores the single-Uri callback and opens a chooser for
         * images only, whatever acceptType or capture ask for; the pick returns through
         * onActivityResult under REQUEST_CODE_FILE_CHOOSER.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_FILE_CHOOSER);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER);
        }
    }

    public class WebViewBaseClient extends WebViewClient {
        /**
         * Set by each page start and read at page finish, so the logged time is measured from the
         * most recent start.
         */
        private long mPageStartedTime;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading(" + url + ")");

            if (mListener != null) {
                // The Listener gets the first chance to claim a URL; returning true here skips
                // custom-scheme handling.
                if (mListener.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
            }

            if (shouldHandleCustomScheme(view, url)) {
                return true;
            }

            // When neither handler claims the URL, the base client's answer lets the WebView load
            // it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted()");
            mPageStartedTime = System.currentTimeMillis();

            if (mListener != null) {
                mListener.onPageStarted(view, url, favicon);
            }

            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished()");
            long period = System.currentTimeMillis() - mPageStartedTime;
            Log.d(TAG, "Page loading time: " + period + "ms");

            updateBackButtonVisibility();

            if (mListener != null) {
                mListener.onPageFinished(view, url);
            }

            super.onPageFinished(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(TAG, "onReceivedError(" + error + ")");
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Lets a caller watch page starts and finishes and intercept navigation before the WebProtocol
     * sees it.
     */
    public interface Listener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160, so at densityDpi 480 the factor is 3 and 48 dp gives 144 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        // This is the inverse of convertDpToPixel: at 480 dpi, 144 px gives back 48 dp.
        float dp = px / ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }
}
