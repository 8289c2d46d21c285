/*
 * Holds one full news record: id, title, created, released and modified times, reference, a
 * numeric source, origin source text, image address and content. Each field has a setter that
 * stores the argument and a getter that returns it, with no checks or conversion.
 */
package com.bravofen.app.gson;

//news object
public class NewsObject {
	private String id;
	private String title; // news' title
	private String created; // creation time
	private String released; // released time
	private String reference;
	/**
	 * Unlike the text fields this is an int, so it reads 0 rather than null when never set.
	 */
	private int source; // the source of news
	private String origin_source; // origin source
	private String modified;
	private String img_url;
	private String content; // Content

	public void setId(String strId) {
		id = strId;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String strTitle) {
		title = strTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setCreated(String strCreated) {
		created = strCreated;
	}

	public String getCreated() {
		return created;
	}

	public void setReleased(String strReleased) {
		released = strReleased;
	}

	public String getReleased() {
		return released;
	}

	public void setReference(String strReference) {
		reference = strReference;
	}

	public String getReference() {
		return reference;
	}

	public void setSource(int nSource) {
		source = nSource;
	}

	public int getSource() {
		return source;
	}

	public void setOriginsource(String strOriginsource) {
		origin_source = strOriginsource;
	}

	public String getOriginsource() {
		return origin_source;
	}

	public void setModified(String strModified) {
		modified = strModified;
	}

	public String getModified() {
		return modified;
	}

	/**
	 * Stores the image string as given; nothing here joins it to a base address.
	 */
	public void setImgUrl(String strImgUrl) {
		img_url = strImgUrl;
	}

	public String getImgUrl() {
		return img_url;
	}

	public void setContent(String strContent) {
		content = strContent;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the same fixed text for every instance, with no field values in it.
	 */
	@Override
	public String toString() {
		return "news_obj: {}";
	}
}
