package com.dalbedex.borne;

/**
 * Timing borne: a passage within its reach is sent to the web service.
 */
public class Borne
	{

	/**
	 * There are no setters, so these fields are only filled from the JSON reply.
	 */
	private Long id;
	private double latitude;
	private double longitude;

	public Long getId()
		{
		return id;
		}

	public double getLatitude()
		{
		return latitude;
		}

	public double getLongitude()
		{
		return longitude;
		}

	}
