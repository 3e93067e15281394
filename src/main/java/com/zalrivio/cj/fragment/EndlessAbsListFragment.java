/*
 * Abstract list or grid fragment that grows itemList page by page through the subclass's fillList.
 * A load starts in onActivityCreated when the list is empty, in onScroll when the view nears its
 * last row, and from the retry button after a failure, delayed by DEFAULT_RETRY_DELAY. Each
 * callback stores the ending flag, hides the progress bar, and then either shows the error view or
 * refreshes the adapter and keeps the returned metadata for the next fillList call. The adapter
 * draws subclass rows for indices inside itemList and a loading row beyond it. Scroll position is
 * saved on pause and restored on resume, and Picasso requests tagged "thumbnail" pause while the
 * list flings.
 */
package com.zalrivio.cj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.listitem.LoadingListItem;
import com.zalrivio.cj.view.ErrorView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class EndlessAbsListFragment<T> extends BaseFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Milliseconds the retry button waits before calling fillList again.
	 */
	public static final int DEFAULT_RETRY_DELAY = 2000;
	private int webRetryCount = 0;
	private int selectedIndex = 0;

	/**
	 * Paging state passed to every fillList call; it is replaced only on a successful response, so
	 * a retry after failure asks for the same page.
	 */
	protected Metadata currentMetadata;

	private int scrollPos;
	private int scrollY;

	protected AbsListView absListView;
	protected View rootView;
	protected Button btnRetry;
	protected ProgressBar loadingProgressBar;
	/**
	 * Starts true so the progress bar shows on the first onResume; any response sets it false.
	 */
	private boolean isLoading = true;
	/**
	 * Set while a scroll-triggered load is in flight so further scroll events don't start another.
	 */
	private boolean loadMore = false;
	/**
	 * Once a response reports the end, onScroll stops requesting more.
	 */
	private boolean ending = false;
	protected ErrorView errorView;
	public interface FillItemCallback {
		void itemResponsed(boolean success, boolean ending,
				Metadata metadata, String errorMessage);
	}

	/**
	 * Subclasses append to itemList and must call the callback with success, whether the data has
	 * ended, the new metadata and an error message.
	 */
	protected abstract void fillList(List<T> itemList, Metadata metadata, FillItemCallback callback);

	protected ArrayList<T> itemList = new ArrayList<T>();
	protected ItemFragmentAdapter listAdapter = new ItemFragmentAdapter();

	@Override
	public void refresh() {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	protected void setNoReuse() {
		listAdapter.setNoReuse(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible position and the top child's pixel offset; with no child the
		// offset falls back to 0.
		scrollPos = absListView.getFirstVisiblePosition();
        View c = absListView.getChildAt(0);
        if (c != null) {
        	scrollY = c.getTop();
        }
        else {
        	scrollY = 0;
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadingProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

		// Posted to the main thread's queue so the selection is applied after the current resume
		// pass. ListView gets both position and offset back, GridView only the position.
		new Handler().post(new Runnable() {
		    public void run() {
		    	if (absListView instanceof ListView) {
			        ListView lv = (ListView) absListView; 
			        lv.setSelectionFromTop(scrollPos, scrollY);
		        }
		        else if (absListView instanceof GridView) {
			        GridView gv = (GridView) absListView; 
			        gv.setSelection(scrollPos);
		        }		    	
		    }
		});
	}
	
	/**
	 * On failure the views are touched only while an activity is attached, and currentMetadata
	 * stays as it was.
	 */
	private void itemResponsed(boolean success, Metadata metadata, String errorMessage) {
		isLoading = false;
		if (success == false) {
			BaseActivity activity = (BaseActivity) getActivity();			
			if (activity != null) {
				loadingProgressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
		else {
			loadingProgressBar.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			currentMetadata = metadata;
		}	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sets the adapter only the first time; when the view already has it, the data is just
		// refreshed.
		if (absListView != null) {
			if (absListView.getAdapter() == null) {
				absListView.setAdapter(listAdapter);
			}
			else {
				listAdapter.notifyDataSetChanged();		
			}
		}
		
		// Loads only when nothing is cached, so coming back to this fragment with items keeps them
		// without a new request.
		if (itemList.size() <= 0) {
			fillList(itemList, currentMetadata, new FillItemCallback() {
				@Override
				public void itemResponsed(boolean success, boolean ending, Metadata metadata, String errorMessage) {
					EndlessAbsListFragment.this.ending = ending;
					EndlessAbsListFragment.this.itemResponsed(success, metadata, errorMessage);
 				}
			});
		}
	}
	
	protected abstract int getItemCount();
	protected abstract int getLayoutResource();
	protected abstract View createListItem(int index, View view, ViewGroup container);

	public class ItemFragmentAdapter extends BaseAdapter {

		private boolean noReuse;
		public ItemFragmentAdapter() {
		}

		@Override
		public int getCount() {
			int count;
			// An empty list always gives 0 rows; otherwise the subclass decides. For example, 10
			// items with getItemCount returning 11 makes row 10 a loading row.
			if (itemList == null || itemList.size() == 0) count = 0;
			else {
				count = getItemCount();
			}
			return count;
		}

		@Override
		public Object getItem(int index) {
			// No item objects or stable ids are exposed; click handling has to work from the
			// position.
			return null;
		}

		@Override
		public long getItemId(int index) {
			return -1;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			View result;
			if (index < itemList.size()) {
				result = createListItem(index, view, viewGroup);
			}
			else {
			    LoadingListItem rootView;
			    // A recycled view is reused only if it is already a LoadingListItem; any other
			    // view is not converted.
			    if (view != null && view instanceof LoadingListItem) {
			        rootView = (LoadingListItem) view;
			    }
			    else {
			        rootView = new LoadingListItem(getActivity()); 
			    }
			    result = rootView;
			}			
			return result;
		}
			
		public void setNoReuse(boolean noReuse) {
			this.noReuse = noReuse;
		}
		
		@Override
		public int getItemViewType (int position) {
			// When noReuse is set, item views are not recycled.
			return noReuse ? AdapterView.ITEM_VIEW_TYPE_IGNORE : super.getItemViewType(position);
		}
		
		/**
		 * Only changes itemList; the list view shows it after notifyDataSetChanged, for example
		 * through refresh().
		 */
		public void remove(int index) {
			itemList.remove(index);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain lsvRows, btnRetry and pgrLoading, and its root must be a
		// ViewGroup so the error view can be added.
		rootView = inflater.inflate(getLayoutResource(), container, false);

		absListView = (AbsListView) rootView.findViewById(R.id.lsvRows);
		absListView.setOnItemClickListener(this);
		absListView.setOnScrollListener(this);
		
		// Added as the last child of the root and hidden until a load fails.
		errorView = new ErrorView(getActivity());
		((ViewGroup) rootView).addView(errorView);
		errorView.setVisibility(View.GONE);
		
		btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to the loading state, then refills after DEFAULT_RETRY_DELAY using the
				// unchanged metadata.
				isLoading = true;
				errorView.setVisibility(View.GONE); 
				loadingProgressBar.setVisibility(View.VISIBLE);	
				delayedFillList();	
			}
		});
		
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pgrLoading);
		return rootView;
	}
	
	private void delayedFillList() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fillList(itemList, currentMetadata, new FillItemCallback() {
					@Override
					public void itemResponsed(boolean success, boolean ending, Metadata metadata, String errorMessage) {
						EndlessAbsListFragment.this.ending = ending;
						EndlessAbsListFragment.this.itemResponsed(success, metadata, errorMessage);
					}
				});
			}
		}, DEFAULT_RETRY_DELAY);
	}

	private boolean checkRetries() {
		boolean result;
		++webRetryCount;
		if (webRetryCount > 2) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.finish();
			}
			result = false;
		}
		else {
			result = true;
		}
		
		return result;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible index. With first 8, 5 visible and 14 in
		// total it is 13, which is ≥ 13, so a load starts; an empty list (total 0) never triggers.
		if (!ending) {
	    	if (totalItemCount != 0) {
					int lastVisibleItem = firstVisibleItem + visibleItemCount;
					if (lastVisibleItem >= (totalItemCount - 1) && loadMore == false) {
							// Set before the call so that scroll events arriving during the load
							// skip it; the callback clears it whatever the outcome.
							loadMore = true;
							fillList(itemList, currentMetadata, new FillItemCallback() {
								@Override
								public void itemResponsed(boolean success, boolean ending, Metadata metadata, String errorMessage) {
									loadMore = false;
									EndlessAbsListFragment.this.ending = ending;
									EndlessAbsListFragment.this.itemResponsed(success, metadata, errorMessage);
								}
							});
					}
				}
			}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		final Picasso picasso = Picasso.with(getActivity());
		// Thumbnails keep loading while idle or while the finger drags the list, and pause in any
		// other state, such as a fling.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    picasso.resumeTag("thumbnail");
            break;
            default:
            		picasso.pauseTag("thumbnail");
            break;
		}
	}
}
