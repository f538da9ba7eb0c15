/*
 * Wraps a list of BalanceType entries. BalanceType is a non-static inner class, so creating one
 * with new needs an enclosing BalanceListType.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class BalanceListType
{
	public class BalanceType
	{
		public String id ;
		public int type ;
		public String detail ;
		public String value ;
		public String created_at ;
	}
	public ArrayList<BalanceType> items ;
}
