/*
 * One recommended site of the home list: its name, the URL it opens and the image name of its
 * icon; a field that recommend.json leaves out or sets to null stays null.
 */
package com.app.webnavs.list;

public class RecommendItem {
	private String name;
	private String url;
	private String imageURL;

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

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
