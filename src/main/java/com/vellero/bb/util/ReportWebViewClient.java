/*
 * An activity that opens the configured complaint URL in a WebView by POSTing the auth value from
 * AuthUtil.getMember() and the id and type from its intent as a form body. initView sets up the
 * views and starts a thread that only hands the URL to a main-thread Handler. The Handler installs
 * a loading-aware WebViewClient and issues the POST. The back key steps back through WebView
 * history before leaving.
 */
package com.vellero.bb.util;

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

public class ReportWebViewClient extends BaseActivity {

    public static final String ID = "ID";
    public static final String TYPE = "TYPE";

    /**
     * This value is read from the system property bb.complain.url and falls back to the built-in
     * default when the property is unset.
     */
    String URL = System.getProperty("bb.complain.url", "https://socket.qaservice.example/1.02/api/support/complain");

    WebView mReport;

    /**
     * The Handler is built with the no-argument constructor while the activity is constructed, so
     * it binds to the main looper and handleMessage runs where WebView calls are allowed.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            // Each value is percent-encoded and joined, so auth "a b", id "7" and type "2" give
            // "&auth=a%20b&id=7&type=2".
            final String postData = "&auth="+ Uri.encode(AuthUtil.getMember().auth)
                    +"&id="+Uri.encode(getIntent().getStringExtra(ID))
                    +"&type="+Uri.encode(getIntent().getStringExtra(TYPE));
            // The loading dialog shows at every page start, including redirects and link taps, and
            // is dismissed on finish or on error.
            mReport.setWebViewClient(new WebViewClient() {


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

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    dismissLoadingDialog();
                }
            });
            // The encoded body is ASCII, so getBytes with the default charset keeps it unchanged.
            mReport.postUrl(url,postData.getBytes());


        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        mReport = (WebView) getViewById(R.id.wv_report);
        mTitlebar = (BGATitlebar) getViewById(R.id.report_titlebar);
        mTitlebar.setTitleText(getString(R.string.app_name));

        //支持javascript
        mReport.getSettings().setJavaScriptEnabled(true);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = URL;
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
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        super.processLogic(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The WebView consumes back presses while it has history. Only once the first page is
            // reached does back leave the activity.
            if (mReport.canGoBack()) {
                mReport.goBack();// 返回上一页面
                return true;
            } else {
                super.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }



}
