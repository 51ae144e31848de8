/*
 * Keeps named objects alive while an activity is torn down and rebuilt, such as on rotation, by
 * storing them in a headless fragment whose instance is retained. Callers use getOrCreate with a
 * FragmentManager and a tag to fetch the existing holder or add a new one, then read and write
 * values through get and put. The values live in the fragment's own map, so they survive only as
 * long as that fragment instance does.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * RetainedFragment manages objects references.
 * These objects are automatically saved by the
 * Android system and restored when the activity/fragment
 * is recreated due to things like rotation
 */
public class RetainedFragment extends Fragment {

    /**
     * Returns false both when no fragment holds the tag and when the fragment under that tag is of
     * another class.
     */
    public static boolean hasRetainedFragment(final FragmentManager manager, final String id) {
        final Fragment oldFragment = manager.findFragmentByTag(id);
        return (oldFragment != null && oldFragment instanceof RetainedFragment);
    }

    public static RetainedFragment findRetainedFragment(final FragmentManager manager, final String id) {
        return (hasRetainedFragment(manager, id)? (RetainedFragment)manager.findFragmentByTag(id) : null);
    }

    /**
     * A new fragment is added with the id as its tag and no container view, so it has no UI. The
     * commit is queued rather than run at once, but the returned instance can be used right away.
     */
    public static RetainedFragment getOrCreate(final FragmentManager manager, final String id) {
        RetainedFragment fragment;
        if(hasRetainedFragment(manager,id)) {
            fragment = (RetainedFragment)findRetainedFragment(manager,id);
        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            fragment = new RetainedFragment();
            transaction.add(fragment,id).commit();
        }
        return fragment;
    }

    /**
     * One map per holder instance; because the instance is retained, the same map is seen after
     * the activity is recreated.
     */
    private Map<String,Object> objects = new HashMap<String,Object>();

    @Override
    public final  void onCreate(final Bundle saved) {
        super.onCreate(saved);

        if(getParentFragment() != null) {
            throw new IllegalStateException("Can't retain fragements that are nested in other fragments");
        }

        // Must run in onCreate, after the nested check, so the instance is kept across
        // configuration changes.
        setRetainInstance(true);
    }


    @SuppressWarnings("unchecked") // Class cast exceptions can happen at the caller if the stored type differs.
    public final <T> T get(final String name) {
        // Returns null for a name that was never put, as HashMap.get does.
        return (T)objects.get(name);
    }

    public final void put(final String name,final Object value) {
        objects.put(name,value);
    }

}
