package org.fenrorex.gobang.activity;

/**
 * 游戏方格.
 */
public final class Cell {
	/**
	 * 格内状态
	 */
	public int state;

	/**
	 * flag=0表示没访问过；flag=1表示访问过但没回溯到；flag=2表示访问并回溯到；防止多次触发效果
	 */
	public int flag;

	/**
	 * 权重值
	 */
	private float weight;

	/**
	 * 方格上的状态
	 * 
	 * <pre>
	 * 0：空格子；1：金币；2：元宝	；3：钻石；4：银行卡；5：竹箭；6：铁剑；7：钢剑
	 * </pre>
	 */
	private int type = 0;

	/**
	 * if the cell is marked.
	 */
	public boolean marked = false;

	/**
	 * 更新权重值.
	 * 
	 * @param weight
	 *            权重值
	 */
	public void setWeight(final float weight) {
		// Stored without validation.
		this.weight = weight;
	}

	/**
	 * 获得权重值.
	 * 
	 * @return 权重值
	 */
	public float getWeight() {
		return this.weight;
	}

	/**
	 * 获得方格上的状态.
	 * 
	 * <pre>
	 * 0：空格子；1：金币；2：元宝	；3：钻石；4：银行卡；5：竹箭；6：铁剑；7：钢剑
	 * </pre>
	 * 
	 * @return 方格上的状态
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 设定方格上的状态.
	 * 
	 * <pre>
	 * 0：空格子；1：金币；2：元宝	；3：钻石；4：银行卡；5：竹箭；6：铁剑；7：钢剑
	 * </pre>
	 * 
	 * @param type
	 *            方格上的状态
	 */
	public void setType(final int type) {
		// No range check is made; any int is stored as given.
		this.type = type;
	}
}
