/*
 * A WebView subclass that intercepts link navigation through handleUrlLoad: mail links go to an
 * email app, site links ending in a page or post id open their own activities, and marked outside
 * links go to another app, the browser or BrowserActivity. Before an outside link is opened,
 * CheckContentType checks its content type off the UI thread, turning PDFs into an embedded viewer
 * URL and other application types into a download prompt. Site links without an id pass through
 * ProcessUrl, which resolves the permalink and feeds the result back through the client. setup
 * must run first, because it installs the client and stores the activity that every intent, dialog
 * and toast uses. reloadArticle and reloadPage fetch HTML in the background and render it against
 * the site root, or show the error view when nothing comes back.
 */
package com.zalverel.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.Utils.SettingsUtils;
import com.zalverel.tools.Utils.ShareUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obtetec.android.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class MLWebView extends WebView {
    /**
     * Marks links meant to leave the current page. The script injected in onPageFinished adds it
     * to target=_blank anchors, and handleUrlLoad and CheckContentType strip it before the URL is
     * used.
     */
    public static String EXTERNAL_LINK_PREFIX = "external:";
    Activity activity;
    ZalverelWebViewClient mClient;
    ProgressDialog mProgressDialog;
    /**
     * The task shown behind mProgressDialog, so that cancelling the dialog cancels the task.
     * ProcessUrl sets it in onPreExecute and clears it in onPostExecute.
     */
    AsyncTask currentTask;
    public int mTag;
    private String homePageUrl = null;
    private boolean ignoreFirst = false;
    private View childView = null;
    private View errorView = null;
    private Context context = null;
    private Post articlePost = null;
    private Page currPage = null;
    private String pageURL = null;
    /**
     * Set by the image touch listener when the tapped image sits inside a link. The next
     * handleUrlLoad call reads it, clears it and swallows that one navigation.
     */
    private boolean fromImagePager = false;
    /**
     * When false, handleUrlLoad returns false for every outside non-mailto link once its type is
     * checked, so the WebView or CheckContentType loads it in place.
     */
    private boolean bAllowBrowserActivity = true;
    /**
     * Holds CheckContentType's answer only while its onPostExecute calls back into handleUrlLoad.
     * At all other times it is null, and that null is what makes handleUrlLoad start a check.
     */
    private String checkedUrl = null;
    ImageClickListener imageListener = null;
    /**
     * True from onPageStarted until onPageFinished, and already true before the first page starts.
     */
    public boolean isPageLoading = true;
    public int loadingProgress = 0;

    /**
     * Posted 250 ms after a page finishes, so the companion view appears only after the content
     * has loaded.
     */
    private Runnable mShowChildView = new Runnable() {
        public void run() {
            if (childView != null)
                childView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs on the plain thread that reloadPage starts, so getPageContent is called off the UI
     * thread. The result is posted back because views may only be changed on the UI thread.
     * errorView must already be set, which reloadPage does before starting the thread.
     */
    private Runnable mPageReload = new Runnable() {
        public void run() {
            final String data = CommonFunctions.getPageContent(context, currPage, pageURL);
            post(new Runnable() {
                public void run() {
                    if (data == null) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        // Using the site root as the base URL makes relative links and images in
                        // the fetched HTML resolve against the site.
                        loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
                    }
                }
            });
        }
    };

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MLWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Reads the digits at the very end of url. For example, "...?page_id=42" walks back past 2 and
     * 4 and returns 42. A URL with no trailing digit leaves an empty substring, which parseInt
     * rejects with NumberFormatException, so callers first match a pattern that requires trailing
     * digits.
     */
    public int getID(String url) {
        int i = url.length();
        while (i > 0 && Character.isDigit(url.charAt(i - 1)))
            --i;
        return Integer.parseInt(url.substring(i));
    }

    /**
     * The message/rfc822 type makes the chooser offer mail apps. A null cc puts a null CC extra
     * instead of a one-element array.
     */
    public static Intent newEmailIntent(Context context, String address,
                                        String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // report the current scroll position as soon as the page is touched
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The old and new positions are passed as equal values, so an onScrollChanged override
            // sees the current offset with no movement.
            this.onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must be called before any link is followed. Pages load from the cache when a copy exists
     * there, and otherwise from the network.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setup(Activity parent) {
        activity = parent;
        mClient = new ZalverelWebViewClient();
        this.setWebViewClient(mClient);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    public void setAllowOpenBrowserActivity(boolean allow) {
        bAllowBrowserActivity = allow;
    }

    /**
     * Returns true when the link is consumed here and false when the WebView should load it
     * itself. The asset URL tested below is consumed without any action.
     */
    public boolean handleUrlLoad(String url) {
        String rootUrl = SettingsUtils.getRootUrl().replace("http://", "").replace("www.", "");
        if (!url.equals("file:///android_asset/webkit/")) {
            if(fromImagePager) {
                fromImagePager = false;
                return true;
            }
            boolean external = false;
            if (url.startsWith(EXTERNAL_LINK_PREFIX)) {
                external = true;
                url = url.substring(EXTERNAL_LINK_PREFIX.length());
            }
            boolean detectInternal = SettingsUtils.willDetectInternalLink();
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                activity.startActivity(i);
            }
            else if (detectInternal && url.contains(rootUrl)) {
                // The $ inside the pattern ties the id to the end of the URL. "?page_id=42"
                // matches, but "?page_id=42&x=1" does not and falls through to ProcessUrl.
                // Lower-casing makes "PAGE_ID=" match too.
                if (url.toLowerCase().matches("(.*)page_id=[0-9]+$(.*)")) {
                    int number = getID(url);
                    url = SettingsUtils.getPageUrl() + number;
                    Intent i = new Intent(activity, PageActivity.class);
                    i.putExtra(PageActivity.EXTRA_ID, number);
                    i.putExtra(PageActivity.EXTRA_URL, url);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                } else if (url.toLowerCase().matches("(.*)p=[0-9]+$(.*)")) {
                    int number = getID(url);
                    url = SettingsUtils.getFullArticleUrl() + "?post_id=" + number + "&fullcontent=true";
                    Intent i = new Intent(activity, SingleArticleActivity.class);
                    i.putExtra(SingleArticleActivity.EXTRA_ID, number);
                    i.putExtra(SingleArticleActivity.EXTRA_URL, url);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                } else {
                    // Site links without a trailing id go to ProcessUrl, which may come back
                    // through the client with a rebuilt ?page_id= or ?p= URL that the branches
                    // above then open.
                    new ProcessUrl().execute(url);
                }
            } else {
                // The content type is asked for off the UI thread: CheckContentType comes back here
                // with checkContentTypeDownload's answer in checkedUrl, or ends there when it
                // showed a download prompt instead. A changed answer, such as the PDF viewer URL,
                // replaces the original.
                String newUrl = checkedUrl;
                // An unchanged answer keeps url as it is, and a changed one, such as a PDF viewer
                // URL, replaces it before the choices below.
                if (newUrl != null && !newUrl.equals(url)) {
                    url = newUrl;
                } else if(newUrl == null) {
                    // The external prefix is put back so the nested call made by CheckContentType
                    // sees the link marked the same way.
                    new CheckContentType().execute((external ? EXTERNAL_LINK_PREFIX : "") + url);
                    return true;
                }

                if(bAllowBrowserActivity) {
                    // An app that declares it can open the URL takes precedence over any browser,
                    // and the first package in the list is used.
                    List<String> pns = ShareUtils.isUrlOpenableWithExternalApp(activity, url);
                    if (pns != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage(pns.get(0));
                        activity.startActivity(intent);
                    } else if(activity.getResources().getBoolean(R.bool.use_external_browser) && !url.contains(rootUrl) && external) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    else if(external) {
                        // Every other marked link, including a site link when the resource is
                        // true, opens in BrowserActivity.
                        Intent i = new Intent(activity, BrowserActivity.class);
                        i.putExtra(BrowserActivity.EXTRA_URL, url);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                    }
                    else
                        return false;
                    return true;
                }
                else
                    return false;
            }
        }
        // The asset URL, mail links, site links and a swallowed linked-image tap all end here as
        // consumed.
        return true;
    }

    /**
     * The listener only watches for taps. It returns false for every event, so the WebView still
     * scrolls, zooms and follows links. The listener passed in must not be null.
     */
    public void setImageTouchListener(ImageClickListener listen) {
        imageListener = listen;
        setOnTouchListener(new View.OnTouchListener() {
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;

            private int fingerState = FINGER_RELEASED;
            private float oldX;
            private float newX;
            private float oldY;
            private float newY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A down that arrives while the gesture is dragging or undefined does not
                        // restart tracking. The next up resets the state first.
                        if (fingerState == FINGER_RELEASED) {
                            fingerState = FINGER_TOUCHED;
                            oldX = motionEvent.getX();
                            oldY = motionEvent.getY();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A drag, a pinch or a cancelled gesture ends here without a tap.
                        if (fingerState == FINGER_DRAGGING || fingerState == FINGER_UNDEFINED) {
                            fingerState = FINGER_RELEASED;
                        } else {
                            fingerState = FINGER_RELEASED;
                            HitTestResult result = getHitTestResult();
                            if (result != null) {
                                int type = result.getType();
                                if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                    // imageListener must be non-null by the time an image is
                                    // tapped. result.getExtra() holds the image source URL for
                                    // these hit types. Only an image inside a link fires a link
                                    // click with the tap.
                                    imageListener.launchImages(result.getExtra());
                                    // Only the SRC_IMAGE_ANCHOR_TYPE case sets the flag, so the
                                    // link navigation that follows is consumed by handleUrlLoad
                                    // instead of opening the link.
                                    fromImagePager = type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
                                }
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (fingerState == FINGER_TOUCHED) {
                            // maybe dragging?
                            newX = motionEvent.getX();
                            newY = motionEvent.getY();
                            // Straight-line distance from the down point, in pixels. A move from
                            // (0,0) to (6,8) is exactly 10 and still counts as a tap, while a move
                            // to (9,9), about 12.7, becomes a drag.
                            float distance = (float) Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY));
                            if (distance > 10) {
                                fingerState = FINGER_DRAGGING;
                            }
                        } else if (fingerState != FINGER_DRAGGING) {
                            // A move with no tracked down, such as one after a down that came
                            // while the state was undefined, marks the gesture undefined so that
                            // its up is not taken as a tap.
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    }
                    default: {
                        // Any other action, such as a cancel or a second pointer, also marks the
                        // gesture as not a tap.
                        fingerState = FINGER_UNDEFINED;
                    }
                }
                return false;
            }
        });
    }

    public void loadHomepage(Context context, String url, String userInfo, boolean ignore) {
        homePageUrl = url;
        ignoreFirst = ignore;
        this.loadUrl(url);
    }

    public void setChildView(View child) {
        childView = child;
    }

    public void setLoadingView(View child) {
    }

    public boolean isPageLoading() {
        return isPageLoading;
    }

    /**
     * Stores the post and error view that LoadArticleData reads in the background before it
     * renders on the UI thread.
     */
    public void reloadArticle(Context context, Post post, View error) {
        errorView = error;
        articlePost = post;
        this.context = context;
        new LoadArticleData().execute();
    }

    public void reloadPage(Context context, Page page, String url, View error) {
        // These fields are read by mPageReload on its own thread. context and errorView are shared
        // with reloadArticle.
        this.context = context;
        errorView = error;
        currPage = page;
        pageURL = url;
        // getPageContent runs on a thread of its own; the page or the error is shown on the UI
        // thread.
        new Thread(mPageReload).start();
    }

    private class ZalverelWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (childView != null) {
                // Reuses one Runnable, so several quick page finishes post the same show step more
                // than once, which only repeats the same visibility change.
                new Handler().postDelayed(mShowChildView, 250);
            }
            isPageLoading = false;
            // The script gives every target=_blank anchor the external prefix, unless its href
            // already starts with it. A later click on such an anchor therefore reaches
            // handleUrlLoad marked as external, and rerunning the script on each page finish adds
            // no second prefix.
            String javascript = "javascript: "
                    + "( function() { var elements = document.getElementsByTagName('a'); for(var i = 0; i < elements.length; i++) { "
                    + "\t\tvar elem = elements[i]; \t\tif(elem.target == '_blank' "
                    + "&& elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('"
                    + EXTERNAL_LINK_PREFIX
                    + "') != 0) { \t\t\telem.href = '"
                    + EXTERNAL_LINK_PREFIX
                    + "' + elem.href; \t\t} }"
                    + " })();";

            // A javascript: URL runs the script inside the loaded page instead of navigating away.
            view.loadUrl(javascript);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isPageLoading = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Until setup stores an activity, every link is left to the WebView.
            if(activity == null)
                return false;
            // A link to the page already shown is consumed, so it does not reload.
            if(url.equals(view.getUrl()))
                return true;
            return handleUrlLoad(url);
        }
    }

    /**
     * Builds the spinner dialog on first use and reuses it afterwards. The cancel listener is
     * attached again on each call and cancels whichever task currentTask holds. activity must be
     * set, since it owns the dialog.
     */
    public void setupLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // if task is running
                if (currentTask != null) {
                    currentTask.cancel(true); // cancel async task
                }
            }
        });
        mProgressDialog.show();
    }

    String checkContentTypeDownload(String originalUrl) {
        String url = originalUrl;
        String contentType = WordpressRequests.getContentType(url);
        if (contentType != null) {
            if (contentType.startsWith("application")) {
                if (contentType.startsWith("application/pdf")) {
                    // A PDF is shown in the WebView through an embedded online viewer, with the
                    // original URL appended.
                    url = "http://docs.google.com/gview?embedded=true&url=" + url;
                } else {
                    final String downloadURL = url;
                    // Posted to the UI thread because this method is called from
                    // ProcessUrl.doInBackground and CheckContentType.doInBackground.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                                    .setMessage(activity.getString(R.string.will_download).replace("__X__", Utils.getFileName(downloadURL)))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Yes hands the URL to ZalverelDownloadManager's
                                            // downloadImage, and no only closes the dialog.
                                            Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(downloadURL);
                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    });
                    // Null tells both callers to load nothing, because the prompt has already
                    // taken over.
                    return null;
                }
            }
        }
        return url;
    }

    /**
     * Resolves a site link with no id while a spinner is shown, then either loads the link or
     * sends the resolved URL back through the client.
     */
    class ProcessUrl extends AsyncTask<String, String, String> {

        String mUrlStart;
        /**
         * Before starting background thread Show Progress Bar Dialog
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setupLoading();
            currentTask = this;
        }

        /**
         * Resolving the url in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            String newUrl;
            try {
                String url = f_url[0];
                // Kept so that onPostExecute can tell a resolved URL from the original one.
                mUrlStart = url;
                newUrl = checkContentTypeDownload(url);
                // Only a link whose type check left it unchanged is looked up as a permalink. A
                // viewer URL or null skips the lookup.
                if (newUrl != null && newUrl.equals(url)) {
                    WordpressRequests.permalinkResponse response = WordpressRequests.getPostFromUrl(getContext(), url);
                    if(response != null) {
                        String rootUrl = SettingsUtils.getRootUrl().replace("http://", "").replace("www.", "");
                        // A response of type "page" with ID 42 gives rootUrl + "/?page_id=42",
                        // which handleUrlLoad then opens in PageActivity. Any other type with ID
                        // 17 gives "/?p=17", which opens in SingleArticleActivity.
                        if(response.type.equals("page"))
                            newUrl = rootUrl + "/?page_id=" + response.ID;
                        else
                            newUrl = rootUrl + "/?p=" + response.ID;
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // On any failure the original URL is returned, and onPostExecute then loads it in
                // place.
                newUrl = f_url[0];
            }
            return newUrl;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task Dismiss the progress bar dialog
         **/
        @Override
        protected void onPostExecute(String newUrl) {
            if (mProgressDialog != null) {
                // The dialog is hidden rather than dismissed, so setupLoading can show it again.
                mProgressDialog.hide();
                currentTask = null;
            }

            if (newUrl != null) {
                // An unchanged URL is loaded directly, because sending it back through
                // handleUrlLoad would start ProcessUrl again on the same link. A null URL means a
                // download prompt was shown, so nothing is loaded.
                if(newUrl.equals(mUrlStart))
                    loadUrl(newUrl);
                else
                    mClient.shouldOverrideUrlLoading(MLWebView.this, newUrl);
            }
        }
    }

    /**
     * Asks for a link's content type in the background, then hands the link back to handleUrlLoad
     * with the answer, and loads it here where handleUrlLoad leaves it to the WebView.
     */
    class CheckContentType extends AsyncTask<String, String, String> {

        /**
         * Keeps the external prefix, so the later handleUrlLoad call treats the link the same way
         * as the first one did.
         */
        String mUrl;

        @Override
        protected String doInBackground(String... f_url) {
            mUrl = f_url[0];
            return checkContentTypeDownload(mUrl.startsWith(EXTERNAL_LINK_PREFIX) ? mUrl.substring(EXTERNAL_LINK_PREFIX.length()) : mUrl);
        }

        @Override
        protected void onPostExecute(String newUrl) {
            // A null answer means a download prompt was shown instead.
            if (newUrl != null) {
                // checkedUrl is set only around this call. The nested handleUrlLoad uses the
                // answer instead of starting another check, and clearing it afterwards makes the
                // next link get checked afresh.
                checkedUrl = newUrl;
                boolean handled = handleUrlLoad(mUrl);
                checkedUrl = null;
                // An unhandled link is loaded using the checked URL, which is the viewer URL in
                // the case of a PDF.
                if (!handled)
                    loadUrl(newUrl);
            }
        }
    }

    /**
     * Saves the file under the external storage's Download folder, named by Utils.getFileName. It
     * returns the URL on success and null on any exception, and onPostExecute turns each result
     * into a toast.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // The connection is used only for the content length, and openStream below opens
                // its own connection for the data.
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Download/" + Utils.getFileName(f_url[0]));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                return null;
            } finally {
                // closing streams
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
            }
            return f_url[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task report the download result
         **/
        @Override
        protected void onPostExecute(String file_url) {
            if (file_url != null) {
                String str = activity.getString(R.string.downloaded);
                Toast.makeText(activity, str.replace("__X__", Utils.getFileName(file_url)), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.not_downloaded, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the post's HTML off the UI thread and renders it the same way mPageReload does,
     * showing errorView when nothing comes back.
     */
    private class LoadArticleData extends AsyncTask<Void, Void, Void> {
        String data = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            data = CommonFunctions.getPostContent(context, articlePost);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (data == null) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
            }
        }
    }
}
