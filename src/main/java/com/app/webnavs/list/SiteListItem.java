/*
 * One site of a home list category: the name on its button and the URL that the button opens.
 */
package com.app.webnavs.list;

public class SiteListItem {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
