/*
 * Hosts six AllListFragment pages in a ViewPager under a SlidingTabLayout, one page per list
 * filter. onCreate builds the TabInfo list, which drives page count, titles, tab colours and the
 * fragment each page creates. onViewCreated then attaches the pager adapter and wires the tab
 * strip to it. The adapter records each live page fragment by position, and refreshAllLists uses
 * that record to ask every page currently held to reload.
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

import com.velvitia.resolution.AllListFragment;
import com.velvitia.resolution.R;
import com.velvitia.resolution.google.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AllListsTabsFragment extends Fragment {

    /**
     * The index in this list is the page position used by the adapter and the colorizer.
     */
    private List<TabInfo> tabs;

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    public AllListsTabsFragment() {
        super();
        this.tabs = new ArrayList<>();
    }

    /**
     * Only pages the adapter currently holds are refreshed; positions whose page was released
     * return null and are skipped. This needs onViewCreated to have run first, since viewPager is
     * read directly.
     */
    public void refreshAllLists() {
        TabsAdapter adapter = (TabsAdapter) viewPager.getAdapter();
        final int count = adapter.getCount();
        Fragment f;
        for (int ix = 0; ix < count; ix++) {
            f = adapter.getRegisteredFragment(ix);
            if (f == null) continue;
            ((AllListFragment) f).refresh();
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
        // Colours are looked up by the tab's position. The indicator is white for every tab,
        // because 0xFFFFFFFF is passed as the indicator colour, and the divider uses the tab
        // colour.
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

        // All three callbacks are empty, so page changes trigger nothing here.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are title, tab colour, indicator colour, position and queryYear. Position
        // matches the list index, and every tab here passes -1 as queryYear.
        tabs.add(new TabInfo(getString(R.string.tabALL), getResources().getColor(R.color.running_state_all), 0xFFFFFFFF, 0, -1));
        tabs.add(new TabInfo(getString(R.string.tabRUNNING), getResources().getColor(R.color.running_state_running), 0xFFFFFFFF, 1, -1));
        tabs.add(new TabInfo(getString(R.string.tabCOMPLETED), getResources().getColor(R.color.running_state_completed), 0xFFFFFFFF, 2, -1));
        tabs.add(new TabInfo(getString(R.string.tabFAILED), getResources().getColor(R.color.running_state_failed), 0xFFFFFFFF, 3, -1));
        tabs.add(new TabInfo(getString(R.string.tabEXPIRED), getResources().getColor(R.color.running_state_expired), 0xFFFFFFFF, 4, -1));
        tabs.add(new TabInfo(getString(R.string.tabNOTPERIOD), getResources().getColor(R.color.running_state_notperiod), 0xFFFFFFFF, 5, -1));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_lists_sliding_tabs, container, false);
    }

    /**
     * Describes one page: its title, its colours and the arguments handed to the page fragment it
     * creates.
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
         * @param title           UI-visible tab title.
         * @param tabColor        Tab color (and divider color).
         * @param indicatorColor  Tab indicator color.
         * @param position        tab position.
         * @param queryYear       queryYear.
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
         * this page yet. The tab colour is passed on to the page.
         */
        Fragment createFragment() {
            return AllListFragment.newInstance(position, queryYear, tabColor);
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

        /**
         * The divider reuses the tab colour rather than a separate value.
         */
        int getDividerColor() {
            return tabColor;
        }

        CharSequence getTitle() {
            return title;
        }

    }

    /**
     * Keeps a position-to-fragment registry of live pages so the host can reach them. Entries are
     * added in instantiateItem and removed in destroyItem(). A position with no entry returns null.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry as the pager releases the page makes getRegisteredFragment return
            // null for it, so refreshAllLists skips it.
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
            // super either reattaches the fragment the manager already has or builds one through
            // getItem. Either result is recorded, replacing any earlier entry at this position.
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
