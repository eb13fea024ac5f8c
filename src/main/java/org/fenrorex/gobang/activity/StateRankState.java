package org.fenrorex.gobang.activity;

/**
 * The possible states for this state class.
 */
enum StateRankState {
	/**
	 * Loading lasts until the assets finish; after that the state is Active.
	 */
	Loading, Active, BuyIn;
}
