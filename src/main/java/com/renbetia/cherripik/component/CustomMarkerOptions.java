/*
 * Holds one snippet string, read and written through a getter and setter.
 */
package com.renbetia.cherripik.component;

public class CustomMarkerOptions
{
	String snippet;
	
	public CustomMarkerOptions()
	{
		
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
