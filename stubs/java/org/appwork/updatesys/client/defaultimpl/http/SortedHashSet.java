package org.appwork.updatesys.client.defaultimpl.http;

import java.util.ArrayList;

/** Replacement for the maker's ordered set: a list in insertion order that ignores elements it holds. */
public class SortedHashSet<T> extends ArrayList<T> {

    @Override
    public boolean add(final T e) {
        return !contains(e) && super.add(e);
    }

    @Override
    public void add(final int index, final T e) {
        if (!contains(e)) {
            super.add(index, e);
        }
    }
}
