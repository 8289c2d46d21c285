/*
 * Declares the full set of fields for one bulletin, including a list of ContactObject entries,
 * with no constructor or accessors of its own.
 */
package com.bravofen.app.gson;

import java.util.List;

public class BulletinObject {
	private String id;
	private String title;
	private String source;
	private String reference;
	private String tender;
	private String deadline;
	private String created;
	private String purchased;
	private String budget;
	private String released;
	private String opened;
	private String place_of_opening;
	private String location;
	private String qualification;
	private String state;
	private String method;
	private String subject_matter;
	private String content;
	private String klass;
	/**
	 * The only field that is not a String, holding the ContactObject entries.
	 */
	private List<ContactObject> contacters;

}
