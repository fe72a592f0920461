/*
 * Holds a visited page's url, title and visit time, each initialised non-null.
 */
package com.teltario.engine;

public class ASWebHistory
{
	public String url = "";
	public String title = "";
	public Long visitTime = 0L;
}
