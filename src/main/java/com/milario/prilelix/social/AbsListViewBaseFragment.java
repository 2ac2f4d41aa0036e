/*
 * Lets a list fragment choose whether the shared image loader pauses while its list scrolls or
 * flings. Two flags hold the choice. A menu tap flips one flag, ticks the matching item and puts a
 * new PauseOnScrollListener on the list. onResume puts the listener back each time the fragment
 * returns to the front.
 */
package com.milario.prilelix.social;

import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.dryjanuary.R;

public abstract class AbsListViewBaseFragment extends BaseFragment {
	/**
	 * Subclasses must assign this before onResume or a menu tap, because applyScrollListener calls
	 * into it directly.
	 */
	protected LoadMoreListView loadMoreListView;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	/**
	 * Replaces whatever scroll listener the list already has, so calling it again just swaps in
	 * the current flag values.
	 */
	private void applyScrollListener() {
		loadMoreListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_pause_on_scroll:
				pauseOnScroll = !pauseOnScroll;
				item.setChecked(pauseOnScroll);
				applyScrollListener();
				return true;
			case R.id.item_pause_on_fling:
				pauseOnFling = !pauseOnFling;
				item.setChecked(pauseOnFling);
				applyScrollListener();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.item_pause_on_scroll);
		item.setVisible(true);
		item.setChecked(pauseOnScroll);

		item = menu.findItem(R.id.item_pause_on_fling);
		item.setVisible(true);
		item.setChecked(pauseOnFling);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}
}
