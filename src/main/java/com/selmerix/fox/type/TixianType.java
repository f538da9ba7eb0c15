/*
 * Wraps a list of Tixian records, each with an int status and five string fields. Tixian needs an
 * enclosing instance when built with new.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class TixianType {
	public class Tixian {
		public int status ;
		public String created_at ;
		public String value ;
		public String bank ;
		public String bank_carder ;
		public String bank_card ;
	}
	public ArrayList<Tixian> items ;
}
