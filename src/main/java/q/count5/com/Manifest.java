/*
 * Holds the permission name for C2D messages as a constant.
 */
package q.count5.com;

public final class Manifest 
{
	public static final class permission 
    {
        public static final String C2D_MESSAGE = "q.count5.com.permission.C2D_MESSAGE";
    }
}
