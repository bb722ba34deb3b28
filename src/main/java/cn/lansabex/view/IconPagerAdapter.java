package cn.lansabex.view;

/**
 * For a pager adapter that also supplies an icon resource for each page. getCount gives the same
 * page count as the pager's adapter.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
