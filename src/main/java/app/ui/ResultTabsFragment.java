/*
 * Hosts four ResultContentFragment pages in a ViewPager under a SlidingTabLayout; the last tab is
 * built with the activity's queryYear. onCreate reads the host ResultActivity and fills the
 * TabInfo list, and onViewCreated wires up the adapter, the tab strip and a page listener. When a
 * page is selected, the activity applies its quick-select for that position, and then its
 * queryYear is pushed to that page. updateQueryYear pushes a given year to every page the adapter
 * currently holds. The host must be a ResultActivity, since both lifecycle callbacks cast
 * getActivity() to it.
 */
package app.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvitia.resolution.R;
import com.velvitia.resolution.ResultActivity;
import com.velvitia.resolution.ResultContentFragment;
import com.velvitia.resolution.google.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ResultTabsFragment extends Fragment {

    /**
     * The position in this list is the page position used by the adapter and the colorizer.
     */
    private List<TabInfo> tabs;

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    public ResultTabsFragment() {
        super();
        this.tabs = new ArrayList<>();
    }

    /**
     * Pages the adapter does not currently hold are skipped, and this call does not reach them
     * later. This needs onViewCreated to have run first, since viewPager is read directly.
     */
    public void updateQueryYear(int queryYear) {
        TabsAdapter adapter = (TabsAdapter) viewPager.getAdapter();
        final int count = adapter.getCount();
        ResultContentFragment f;
        for (int ix = 0; ix < count; ix++) {
            // Every page is created by TabInfo.createFragment as a ResultContentFragment, so the
            // cast holds.
            f = (ResultContentFragment) adapter.getRegisteredFragment(ix);
            if (f == null) continue;
            f.changeQueryYear(queryYear);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 어답터 설정.
        viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));

        // 탭 설정.
        slidingTabLayout = view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.my_sliding_tab_one_view, R.id.tvLabel);
        slidingTabLayout.setViewPager(viewPager);
        // The indicator is white for every tab, since 0xFFFFFFFF is passed as the indicator
        // colour, and the divider uses the tab colour.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return tabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return tabs.get(position).getDividerColor();
            }
        });

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Empty. Only onPageSelected reacts, by syncing the page at position with the activity.
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                ResultActivity activity = (ResultActivity) getActivity();
                // applyQuickSelect runs first, so queryYear is read after it, when the year is
                // pushed to the fragment.
                activity.applyQuickSelect(position);
                ResultContentFragment fragment = (ResultContentFragment)
                        ((TabsAdapter) viewPager.getAdapter()).getRegisteredFragment(position);
                fragment.changeQueryYear(activity.queryYear);

                AppUtil.logKeyValue("ResultSlidingTabs",
                        String.format("Visible Frag : %d QueryYear : %d", position, activity.queryYear));

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // queryYear is read once here. The selected-year tab keeps the value current at this
        // point until changeQueryYear is called on its fragment.
        ResultActivity activity = (ResultActivity) getActivity();
        AppUtil.logKeyValue("ResultSlidingTabs", "activity.queryYear : " + Integer.toString(activity.queryYear));

        tabs.add(new TabInfo(getString(R.string.tabThisYear),
                getResources().getColor(R.color.result_tab_this_year), 0xFFFFFFFF, 0, -1));
        tabs.add(new TabInfo(getString(R.string.tabLastYear),
                getResources().getColor(R.color.result_tab_last_year), 0xFFFFFFFF, 1, -1));
        tabs.add(new TabInfo(getString(R.string.tabEntireYear),
                getResources().getColor(R.color.result_tab_entire_year), 0xFFFFFFFF, 2, -1));
        // Only this tab carries a year; the other three pass -1. The value is copied when the list
        // is built, so a page rebuilt later through getItem starts with this year, not the
        // activity's current one.
        tabs.add(new TabInfo(getString(R.string.tabSelectedYear),
                getResources().getColor(R.color.result_tab_selected_year), 0xFFFFFFFF, 3, activity.queryYear));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_sliding_tabs, container, false);
    }

    /**
     * Describes one page: its title, its colours, and the position, queryYear and tab colour
     * passed to ResultContentFragment.newInstance.
     */
    static class TabInfo {
        private final CharSequence title;
        private final int indicatorColor;
        private final int tabColor;
        int position = 0;
        int queryYear = -1;

        /**
         * Constructs a TabInfo class.
         *
         * @param title          UI-visible tab title.
         * @param tabColor       Tab color (and divider color).
         * @param indicatorColor Tab indicator color.
         * @param position       tab position.
         * @param queryYear      queryYear.
         */
        TabInfo(CharSequence title, int tabColor, int indicatorColor, int position, int queryYear) {
            this.title = title;
            this.tabColor = tabColor;
            this.indicatorColor = indicatorColor;
            this.position = position;
            this.queryYear = queryYear;
        }

        /**
         * Called through the adapter's getItem only when the fragment manager has no fragment for
         * this page yet.
         */
        Fragment createFragment() {
            return ResultContentFragment.newInstance(position, queryYear, tabColor);
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

        int getDividerColor() {
            return tabColor;
        }

        CharSequence getTitle() {
            return title;
        }


    }

    /**
     * Keeps a registry of live pages keyed by position. It is filled in instantiateItem and
     * cleared in destroyItem(). Missing positions return null.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry as the pager releases the page makes updateQueryYear skip it and
            // makes getRegisteredFragment return null for that position.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The count follows the tab list, so it is zero until onCreate has filled it.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either reattaches the existing fragment or builds one through getItem. The
            // result replaces any earlier entry at this position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment();
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

    }

}
