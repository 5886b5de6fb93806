/*
 * Exposes the application's custom permission name as a string constant.
 */
package nl.norrotra.fund;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="nl.norrotra.fund.permission.C2D_MESSAGE";
  }
}
