package org.fenrorex.gobang.activity;

/**
 * Callback for a two-state control; it receives the new checked value.
 */
public interface ToggleListener {
	/**
	 * 切换状态变化.
	 * 
	 * @param isChecked
	 *            是否选中
	 */
	public void onChanged(final boolean isChecked);
}
