/*
 * Shows a web page in a WebView under a title bar and offers a share dialog for it. initView reads
 * the WEB_URL extra on a background thread and posts it to mHandle. On the main thread, mHandle
 * installs a WebViewClient that shows a loading dialog while a page loads, then loads the URL with
 * the member's auth value appended as a query parameter. The title bar's left button goes back and
 * its right button opens the share dialog. That dialog calls back into the share methods here, and
 * each one reads TITLE_CONTENT and WEB_URL from the launching intent.
 */
package com.vellero.bb.ui.activity.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.dialog.ArticleShareDialog;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.QQShareUtil;
import com.vellero.bb.wxapi.WXUtil;

public class AritcleWebClient extends BaseActivity implements ArticleShareDialog.ArticleDialogMenuDelegate {
    /**
     * Intent extra keys: WEB_URL holds the page address that is both loaded and shared, and
     * TITLE_CONTENT holds the text used as a share title or description.
     */
    public static final String WEB_URL = "WEB_URL";
    public static final String TITLE_CONTENT = "TITLE_CONTENT";
    public static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";

    private WebView mArticleWeb;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch the WebView; msg.obj must be the URL string.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            // The client is set before loadUrl, so the callbacks for the first page already drive
            // the loading dialog.
            mArticleWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoadingDialog(R.string.loading_data_tip);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dismissLoadingDialog();
                }

                // A load error also dismisses the dialog, so a failed page does not leave it on
                // screen.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    dismissLoadingDialog();
                }

            });
            // The URL must already carry a query string, because auth is joined with '&'; for
            // example a?id=3 becomes a?id=3&auth= followed by the stored member's auth.
            mArticleWeb.loadUrl(url + "&" + "auth=" + AuthUtil.getMember().auth/* url传递给web */);

        }
    };

    private ArticleShareDialog mArticleShareDialog;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_article_web);
        mArticleWeb = getViewById(R.id.article_web);
        mTitlebar = getViewById(R.id.article_titlebar);
        mTitlebar.setTitleText(getString(R.string.app_name));
        mArticleWeb.getSettings().setJavaScriptEnabled(true);

        // Hand the URL over to the UI thread, where the page is loaded
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Message msg = new Message();
                msg.obj = getIntent().getStringExtra(WEB_URL);
                mHandle.sendMessage(msg);
            }
        }).start();

    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {

            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {
                showShareDialog();
            }

        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        super.processLogic(savedInstanceState);
    }

    /**
     * The dialog is built once and reused; later calls only reapply the window animation and show
     * it again.
     */
    private void showShareDialog() {
        if (mArticleShareDialog == null) {
            mArticleShareDialog = new ArticleShareDialog(this);
            mArticleShareDialog.setDelegate(this);
        }
        mArticleShareDialog.getWindow().setWindowAnimations(R.style.DialogStyle);
        mArticleShareDialog.show();
    }

    /**
     * Back first walks the WebView's own history, consuming the key; only when no page is left
     * does it fall through to the activity's back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mArticleWeb.canGoBack()) {
                mArticleWeb.goBack();
                return true;
            } else {
                super.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    };

    /**
     * Sends to the WXHY target with the fixed share_title string as the title and TITLE_CONTENT as
     * the description.
     */
    @Override
    public void shareWxhy() {
        WXUtil.shareUrl(this, getString(R.string.share_title), getIntent().getStringExtra(TITLE_CONTENT), getIntent().getStringExtra(WEB_URL),
                WXUtil.WXShareTarget.WXHY);
    }

    /**
     * For PYQ, TITLE_CONTENT is the title itself and no description is passed.
     */
    @Override
    public void sharePyq() {
        WXUtil.shareUrl(this, getIntent().getStringExtra(TITLE_CONTENT), null, getIntent().getStringExtra(WEB_URL), WXUtil.WXShareTarget.PYQ);
    }

    /**
     * Same title, description and link arrangement as shareWxhy, sent through QQShareUtil instead.
     */
    @Override
    public void shareQqhy() {
        QQShareUtil.shareQqhy(this, getString(R.string.share_title), getIntent().getStringExtra(TITLE_CONTENT), getIntent().getStringExtra(WEB_URL));
    };

    @Override
    public void shareSms() {
        // "smsto:" with no number opens a composer where the user picks the recipient.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", getShareSmsContent());
        forward(sendIntent);
    }

    /**
     * Title and URL are joined with no separator, and a missing extra becomes the text "null"; for
     * example title "Tips" and URL "u" give "Tipsu".
     */
    private String getShareSmsContent() {
        return getIntent().getStringExtra(TITLE_CONTENT) + getIntent().getStringExtra(WEB_URL);
    }
}
