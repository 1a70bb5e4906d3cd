import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of a lesson file: creation, method call, text, continuation, blank or bookmark line.
 */
public class ParsedInfo
{
    private static final Pattern BOOKMARK = Pattern.compile( "\\[(.*)\\]\\s*" );
    private static final Pattern CALL = Pattern.compile( "(\\w+)\\s*(=\\s*|\\.)(\\w+)\\s*\\((.*)\\)\\s*" );
    private static final Pattern TEXT = Pattern.compile( "(\\w+)\\s*(::|:|!|-)(.*)" );
    private static final Pattern PARAMETER = Pattern.compile( "\"([^\"]*)\"" );

    private String line;
    private String symbol;
    private String objectName = "";
    private String actorMethod = "";
    private Vector parameters = new Vector();

    public ParsedInfo( String line )
    {
	Matcher m;

	this.line = line;

	if( line.trim().length() == 0 )
	{
	    symbol = "blank line";
	}
	else if( Character.isWhitespace( line.charAt( 0 ) ) )
	{
	    symbol = "continuation line";
	}
	else if( ( m = BOOKMARK.matcher( line ) ).matches() )
	{
	    symbol = "bookmark";
	    objectName = m.group( 1 );
	}
	else if( ( m = CALL.matcher( line ) ).matches() )
	{
	    symbol = m.group( 2 ).substring( 0, 1 );
	    objectName = m.group( 1 );
	    actorMethod = m.group( 3 );
	    Matcher p = PARAMETER.matcher( m.group( 4 ) );
	    while( p.find() )
	    {
		parameters.add( p.group( 1 ) );
	    }
	}
	else if( ( m = TEXT.matcher( line ) ).matches() )
	{
	    symbol = m.group( 2 );
	    objectName = m.group( 1 );
	    actorMethod = symbol.equals( "!" ) ? "bang" : symbol.equals( ":" ) ? "colon" 
	                : symbol.equals( "::" ) ? "doubleColon" : "hyphen";
	    add( m.group( 3 ).trim() );
	}
	else
	{
	    // No actor runs this symbol, so running the line reports an Execution Error.
	    symbol = "unknown line";
	}
    }

    public String getSymbol()
    {
	return symbol;
    }

    public String getObjectName()
    {
	return objectName;
    }

    public String getActorMethod()
    {
	return actorMethod;
    }

    public Vector getParameters()
    {
	return parameters;
    }

    /**
     * The words of a continuation line join the text parameter after one space.
     */
    public void add( String words )
    {
	if( parameters.isEmpty() )
	{
	    if( words.length() > 0 )
	    {
		parameters.add( words );
	    }
	}
	else
	{
	    parameters.set( 0, parameters.get( 0 ) + " " + words );
	}
    }

    /**
     * Runs the line on the actors in store and returns its symbol; a failure is reported and the
     * lesson goes on.
     */
    public String processParsedInfo( Hashtable store, Framework framework )
    {
	if( symbol.equals( "blank line" ) || symbol.equals( "continuation line" ) 
	    || symbol.equals( "bookmark" ) )
	{
	    return symbol;
	}

	Class[] types = new Class[ parameters.size() ];
	Arrays.fill( types, String.class );
	try
	{
	    if( symbol.equals( "=" ) )
	    {
		Actor actor = (Actor) Class.forName( actorMethod ).getConstructor( types )
		                           .newInstance( parameters.toArray() );
		actor.setFramework( framework );
		// Jumps replay creation lines, so the actor they replace leaves the stage.
		Actor old = (Actor) store.put( objectName, actor );
		if( old != null )
		{
		    old.hide();
		}
		actor.show();
	    }
	    else
	    {
		Object actor = store.get( objectName );
		if( actor == null )
		{
		    throw new Exception( "No actor named \"" + objectName + "\"" );
		}
		actor.getClass().getMethod( actorMethod, types ).invoke( actor, parameters.toArray() );
	    }
	}
	catch( Exception e )
	{
	    Throwable cause = ( e instanceof InvocationTargetException ) ? e.getCause() : e;
	    Notifier.showError( "Execution Error", line + "\n" + cause );
	}
	return symbol;
    }

    public String toString()
    {
	return line;
    }
}
