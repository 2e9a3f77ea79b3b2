/*
 * Holds a process-wide static flag and user name, with no logic.
 */
package app.catalog;

public class SessionFlags {
  public static boolean enabled;
  public static String userName;
}
