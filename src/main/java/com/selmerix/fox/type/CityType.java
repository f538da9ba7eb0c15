package com.selmerix.fox.type;

public class CityType
{
	public int id;
	public String cid;
	public String name;
	public String pinyin;
	public String cName;
	public String abcd;
	public String baidu_lat;
	public String baidu_lng;
	public String hot;
	public String ishot ;
	public String code ;
	public String suoxie ;

	public CityType(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public CityType()
	{
		this.id = id;
		this.name = name;
	}


public String getSuoxie()
{
	return suoxie;
}

public CityType(String cName, String cid)
{
	this.cName = cName ;
	this.cid = cid ;
}

	/**
	 * Needs name set, by the (int, String) constructor or from the JSON; otherwise this
	 * throws NullPointerException.
	 */
	public String toString()
	{
		return name.toString();
	}
}
