/*
 * Holds one ranking category: a display title plus two integer codes, boartType and type. The
 * constructor sets all three, and getters and setters can read or replace them later.
 */
package com.gartavan.aiyou.model;

public class RankTypeItem {
	
	private String title;
	private int boartType;
	private int type;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getBoartType() {
		return boartType;
	}
	public void setBoartType(int boartType) {
		this.boartType = boartType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public RankTypeItem(String title, int boartType, int type) {
		super();
		this.title = title;
		this.boartType = boartType;
		this.type = type;
	}
	
	

}
