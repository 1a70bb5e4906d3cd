public class Debug
{
    /**
     * Prints the message when level is at most the level that the system property debug sets
     * (default 0: nothing).
     */
    public static void write( int level, String message )
    {
	if( level <= Integer.getInteger( "debug", 0 ).intValue() )
	{
	    System.out.println( message );
	}
    }
}
