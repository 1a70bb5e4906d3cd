import java.awt.Color;

public class MyColor
{
    /**
     * The colour of that name, a java.awt.Color constant such as red or #rrggbb, with alpha 128.
     */
    public static Color transparentColor( String name )
    {
	Color c;
	try
	{
	    c = name.startsWith( "#" ) ? Color.decode( name ) 
	                               : (Color) Color.class.getField( name ).get( null );
	}
	catch( Exception e )
	{
	    throw new IllegalArgumentException( "No colour named " + name );
	}
	return new Color( c.getRed(), c.getGreen(), c.getBlue(), 128 );
    }

    /**
     * That colour laid half over white, as "#rrggbb" for HTML.
     */
    public static String getTransparentColor( String name )
    {
	Color c = transparentColor( name );
	return String.format( "#%02x%02x%02x", ( c.getRed() + 255 ) / 2, 
	                      ( c.getGreen() + 255 ) / 2, ( c.getBlue() + 255 ) / 2 );
    }
}
