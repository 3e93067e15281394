package com.zalrivio.cj.fragment;

/**
 * An endless list whose layout holds a ListView at R.id.lsvRows.
 */
public abstract class EndlessListFragment<T> extends EndlessAbsListFragment<T> {
}
