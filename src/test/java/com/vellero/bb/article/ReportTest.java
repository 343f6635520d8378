/*
 * Checks the complaint screen. It must post a form with auth, id and type to a url taken from a
 * system property. It shows a loading dialog while the page loads and dismisses it on finish or
 * error. PostingWebView records the post because nothing is loaded. The test sends the recorded
 * body to the server itself, to see how the server answers it.
 */
package com.vellero.bb.article;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.util.ReportWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The complaint page. Robolectric's WebView keeps no record of postUrl, so a shadow here keeps
 * what the app posts; the replacement's answer to the same POST is read directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportTest.PostingWebView.class)
public class ReportTest {

    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String mPostedUrl;
        byte[] mPostedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            mPostedUrl = url;
            mPostedData = postData;
        }
    }

    /** The complaint screen as started with these extras, once it has posted its form. */
    private static WebView open(String id, String type) throws Exception {
        // The screen is built through its full lifecycle, and the helper waits until a post is
        // recorded so that callers can read it at once.
        Intent intent = new Intent().putExtra(ReportWebViewClient.ID, id).putExtra(ReportWebViewClient.TYPE, type);
        ReportWebViewClient report = Robolectric.buildActivity(ReportWebViewClient.class, intent).setup().get();
        WebView web = (WebView) report.findViewById(R.id.wv_report);
        waitFor(() -> posted(web).mPostedUrl != null);
        return web;
    }

    private static PostingWebView posted(WebView web) {
        // Returns the shadow installed by @Config, typed as PostingWebView so that its fields can
        // be read.
        return Shadow.extract(web);
    }

    @Test
    public void complaintPostsAuthIdAndTypeWhileLoading() throws Exception {
        Member me = signIn(LI_SI);
        String qid = String.valueOf(ask(me.auth, "举报页面测试用的问题？", "", "3"));
        WebView web = open(qid, "question");
        PostingWebView posted = posted(web);
        // The screen must post to this url unchanged.
        String url = System.getProperty("bb.complain.url");
        assertEquals(url, posted.mPostedUrl);
        // The body starts with an ampersand and lists auth, id and type in that order, as in
        // "&auth=" followed by the token, then "&id=" and the question id, then "&type=question".
        assertEquals("&auth=" + me.auth + "&id=" + qid + "&type=question", new String(posted.mPostedData));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page callbacks are called by hand because the shadow loads nothing; a start must
        // show the dialog and a finish must dismiss it.
        client.onPageStarted(web, url, null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(web.getContext().getString(R.string.loading_data_tip), shadowOf(loading).getMessage());
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());

        // Posting the same body should return the server's acceptance page, naming the question
        // the complaint is about.
        String page = fetch(url, posted.mPostedData);
        assertTrue(page, page.contains("举报已收到") && page.contains("举报页面测试用的问题？"));
    }

    @Test
    public void aFailedPageEndsTheLoadingAndAReplacedLoginIsRefused() throws Exception {
        signIn(LI_SI);
        WebView web = open("3", "answer");
        PostingWebView posted = posted(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, posted.mPostedUrl, null);
        // An error after the start must also dismiss the dialog; the latest dialog is the one that
        // this start showed.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", posted.mPostedUrl);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The body is still accepted while its auth is current.
        assertTrue(fetch(posted.mPostedUrl, posted.mPostedData).contains("举报已收到"));
        // signing in again replaces the auth the page was opened with
        signIn(LI_SI);
        assertTrue(fetch(posted.mPostedUrl, posted.mPostedData).contains("举报失败"));
    }
}
