/*
 * Reply to a login or registration request, holding the result text, error text and user id, all
 * as strings.
 */
package com.jalraro.favechic.dao;

public class LoginDao {

	private String result;
	private String error;
	private String id;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
