/*
 * Backs a ViewPager with one fragment per added tab. When a page is selected, it updates the
 * support action bar with a fixed title and a subtitle from the tab or the selected dispatcher. It
 * also sets fonts and a color on the toolbar's internal text views, found by reflection. The
 * constructor wires itself to the pager as adapter and page-change listener, and tabs are then
 * added through addTab. The context must be a MainActivity, because page selection calls its
 * hideKeyboard.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final Toolbar toolbar;
    private final ArrayList tabs = new ArrayList();

    public TabPagerAdapter(AppCompatActivity activity, ViewPager pager, Toolbar tbar) {
        super(activity.getSupportFragmentManager());
        context = activity;
        actionBar = activity.getSupportActionBar();
        viewPager = pager;
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
        toolbar = tbar;
    }

    private TextView findTitleView() {
        TextView titleTextView = null;
        try {
            if (toolbar != null) {
                // getDeclaredField only sees fields declared by the exact runtime class. A Toolbar
                // subclass, or a toolbar without this private field, therefore yields null, and
                // the styling is skipped.
                Field mTitleTextViewField = toolbar.getClass().getDeclaredField("mTitleTextView");
                mTitleTextViewField.setAccessible(true);
                titleTextView = (TextView) mTitleTextViewField.get(toolbar);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return titleTextView;
    }

    private TextView findSubtitleView() {
        TextView subtitleTextView = null;
        try {
            if (toolbar != null) {
                Field mSubtitleTextViewField = toolbar.getClass().getDeclaredField("mSubtitleTextView");
                mSubtitleTextViewField.setAccessible(true);
                subtitleTextView = (TextView) mSubtitleTextViewField.get(toolbar);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return subtitleTextView;
    }

    public String makeFragmentTag(int index) {
        // Same shape as the tag FragmentPagerAdapter gives the fragments it adds, which lets a
        // caller look up an existing page through the FragmentManager.
        return "android:switcher:" + viewPager.getId() + ":" + index;
    }

    /**
     * pageIndex is only stored; pager positions follow the order in which tabs are added.
     */
    public void addTab(String title, Class fragmentClass, String tag, String subtitle, int pageIndex, Bundle arguments) {
        TabInfo tabInfo = new TabInfo(title, fragmentClass, tag, subtitle, pageIndex, arguments);
        tabs.add(tabInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = (TabInfo) tabs.get(position);
        // A fresh fragment is created on each call. FragmentPagerAdapter calls this only when no
        // fragment with the page's tag exists yet.
        return Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.arguments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabInfo) tabs.get(position)).title;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ((MainActivity) context).hideKeyboard();
        TabInfo tabInfo = (TabInfo) tabs.get(position);
        Dispatcher dispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
        actionBar.setTitle("T A X I");
        // Example: with no tab subtitle and a selected dispatcher named "Taxi Star", the subtitle
        // becomes "Star". With a tab subtitle, or with no dispatcher, the tab's own subtitle is
        // set, which may be empty.
        if (TextUtils.isEmpty(tabInfo.getSubtitle()) && dispatcher != null) {
            String dispatcherName = dispatcher.name;
            dispatcherName = dispatcherName.replace("Taxi ", "").replace(" Taxi", "");
            actionBar.setSubtitle(dispatcherName);
        }
        else {
            actionBar.setSubtitle(tabInfo.getSubtitle());
        }

        // Styling is reapplied on every selection and is skipped for either view that reflection
        // cannot find.
        TextView txtTitle = findTitleView();
        if (txtTitle != null) {
            Typeface boldFont = FontHelper.loadFont(context, FontStyle.BOLD);
            txtTitle.setTypeface(boldFont);
        }

        TextView txtSmallTitle = findSubtitleView();
        if (txtSmallTitle != null) {
            txtSmallTitle.setTextColor(context.getResources().getColor(R.color.yellow_dark));
            Typeface normalFont = FontHelper.loadFont(context, FontStyle.NORMAL);
            txtSmallTitle.setTypeface(normalFont);
        }

        // Resets the shared badge count held by MainActivity on every page change.
        MainActivity.lastBadgeCount = null;

        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
