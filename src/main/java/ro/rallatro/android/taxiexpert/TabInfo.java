/*
 * Immutable description of one pager tab. TabPagerAdapter instantiates fragmentClass with
 * arguments for the page, shows title as its page title, and uses subtitle for the action bar when
 * the tab is selected.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Bundle;

final class TabInfo {
    final Class fragmentClass;
    final String title;
    final Bundle arguments;
    private final String subtitle;
    private final int pageIndex;
    private final String tag;

    TabInfo(String text, Class object, String tag, String subText, int index, Bundle bundle) {
        title = text;
        fragmentClass = object;
        this.tag = tag;
        subtitle = subText;
        pageIndex = index;
        arguments = bundle;
    }

    public String getTag() {
        return tag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
