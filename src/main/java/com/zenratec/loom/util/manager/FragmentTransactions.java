/*
 * Swaps a fragment into a container by replace, tagging it with its class name and, on request,
 * adding a back-stack entry of the same name. showFragment passes straight through to the same
 * path.
 */
package com.zenratec.loom.util.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a fragment into a container of the given fragment manager, on the back stack if asked.
 */
public class FragmentTransactions {

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
                                       boolean addToBackStack) {
        // Uses the fully qualified class name as the tag, so findFragmentByTag with that name
        // finds the fragment, and a second fragment of the same class gets the same tag.
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // The back-stack entry also takes the class name, so popBackStack can target it by
            // that string.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // commit schedules the change rather than running it at once, and it throws
        // IllegalStateException if called after the manager's state has been saved.
        transaction.commit();
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
                                    boolean addToBackStack) {
        // Has the same effect and rules as replaceFragment.
        replaceFragment(fragmentManager, fragment, containerId, addToBackStack);
    }
}
