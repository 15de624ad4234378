/*
 * One category row of the home list: its name, the image name of its logo and its sites. Items
 * start empty, so a category whose LstWebSite is empty still has a list to read.
 */
package com.app.webnavs.list;

import java.util.ArrayList;

public class SiteList {
	private String name;
	private String logoURL;
	private ArrayList<SiteListItem> items = new ArrayList<SiteListItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public ArrayList<SiteListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<SiteListItem> items) {
		this.items = items;
	}
}
