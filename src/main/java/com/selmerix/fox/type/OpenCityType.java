/*
 * Combines hot cities of the top-level CityType, one CurrentCity and a list of OpenCitys.
 * CurrentCity.toString throws NullPointerException while name is null.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class OpenCityType
{
	public class CurrentCity
	{
		public int city_id;
		public String name;

		public String toString()
		{
			return name.toString();
		}
	}
	public ArrayList<CityType> hotCity ;
	public CurrentCity currentCity;
	public ArrayList<OpenCitys> openCity ;
}
