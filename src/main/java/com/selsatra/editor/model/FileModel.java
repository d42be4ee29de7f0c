/*
 * Serializable file entry with a numeric id, fid text, name, validity flag and two category names;
 * getName reports a generated name for invalid entries that have a fid.
 */
package com.selsatra.editor.model;

import java.io.Serializable;

public class FileModel implements Serializable {

	int id;
	String fid;
	String name;
	boolean valid;
	String catName;
	String superCatName;

	/**
	 * Fields keep Java defaults here: valid is false and fid is null, so getName returns the
	 * stored name, which is null unless set.
	 */
	public FileModel() {
	}

	public FileModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * This form marks the entry valid; the two-argument form leaves valid false, but its fid is
	 * null, so its name is still kept.
	 */
	public FileModel(int id, String fid, String name) {
		this.id = id;
		this.fid = fid;
		this.name = name;
		valid = true;
	}

	public FileModel(int id, String fid, String name, boolean valid) {
		this.id = id;
		this.fid = fid;
		this.name = name;
		this.valid = valid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Invalid entries overwrite name with "EMPTY " plus fid with '&' removed, so fid "&01" gives
	 * "EMPTY 01". Without a fid the name is kept.
	 */
	public String getName() {
		if (valid == false && fid != null) {
			// The generated text is stored, so the original name stays lost even if the entry is
			// later marked valid.
			setName("EMPTY " + getFid().replace("&", ""));
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getSuperCatName() {
		return superCatName;
	}

	public void setSuperCatName(String superCatName) {
		this.superCatName = superCatName;
	}

}
