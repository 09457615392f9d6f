package com.dalbedex.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runner of an account, with its timing tags keyed by tag id.
 */
public class Runner {

	private Long id;
	private String nickname;
	private HashMap<Long, Tag> tags = new HashMap<Long, Tag>();

	public Long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public HashMap<Long, Tag> getTags() {
		return tags;
	}

	/**
	 * The latest expiration date of the runner's tags, null when it has none.
	 */
	public Calendar getExpirationDate() {
		Calendar latest = null;
		// Null only when the reply sets tags to null; otherwise the map starts empty.
		if (tags == null) {
			return null;
		}
		// Dates are read as yyyy-MM-dd, e.g. "2030-06-30".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		for (Tag tag : tags.values()) {
			try {
				// A new Calendar is made for each tag because latest may keep a reference to the
				// previous one.
				Calendar expiration = Calendar.getInstance(Locale.FRANCE);
				expiration.setTime(sdf.parse(tag.getExpiration_date()));
				if (latest == null || expiration.after(latest)) {
					latest = expiration;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return latest;
	}
}
