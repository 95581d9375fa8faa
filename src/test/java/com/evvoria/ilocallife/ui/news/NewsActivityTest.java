/*
 * Checks that the news list binds its rows from the stub server's news data in three layouts: one
 * image, three images and text only. It also checks that tapping a row opens that row's page in
 * WebActivity. The h1000dp qualifier gives the screen enough height to lay out the first three
 * rows at once, so children 0 to 2 match adapter positions 0 to 2.
 */
package com.evvoria.ilocallife.ui.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOfThreeKindsOpenTheirPages() {
        int port = TestServer.start().port();
        NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, new Intent(App.getContext(), NewsActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcvNews);
        // A holder at position 2 means the third row has been laid out.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View oneImage = list.getChildAt(0), threeImages = list.getChildAt(1), textOnly = list.getChildAt(2);
        assertNotNull(oneImage.findViewById(R.id.image));
        assertEquals("城市绿道新增三段步行路线", text(oneImage, R.id.title));
        assertEquals("本地生活报 12评论", text(oneImage, R.id.mediaName) + " " + text(oneImage, R.id.commentCount));
        // The publish time shows a date only: a four-digit year, then month and day.
        assertTrue(text(oneImage, R.id.publishTime).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertNotNull(threeImages.findViewById(R.id.image3));
        assertNull(textOnly.findViewById(R.id.image));
        assertEquals("图书馆延长晚间开放时间至二十二点。", text(textOnly, R.id.title));

        threeImages.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL uses the stub server's port, and the second row's path ends in 2.
        assertEquals("http://localhost:" + port + "/page/news/2", page.getStringExtra("url"));
    }
}
