package com.prilano.library.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java9.util.function.Predicate;

/**
 * Fragment helpers.
 */
public final class Fragments {

    private Fragments() {
    }

    /**
     * Pops the back stack down to and including the lowest entry that the predicate accepts, so
     * that entry and everything above it are gone. Does nothing when no entry is accepted.
     */
    public static void clearBackStack(FragmentManager manager, Predicate<FragmentManager.BackStackEntry> predicate) {
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
            if (predicate.test(entry)) {
                manager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
    }

    /**
     * True while the fragment is added to a live activity and not being removed.
     */
    public static boolean isValid(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && Activities.isValid(fragment.getActivity());
    }
}
