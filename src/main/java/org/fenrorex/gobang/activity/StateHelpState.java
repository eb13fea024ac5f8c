/*
 * Phases of the help screen: Loading until assets are bound, then Active.
 */
package org.fenrorex.gobang.activity;

/**
 * 帮助界面的几种状态.
 */
enum StateHelpState {
    Loading,
    Active,
    BuyIn;
}
