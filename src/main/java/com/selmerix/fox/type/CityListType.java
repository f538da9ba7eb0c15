/*
 * Wraps one current CityType, an inner class that is distinct from the top-level CityType.
 */
package com.selmerix.fox.type;

public class CityListType {
	public class CityType {
		public String city_id ;
		public String name ;
	}
	public CityType currentCity ;
}
