/*
 * Wraps an int success and one PushDetail whose string fields start null. PushDetail needs an
 * enclosing PushDat when built with new.
 */
package com.selmerix.fox.type;

public class PushDat
{
	public class PushDetail
	{
		public String title = null;
		public String description = null;
		public String code = null;
		public String data = null;
		public String type = null;
	}
	public int success;
	public PushDetail data;
}
