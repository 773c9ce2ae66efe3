/*
 * Adds a type code, a date and a MomentDao to a FeedDao; parceling goes through FeedDao's methods,
 * which carry none of the three.
 */
package com.jalraro.favechic.dao;

import java.util.Date;

public class FeedMomentDao extends FeedDao {

	private int type;
	private Date date;
	private MomentDao moment;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public MomentDao getMoment() {
		return moment;
	}

	public void setMoment(MomentDao moment) {
		this.moment = moment;
	}
}
