/*
 * Describes one selectable item by id, resource id, display name and coin price, all set through
 * the single constructor.
 */
package com.gartavan.aiyou.model;

public class ShareItem {
	/**
	 * 礼物ID
	 */
	public int itemID;
	/**
	 * 礼物资源
	 */
	public int itemResource;
	/**
	 * 礼物名称
	 */
	public String itemName;
	/**
	 * 礼物价钱
	 */
	public int coinsCount;

	public ShareItem(int itemID, int itemResource, String itemName,
			int coinsCount) {
		super();
		this.itemID = itemID;
		this.itemResource = itemResource;
		this.itemName = itemName;
		this.coinsCount = coinsCount;
	}
}
