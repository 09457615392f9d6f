package com.dalbedex.borne;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson wrapper around the borne list returned by the web service.
 */
public class ListBorne
	{

	/**
	 * This list is empty, not null, when the reply has no bornes field.
	 */
	List<Borne> bornes = new ArrayList<Borne>();

	public List<Borne> getBornes()
		{
		return bornes;
		}

	}
