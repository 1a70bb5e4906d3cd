/**
 * Holds one global flag, suppressTimer, off by default.
 */
public class GlobalConstants
{
    public static boolean suppressTimer = false;
}
