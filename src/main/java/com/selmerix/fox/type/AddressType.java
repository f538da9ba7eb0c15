/*
 * Holds one address record as public string fields with no logic or checks; because it is
 * Serializable, an instance can travel through Java serialization.
 */
package com.selmerix.fox.type;

import java.io.Serializable;

public class AddressType implements Serializable {
	public String id ;
	public String name ;
	public String province ;
	public String city ;
	public String area ;
	public String address ;
	public String tel ;
	public String is_default ;
	public String province_id ;
	public String city_id ;
	public String area_id ;
}
