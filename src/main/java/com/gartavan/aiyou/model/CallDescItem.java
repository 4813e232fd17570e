/*
 * Serializable holder that pairs a description string with an integer count, readable either
 * through its public fields or through the getters and setters.
 */
package com.gartavan.aiyou.model;

import java.io.Serializable;

public class CallDescItem  implements Serializable {

	private static final long serialVersionUID = -6465237897027410019L;

	public String descStr;
	public int count;

	public CallDescItem() {
		super();
	}

	public CallDescItem(String descStr, int count) {
		super();
		this.descStr = descStr;
		this.count = count;
	}

	public String getDescStr() {
		return descStr;
	}

	public void setDescStr(String descStr) {
		this.descStr = descStr;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
