/*
 * Holds the chrono list; a directly created instance starts with an empty list, which the chronos
 * JSON field fills.
 */
package com.dalbedex.chrono;

import java.util.ArrayList;
import java.util.List;

public class Chronos
	{

	List<Chrono> chronos = new ArrayList<Chrono>();

	public List<Chrono> getChronos()
		{
		return chronos;
		}

	public void setChronos(List<Chrono> chronos)
		{
		this.chronos = chronos;
		}

	}
