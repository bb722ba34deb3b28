/*
 * Exposes the package's JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package cn.lansabex.yrkj;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.lansabex.yrkj.permission.JPUSH_MESSAGE";
  }
}
