/*
 * A user profile held entirely as strings: error, name, face, customer id, id, followers,
 * following, follow and friends. id and follow have setters but no getters, so they can be filled
 * but not read through this class. Every other field has both accessors.
 */
package com.jalraro.favechic.dao;

public class UserDao {

	private String error;
	private String name;
	private String face;
	private String customerid;
	private String id;
	private String followers;
	private String following;
	private String follow;
	private String friends;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}
}
