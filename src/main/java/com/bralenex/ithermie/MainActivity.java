/*
 * Hosts the app's tabbed UI. It loads preferences, opens the record database and shows a splash
 * screen, then builds a ViewPager with a tab indicator, after the splash delay or at once when
 * recreated. The page fragments must each implement Frag: the activity finds the current one by
 * its switcher tag and forwards page selection, activity results and back-key presses to it. The
 * database and preferences live as long as the activity and reach fragments through getDatabase
 * and getPreference. Preferences are committed on pause and on destroy.
 */
package com.bralenex.ithermie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.ui.AppTabAdapter;
import com.bralenex.ithermie.ui.AppTabIndicator;
import com.bralenex.ithermie.ui.iface.Frag;

public class MainActivity extends FragmentActivity {
    /**
     * Request codes for photo capture, library pick and crop. Results with any code are passed to
     * the current page's fragment by onActivityResult.
     */
    public final static int REQUEST_TAKE_PHOTO_CAMERA = 1;
    public final static int REQUEST_TAKE_PHOTO_LIBRARY = 2;
    public final static int REQUEST_CROP_PHOTO = 3;

    private RecordDB mDatabase;
    private AppPreference mPreference;

    private ViewPager mPager;
    private MainActivity mSelf;
    /**
     * Created while the activity is constructed on the main thread, so the delayed startup
     * runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds the main UI after the splash delay. Until this runs, mPager is null: the back key then
     * gets the default handling, and the result handler dereferences it.
     */
    private Runnable startup =  new Runnable(){
        @Override
        public void run() {
            setContentView(R.layout.activity_main);
            AppTabAdapter tabAdapter = new AppTabAdapter(getSupportFragmentManager(), mSelf);
            mPager = (ViewPager) findViewById(R.id.pager);
            // Keeps up to four pages on each side of the current one attached instead of
            // destroying them.
            mPager.setOffscreenPageLimit(4);
            mPager.setAdapter(tabAdapter);

            AppTabIndicator indicator = (AppTabIndicator) findViewById(R.id.indicator);
            indicator.setFragmentManager(getSupportFragmentManager());
            indicator.setViewPager(mPager);
            indicator.setOnPageChangeListener(onPageChanged);
        }
    };

    private ViewPager.SimpleOnPageChangeListener onPageChanged = new ViewPager.SimpleOnPageChangeListener(){
        public void onPageSelected(int page) {
            // The fragment is found by the tag built from the pager's id and the page position,
            // and every page fragment must implement Frag for this cast.
            Frag frag = (Frag)getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            frag.onPageSelected();
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageScrollStateChanged(int state) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(this.getString(R.string.app_name), this.getString(R.string.app_developer));

        mSelf = this;

        // Preferences and database are set up before super.onCreate, which is where saved
        // fragments are recreated, so they already exist by then.
        mPreference = new AppPreference(this);
        mPreference.load();

        mDatabase = new RecordDB(this);
        mDatabase.open();

        // 显示启动画面，延时加载主界面. A recreated activity builds the pager at once, so the
        // restored tabs put their views into it.
        if (savedInstanceState == null) {
            setContentView(R.layout.splash);
            mHandler.postDelayed(startup , AppConfig.SPLASH_TIME);
        }

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            startup.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that has not ended builds no UI on the destroyed activity.
        mHandler.removeCallbacks(startup);

        // The database closes here, and unsaved preference changes are written here and in onPause.
        mDatabase.close();
        mDatabase = null;

        mPreference.commit();
        mPreference = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mPreference.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Frag frag = (Frag)getSupportFragmentManager()
                .findFragmentByTag("android:switcher:"+R.id.pager+":"+mPager.getCurrentItem());
        frag.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    public RecordDB getDatabase(){
        return mDatabase;
    }

    public AppPreference getPreference(){
        return mPreference;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK && mPager != null){
            Frag frag = (Frag)getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:"+R.id.pager+":"+mPager.getCurrentItem());
            // A fragment that handles the back key itself returns true, and the key is consumed.
            // Otherwise the default handling runs, such as finishing the activity.
            if(frag.onBackButton())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
