/*
 * Hosts the bottom navigation and the four tab fragments in one container. On a fresh start all
 * four fragments are added, each tagged with the string form of its menu item id, and every tab
 * except chats is hidden. After re-creation the fragment manager restores them, and the loop finds
 * activeFragment again. The navigation listener looks a fragment up by the selected item's id and
 * swaps visibility with the current one, while the options menu opens the other screens.
 */
package com.prirerio.connectify;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.prirerio.connectify.Fragments.ChatFragment;
import com.prirerio.connectify.Fragments.ChatRoomFragment;
import com.prirerio.connectify.Fragments.FriendsFragment;
import com.prirerio.connectify.Fragments.RequestsFragment;

/**
 * The main screen: the four tabs share one container. Each fragment is added once and then shown
 * or hidden, which the fragments answer in onHiddenChanged by attaching or detaching their
 * listeners.
 */
public class MainActivity extends PresenceActivity {
    BottomNavigationView bottomNav;
    /**
     * The one fragment now visible; the navigation listener hides it before showing the next.
     */
    Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen reached from here shows SimpleDraweeViews, which need Fresco first.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only on a fresh start; on re-creation the manager has already
        // restored them with their hidden state, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            activeFragment = new ChatFragment();
            // Each tag is String.valueOf of a nav menu id; for example, the chats tab is tagged
            // with the text of R.id.nav_chats, so a selected item's id finds its fragment
            // directly.
            fm.beginTransaction()
                    .add(R.id.main_fragment_container, activeFragment, String.valueOf(R.id.nav_chats))
                    .add(R.id.main_fragment_container, new ChatRoomFragment(), String.valueOf(R.id.nav_chat_rooms))
                    .add(R.id.main_fragment_container, new FriendsFragment(), String.valueOf(R.id.nav_friends))
                    .add(R.id.main_fragment_container, new RequestsFragment(), String.valueOf(R.id.nav_requests))
                    .commitNow();
            // Because the adds used commitNow, the fragments can be found by tag in this second
            // transaction; with a plain commit, findFragmentByTag could return null here.
            fm.beginTransaction()
                    .hide(fm.findFragmentByTag(String.valueOf(R.id.nav_chat_rooms)))
                    .hide(fm.findFragmentByTag(String.valueOf(R.id.nav_friends)))
                    .hide(fm.findFragmentByTag(String.valueOf(R.id.nav_requests)))
                    .commitNow();
        } else {
            // After a restore, the fragment that is not hidden becomes the active one again.
            for (Fragment fragment : fm.getFragments()) {
                if (!fragment.isHidden())
                    activeFragment = fragment;
            }
        }

        bottomNav = findViewById(R.id.main_bottom_nav);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment selected = getSupportFragmentManager().findFragmentByTag(String.valueOf(item.getItemId()));
                // Reselecting the current tab changes nothing.
                if (selected != activeFragment) {
                    // A plain commit is enough here because no lookup follows within this call.
                    getSupportFragmentManager().beginTransaction().hide(activeFragment).show(selected).commit();
                    activeFragment = selected;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_find_friends) {
            startActivity(new Intent(this, FindFriendsActivity.class));
        } else if (item.getItemId() == R.id.menu_profile) {
            // Without the phone number extra, SetupProfileActivity edits the existing profile.
            startActivity(new Intent(this, SetupProfileActivity.class));
        } else if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        return true;
    }
}
