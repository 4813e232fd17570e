/*
 * Pairs an article id with its title; the constructor sets both.
 */
package com.gartavan.aiyou.model;

public class ShareBBsInfo {
	/**
	 * 文章id
	 */
	public int bbsID;
	/**
	 * 文章标题
	 */
	public String bbsTitle;

	public ShareBBsInfo(int bbsID, String bbsTitle) {
		super();
		this.bbsID = bbsID;
		this.bbsTitle = bbsTitle;
	}
}
