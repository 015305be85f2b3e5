/*
 * Stand-in for a library's ViewPager page transformer under its renamed name "com.a.a.a.b_2",
 * which no package serves: a plain fade, the page in view opaque and the others fading out.
 */
package com.a.a.a;

import android.support.v4.view.ViewPager;
import android.view.View;

public class b_2 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
