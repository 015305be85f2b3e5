package com.solrevel.timroted;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import com.solrevel.timroted.ui.intro.IntroActivity;
import com.solrevel.timroted.web.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host: opens the launcher activity as a user does, prints
 * what it shows, then opens the activity it starts from that very intent. It prints, it asserts
 * nothing. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.dsjfhbsagfhadsf);
        PagerAdapter adapter = pager.getAdapter();
        System.out.println("IntroActivity: " + adapter.getCount() + " pages, action bar showing: "
                + intro.getSupportActionBar().isShowing());
        for (int i = 0; i < adapter.getCount(); i++) {
            View page = (View) adapter.instantiateItem(pager, i);
            ImageView image = page.findViewById(R.id.imageview);
            int drawable = shadowOf(image.getDrawable()).getCreatedFromResId();
            System.out.println("  page " + i + " shows drawable " + intro.getResources().getResourceEntryName(drawable));
        }
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("starts " + next.getComponent().getClassName() + " with flags 0x"
                + Integer.toHexString(next.getFlags()));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        System.out.println("WebViewActivity loads " + shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_view)).getLastLoadedUrl());
    }
}
