package com.eltevo.saas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.huangpu.ruijin.permission.MIPUSH_RECEIVE";
  }
}
