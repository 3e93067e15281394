package com.zalrivio.cj.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * An endless grid whose layout holds a GridView at R.id.lsvRows. It takes as many columns as the
 * screen needs to keep each item at most getMaxItemDpWidth() dp wide.
 */
public abstract class EndlessGridFragment<T> extends EndlessAbsListFragment<T> {

	protected GridView gridView;

	protected abstract float getMaxItemDpWidth();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		gridView = (GridView) absListView;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		gridView.setNumColumns((int) Math.ceil(metrics.widthPixels / metrics.density / getMaxItemDpWidth()));
		return view;
	}
}
