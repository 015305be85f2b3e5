/*
 * Abstract base screen that drops the title bar, goes fullscreen and hides the support action bar.
 * It then inflates the layout whose resource ID the subclass returns from getCount, and finally
 * passes the saved state to the subclass's initialize.
 */
package com.solrevel.timroted.ioushadfsdf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.solrevel.timroted.model.counting.Countable;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivity extends AppCompatActivity implements Countable {

    private void runInit(Bundle savedInstanceState) {
        initialize(savedInstanceState);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Log.d("BaseActivity","onActivityReenter");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d("BaseActivity","onAttachFragment");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("BaseActivity","onAttachedToWindow");
    }


    private void requestNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void enableFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setupToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        // Throws a NullPointerException when the theme supplies no support action bar, instead of
        // skipping the hide.
        if (actionBar == null) {Intrinsics.throwNpe();}
        actionBar.hide();
    }

    private void inflateLayout() {
        // The Countable value is used as a layout resource ID, so getCount must return a valid
        // layout.
        setContentView(getCount());
    }

    protected abstract void initialize(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and before
        // setContentView, because a window feature requested after content has been added throws.
        requestNoTitle();
        enableFullscreen();
        super.onCreate(savedInstanceState);
        setupToolbar();
        inflateLayout();
        // Runs last so subclasses can look up views in the layout that has already been inflated.
        runInit(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    /* Handle toolbar item clicks here. */
        Intrinsics.checkParameterIsNotNull(item, "item");
        final int id = item.getItemId();
        // The Up (home) arrow is consumed by behaving like Back, while every other item goes to
        // the superclass.
        if (id == android.R.id.home) {onBackPressed(); return true;}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
