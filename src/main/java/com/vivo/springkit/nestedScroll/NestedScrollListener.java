package com.vivo.springkit.nestedScroll;

/**
 * A listener for a layout's nested scrolling; the refresh layout accepts one but tells it nothing.
 */
public interface NestedScrollListener {
}
