/*
 * Callback receiving an ObservableScrollViewVertical's new and previous scroll offsets.
 */
package com.milario.prilelix.utilities;

public interface ScrollViewListenerVertical {

	void onScrollChanged(ObservableScrollViewVertical scrollView, int x, int y, int oldx, int oldy);

}
