/*
 * Plain holder for a version record with four string fields: state, version number, link and memo.
 * Each field is read and written through its getter and setter, and no value is checked or
 * converted.
 */
package com.lorritix.dsbrowser.database;

public class Versionbean {
	private String state;
	private String versionNo;
	private String link;
	private String memo;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
