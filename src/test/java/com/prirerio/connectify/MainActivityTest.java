/*
 * Checks that each bottom tab leaves only its own fragment visible and that each overflow menu
 * item starts its screen without a phoneNumKey extra. The tabs are visited from last to first, and
 * every fragment the manager holds is checked on each visit.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirerio.connectify.Fragments.ChatFragment;
import com.prirerio.connectify.Fragments.ChatRoomFragment;
import com.prirerio.connectify.Fragments.FriendsFragment;
import com.prirerio.connectify.Fragments.RequestsFragment;

import org.junit.Test;

public class MainActivityTest extends JobTestBase {

    @Test
    public void eachTabShowsItsFragmentAndTheMenuOpensItsScreens() {
        newUser("+15550401", "Asha");
        MainActivity main = start(MainActivity.class);
        BottomNavigationView tabs = main.findViewById(R.id.main_bottom_nav);
        int[] tabIds = {R.id.nav_chats, R.id.nav_chat_rooms, R.id.nav_friends, R.id.nav_requests};
        Class<?>[] kinds = {ChatFragment.class, ChatRoomFragment.class, FriendsFragment.class, RequestsFragment.class};
        // Tab index 3 is requests and index 0 is chats, in the same order as kinds.
        for (int tab = tabIds.length - 1; tab >= 0; tab--) {
            tabs.setSelectedItemId(tabIds[tab]);
            settle(0);
            for (Fragment fragment : main.getSupportFragmentManager().getFragments())
                assertEquals(fragment.getClass() + " on tab " + tab, kinds[tab] != fragment.getClass(), fragment.isHidden());
        }

        int[] items = {R.id.menu_find_friends, R.id.menu_profile, R.id.menu_about};
        Class<?>[] screens = {FindFriendsActivity.class, SetupProfileActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The profile item opens the setup screen, and like the other items it passes no phone
            // number extra.
            assertFalse(next.hasExtra("phoneNumKey"));
        }
        // The three menu taps started three screens and nothing else.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
