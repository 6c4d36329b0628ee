/*
 * Hosts a TabLayout over a ViewPager whose pages callers add at run time. addPage stores each
 * page, its name and its two icon URLs in parallel lists of PageAdapter, all indexed by page
 * position. Callers add the pages, link the tabs to the pager, and then call setupTabLayout so
 * that every tab gets a custom view. From then on, the selection listener swaps each tab's icon
 * between its normal URL and its selected URL. onCreateView must have run before any of this,
 * because it creates the views and the adapter.
 */
package com.pelrevan.partycly.master.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.pelrevan.partycly.master.R;

import java.util.ArrayList;

/**
 * Tabs over a pager with one category grid a page: ParticleActivity fills it with particle
 * categories, HomeActivity with theme categories. Each tab shows its icon, the selected icon while
 * it is selected, and its name.
 */
public class FragmentParticle extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PageAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_particle, container, false);
        tabLayout = view.findViewById(R.id.particle_tabs);
        viewPager = view.findViewById(R.id.particle_pager);
        // Uses the child fragment manager, so the pages live and die with this fragment.
        adapter = new PageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Only tabs that already have a custom view react, because setTabIcon skips the rest;
        // selections made before setupTabLayout change no icon.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /** Adds a particle grid of one category. */
    public void addPage(String name, int cat_id, String icon, String selectedIcon) {
        addPage(new FragmentCategoryParticle(), name, cat_id, icon, selectedIcon);
    }

    /** Adds a category grid, which gets the category as its argument "cat_id". */
    public void addPage(Fragment page, String name, int cat_id, String icon, String selectedIcon) {
        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", cat_id);
        page.setArguments(bundle);
        adapter.pages.add(page);
        adapter.names.add(name);
        adapter.icons.add(icon);
        adapter.selectedIcons.add(selectedIcon);
        // Tells the pager, and any TabLayout linked to it, that the page count changed.
        adapter.notifyDataSetChanged();
    }

    /** Gives each tab of the tab layout its icon and name. */
    public void setupTabLayout() {
        // Tab i is taken to belong to page i, the order that setupWithViewPager creates the tabs
        // in.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, tabLayout, false);
            ((TextView) view.findViewById(R.id.tab_name)).setText(adapter.names.get(i));
            tab.setCustomView(view);
            // The icon follows the tab's current selection, so the tab that is already selected
            // shows its selected icon.
            setTabIcon(tab, tab.isSelected());
        }
    }

    private void setTabIcon(TabLayout.Tab tab, boolean selected) {
        // Skips tabs without a custom view, and calls made while the fragment is not added, where
        // Glide.with(this) would fail.
        if (tab.getCustomView() != null && isAdded()) {
            int i = tab.getPosition();
            // A null URL, which HomeActivity passes, leaves the icon without an image.
            Glide.with(this).load(selected ? adapter.selectedIcons.get(i) : adapter.icons.get(i))
                    .into((ImageView) tab.getCustomView().findViewById(R.id.tab_icon));
        }
    }

    public static class PageAdapter extends FragmentPagerAdapter {
        final ArrayList<Fragment> pages = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>(), icons = new ArrayList<>(), selectedIcons = new ArrayList<>();

        PageAdapter(FragmentManager manager) {
            // With this behaviour, only the page on screen reaches RESUMED; neighbouring pages
            // stop at STARTED.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; FragmentPagerAdapter asks for it only when it has no
            // fragment attached for that position.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names.get(position);
        }
    }
}
