/*
 * Serializable record of five string fields, including order_sn and created_at.
 */
package com.selmerix.fox.type;

import java.io.Serializable;

public class ServiceType implements Serializable {
	public String id ;
	public String title ;
	public String content ;
	public String order_sn ;
	public String created_at ;
}
