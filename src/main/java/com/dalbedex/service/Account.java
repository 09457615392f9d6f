package com.dalbedex.service;

/**
 * Account of the connected user, as sent by the web service.
 */
public class Account {

	/**
	 * A Long, so it stays null when the reply lacks it.
	 */
	private Long id;
	private String lastname;
	private String firstname;

	public Long getId() {
		return id;
	}

	public String getLastname() {
		return lastname;
	}

	public String getFirstname() {
		return firstname;
	}
}
