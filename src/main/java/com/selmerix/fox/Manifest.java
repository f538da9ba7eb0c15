package com.selmerix.fox;

public final class Manifest
{
  public static final class permission
  {
    /**
     * The permission name ends with com.jycs.fox, not with the application id com.selmerix.fox.
     */
    public static final String fox = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.jycs.fox";
  }
}
