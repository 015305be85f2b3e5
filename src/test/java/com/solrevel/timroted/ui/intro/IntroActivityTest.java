/*
 * Checks that IntroActivity opens full screen with no action bar, shows four image pages in order,
 * starts WebViewActivity with FLAG_ACTIVITY_CLEAR_TOP as its only flag, and finishes when the home
 * item is chosen.
 */
package com.solrevel.timroted.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.solrevel.timroted.R;
import com.solrevel.timroted.web.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsFourPagesFullscreenAndStartsTheWebPage() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        // The window carries other flags as well, so FLAG_FULLSCREEN is tested with a bit mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ViewPager pager = activity.findViewById(R.id.dsjfhbsagfhadsf);
        PagerAdapter adapter = pager.getAdapter();
        int[] images = {R.drawable._1, R.drawable._2, R.drawable._3, R.drawable._4};
        assertEquals(images.length, adapter.getCount());
        for (int i = 0; i < images.length; i++) {
            // instantiateItem builds page i as the pager itself would, so its ImageView can be
            // read without scrolling.
            View page = (View) adapter.instantiateItem(pager, i);
            ImageView image = page.findViewById(R.id.imageview);
            // getCreatedFromResId gives the resource the drawable was loaded from, so the pages
            // must show _1 to _4 in that order.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Comparing the whole flags value means no other flag may be set beside
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void homeItemActsAsBack() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // True means the activity handled android.R.id.home itself; isFinishing then shows that it
        // closed.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
