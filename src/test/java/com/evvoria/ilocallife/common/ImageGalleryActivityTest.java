/*
 * Opens the image gallery from another activity at index 1 of three images, then checks that the
 * pager page and the counter text agree. This is checked at launch, after moving the pager with
 * setCurrentItem, and after the activity is recreated. The counter is one-based over the list
 * size, so page 1 reads 2/3.
 */
package com.evvoria.ilocallife.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Test
    public void opensAtTheGivenImageAndKeepsItsPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageGalleryActivity.navTo(from, 1, Arrays.asList(Uri.parse("file:///a.png"), Uri.parse("file:///b.png"), Uri.parse("file:///c.png")));
        // navTo only starts an intent from the given activity; the gallery is then built from that
        // started intent.
        ActivityController<ImageGalleryActivity> controller =
                Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup();

        assertPage(controller.get(), 1, "2/3");
        ((ViewPager) controller.get().findViewById(R.id.vpg_gallery)).setCurrentItem(2);
        assertPage(controller.get(), 2, "3/3");
        // After recreation the gallery must stay on page 2 rather than return to index 1, the one
        // passed at launch.
        controller.recreate();
        assertPage(controller.get(), 2, "3/3");
    }

    private static void assertPage(Activity gallery, int page, String counter) {
        assertEquals(page, ((ViewPager) gallery.findViewById(R.id.vpg_gallery)).getCurrentItem());
        assertEquals(counter, ((TextView) gallery.findViewById(R.id.tv_position)).getText().toString());
    }
}
