/*
 * Three string fields that Gson fills from JSON by their serialized names. There are no setters,
 * so a User changes only by parsing again; keys missing from the JSON, such as name when only a
 * token is given, stay null.
 */
package com.bradalor.pictorials.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the token server answers it. It is stored as JSON in the currentUser
 * preference and read back with the same names.
 */
public class User {
	@Expose
	@SerializedName("token")
	private String token;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("image_large_url")
	private String imageLargeUrl;

	public String getToken() {
		return token;
	}
	public String getName() {
		return name;
	}
	public String getImageLargeUrl() {
		return imageLargeUrl;
	}
}
