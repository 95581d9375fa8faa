/*
 * Checks WebActivity's WebView wiring: loading the url extra, progress and title handling, link
 * handling, sharing and downloads. Robolectric's WebView loads no page, so the test fetches the
 * page from TestServer itself and calls the WebViewClient and WebChromeClient callbacks in the
 * order a browser engine would. It then checks the progress bar, the screen title, that links stay
 * inside the WebView, the share toast, and that a download is handed to an outside browsable app.
 */
package com.evvoria.ilocallife.ui.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pageLoadsWithTitleAndProgressSharesAndDownloadsOutside() throws Exception {
        // start() returns the server, whose port builds both the site root and the page URL.
        String site = "http://localhost:" + TestServer.start().port(), url = site + "/page/news/1";
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(web);
        // The activity loaded exactly the url extra it was given.
        assertEquals(url, engine.getLastLoadedUrl());
        // Robolectric's WebView loads nothing: fetch the page and report its load as a browser engine would
        String html = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        ProgressBar bar = screen.findViewById(R.id.pgbLoading);
        engine.getWebViewClient().onPageStarted(web, url, null);
        engine.getWebChromeClient().onProgressChanged(web, 60);
        // Once a page has started, progress 60 shows the bar at 60.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60, bar.getProgress());
        // (?s) lets . match newlines, so the whole page is replaced by the text between the title
        // tags.
        engine.getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        engine.getWebViewClient().onPageFinished(web, url);
        assertEquals("城市绿道新增三段步行路线", screen.getTitle().toString());
        // After the page finishes, the bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // false means the WebView loads the link itself instead of handing it elsewhere.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(web, site + "/page/news/2"));

        shadowOf(screen).clickMenuItem(R.id.action_share_web);
        // Runs the posted work so the share toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享：" + url, ShadowToast.getTextOfLatestToast());
        // A download hands the URL to an outside app through a browsable ACTION_VIEW intent.
        engine.getDownloadListener().onDownloadStart(site + "/a.png", "", "", "image/png", 1);
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(site + "/a.png", outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
