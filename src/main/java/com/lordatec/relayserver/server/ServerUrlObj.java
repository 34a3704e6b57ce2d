/*
 * Plain bean pairing a registration index with its gateway URL. The no-argument constructor and
 * setters let a JSON mapper rebuild it when the list is read back.
 */
package com.lordatec.relayserver.server;

/**
 * One registered gateway URL of a server name, with the index it was registered under. Stored in
 * Redis as JSON.
 */
public class ServerUrlObj
{
	private int index;
	
	private String url;
	
	public ServerUrlObj()
	{
	}
	
	public ServerUrlObj(int index, String url)
	{
		this.index = index;
		this.url = url;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
}
