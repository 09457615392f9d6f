/*
 * One row of a route's ranking: its rank, a name, the time as text, whether it is highlighted, and
 * a url.
 */
package com.dalbedex.chrono;

/**
 * One ranked time on a route.
 */
public class Chrono
	{

	private int rank;
	private String name;
	private String chrono;
	private boolean highlighted;
	private String url;

	public int getRank()
		{
		return rank;
		}

	public String getName()
		{
		return name;
		}

	public String getChrono()
		{
		return chrono;
		}

	public boolean isHighlighted()
		{
		return highlighted;
		}

	public String getUrl()
		{
		return url;
		}

	}
