/*
 * Shows four drawable pages in a swipeable ViewPager and then launches WebViewActivity. initialize
 * finds the pager, installs IntroPagerAdapter with the image list, applies a page transformer and
 * starts the web activity, in that order. The adapter inflates one page per position and returns
 * that page view itself as the key, so isViewFromObject and destroyItem treat the key as a View.
 */
package com.solrevel.timroted.ui.intro

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solrevel.timroted.R
import com.solrevel.timroted.ioushadfsdf.BaseActivity
import com.solrevel.timroted.web.WebViewActivity

class IntroActivity : BaseActivity() {

    /**
     * Returns a layout resource id, not a page count.
     */
    override fun getCount(): Int = R.layout.hsjdfsa

    private fun launchIntent(intent: Intent) {
        addClearTopFlag(intent)
        startActivity(intent)
    }

    private fun addClearTopFlag(intent: Intent) {
        // Assignment replaces any flags already on the intent, so only FLAG_ACTIVITY_CLEAR_TOP is
        // left; an existing WebViewActivity in the task is then reused and activities above it are
        // finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    private fun webViewActivityIntent(): Intent {
        return Intent(this, WebViewActivity::class.java)
    }

    private fun startWebViewActivity() {
        launchIntent(webViewActivityIntent())
    }

    private fun findPager(): ViewPager = findViewById(R.id.dsjfhbsagfhadsf)

    private fun setPageTransformer(pager: ViewPager) {
        // Passing true draws pages from last to first while the transformer animates them.
        pager.setPageTransformer(true, com.a.a.a.b_2())
    }

    private fun setUpPager(pager: ViewPager) {
        setPageTransformer(pager)
        // Runs straight after the adapter is set, so the web activity starts during initialize
        // without waiting for the user to swipe.
        startWebViewActivity()
    }

    private fun setPagerAdapter(pager: ViewPager, images: List<Int>) {
        pager.adapter = IntroPagerAdapter(images)
    }

    private fun getImageResources(): List<Int> {
        // List order is page order: position 0 shows _1, position 3 shows _4, and getCount reports
        // 4.
        return listOf(firstPageImage(),
                secondPageImage(),
                R.drawable._3,
                R.drawable._4)
    }

    private fun secondPageImage(): Int {
        return R.drawable._2
    }

    private fun firstPageImage(): Int {
        return R.drawable._1
    }

    private fun bindPages(pager: ViewPager, images: List<Int>) {
        setPagerAdapter(pager, images)
        setUpPager(pager)
    }

    private fun loadPages(pager: ViewPager) {
        bindPages(pager, getImageResources())
    }

    override fun initialize(savedInstanceState: Bundle?) {
        loadPages(findPager())
    }

    inner class IntroPagerAdapter(private val items: List<Int>) : PagerAdapter() {

        override fun getCount() = items.size

        override fun getPageTitle(position: Int): CharSequence {
            return getTitleText()
        }

        private fun getTitleText(): String = "TEST"

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Holds because instantiateItem returns the inflated page view as its key.
            return view === obj
        }

        private fun inflatePage(group: ViewGroup): ViewGroup {
            val inflater = LayoutInflater.from(this@IntroActivity)
            // attachToRoot false takes layout params from the pager without attaching, so
            // addPageView adds the page exactly once.
            return inflater.inflate(
                    R.layout.sdfjhbsdfsdaf_sdjfhsabdfsadfsadf,
                    group,
                    false) as ViewGroup
        }

        private fun findImageView(group: ViewGroup): ImageView =
            group.findViewById(R.id.imageview)

        private fun setImage(view: ImageView, i: Int) {
            // i is the pager position, from 0 to items.size minus 1.
            view.setImageResource(items[i])
        }

        private fun addPageView(group: ViewGroup, child: ViewGroup) {
            group.addView(child)
        }

        private fun bindPage(imageView: ImageView, i: Int, group: ViewGroup, child: ViewGroup) {
            setImage(imageView, i)
            addPageView(group, child)
        }

        private fun instantiatePage(group: ViewGroup, i: Int): ViewGroup {
            val child = inflatePage(group)
            bindPage(findImageView(child), i, group, child)
            return child
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            return instantiatePage(collection, position)
        }

        private fun removePageView(collection: ViewGroup, view: Any) {
            // The cast succeeds because every key comes from instantiateItem as a View.
            collection.removeView(view as View)
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            removePageView(collection, view)
        }
    }
}
