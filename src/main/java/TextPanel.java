/*
 * An HTML text pane that builds its page as a string in contents, which starts with a body header
 * carrying the colours, and reloads the pane from that string on every paint. Script calls append
 * text or start a new page, and a new page pushes the old one onto history. The arrow keys browse
 * history through histIndex, and paint shows a saved page whenever histIndex is below the history
 * size. H and HF wrap the text inside named tags in font tags, and U strips them again. Mouse
 * selections and hyperlinks are passed to the framework, and pages can be exported to an HTML
 * file.
 */
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;

public class TextPanel extends JPanel implements Actor, 
                                                 KeyListener, 
                                                 MouseListener, 
                                                 HyperlinkListener
{

    private JTextPane textArea;	
    private String contents;
    private String selectedText;
    private String color;
    private String bgcolor;
    private String hiColor;
    private String header;
    /**
     * Length of the header at the front of contents; it starts at 0, so the first setColors
     * replaces nothing.
     */
    private int headerlength;
    private Vector history;
    /**
     * Equal to history.size() when the current page is on show, and lower while a saved page is
     * being viewed.
     */
    private int histIndex = 0;
    private StyledDocument doc;
    private DefaultHighlighter.DefaultHighlightPainter highlightPainter = 
      new DefaultHighlighter.DefaultHighlightPainter(
	MyColor.transparentColor( "red" ) );
    private boolean paintedyet = false;
    /**
     * Number of leading line breaks in the last appended text, used by paint to keep them out of
     * the highlight.
     */
    private int offset = 0;

      private Framework framework;

    public TextPanel( String x, String y, 
                      String width, String height ) 
    {
	init( x, y, width, height, "black", "white", "red" );
    }

    public TextPanel( String x, String y, String width, String height, 
                      String color, String bgcolor, String hiColor )
    {
	init( x, y, width, height, color, bgcolor, hiColor );
    }

    private void init( String x, String y, 
                       String width, String height, 
                       String color, 
                       String bgcolor, String hiColor )
    {
	// Each value is trimmed and parsed, so non-numeric text throws NumberFormatException.
	this.setBounds( Integer.parseInt( x.trim() ), 
                        Integer.parseInt( y.trim() ), 
                        Integer.parseInt( width.trim() ), 
                        Integer.parseInt( height.trim() ) );

	this.setLayout( new BorderLayout() );

	doc = new DefaultStyledDocument();
	textArea = new JTextPane( doc );
	textArea.setContentType( "text/html" );
	textArea.setEnabled( true );
	// The pane is read-only but still enabled, so selections work, and hyperlink events are only
	// delivered when the pane is not editable.
	textArea.setEditable( false );
	textArea.addKeyListener( this );
	textArea.addMouseListener( this );
	textArea.addHyperlinkListener( this );

	setFont( "H1, H2, H3, H4, body", "sans-serif" );
	setFontSize( "body", "15" );

	contents = "";
	selectedText = "";
	history = new Vector();

	// This must come after contents is set to "", because setColors takes a substring of contents.
	setColors( color, bgcolor, hiColor );

	add( new JScrollPane( textArea ), "Center" );
    }

    public void setFontSize( String selector, String size )
    {
	((HTMLEditorKit) textArea.getEditorKit()).getStyleSheet().addRule( 
	                             selector + " {font-size: " + size + " pt; }" );
    }

    public void setFontLarge()
    {
	((HTMLEditorKit) textArea.getEditorKit()).getStyleSheet().addRule( 
	                             "H1, H2, H3, H4, body {font-size: 30 pt; }" );
    }

    public void setFont( String selector, String family )
    {
	((HTMLEditorKit) textArea.getEditorKit()).getStyleSheet().addRule( 
	                             selector + " {font-family: " + family + " }" );
    }

    public void setColors( String tcolor, String bgcolor, String hiColor )
    {
	color = tcolor;
	this.bgcolor = bgcolor;
	this.hiColor = hiColor;
	header = new String( "<body color=" + color + " " +
	                          "bgcolor=" + this.bgcolor + " >" );
	// The new header takes the old one's place at the front of contents; the page's text stays.
	contents = header + contents.substring( headerlength );
	headerlength = header.length();
	highlightPainter = new DefaultHighlighter.DefaultHighlightPainter( MyColor.transparentColor( hiColor ) );
    }

    public void newPage( String text )
    {
	// A page holding only the header is not saved, so blank pages never enter history.
	if( !contents.equals( header ) )
	{
	    history.add( contents );
	}

	contents = header;
	textArea.setText( "" );

        offset = 0;

	// Sets the index to point at the current page rather than at a saved one.
	histIndex = history.size();

	append( text, 0 );
    }

    public void addImage( String fileName )
    {
        // The image is appended with framework.path in front of the file name; offset is left
        // unchanged.
        contents = contents + "<img src=" + framework.path + fileName + ">";
    }

    public void u()
    {
    }

    /**
     * Every paint rebuilds the pane from contents, or from the saved page that the arrow keys
     * show. After the first paint, text added since the
     * last paint is highlighted from the old length plus offset, so leading line breaks stay
     * unmarked: old length 40, new 46 and offset 1 highlight 41 to 46.
     */
    public void paint( Graphics g )
    {
       int savedlength = textArea.getDocument().getLength();
        
       textArea.setText( histIndex < history.size() ? (String) history.get( histIndex ) : contents );

       if( paintedyet )
       {
           try
           {
	     int newLength = textArea.getDocument().getLength();

	     textArea.getHighlighter().addHighlight(savedlength+offset,
                                                 newLength,highlightPainter);
           }

           catch( Exception e )
           {
	     // A failed highlight is printed, and painting still goes ahead.
	     System.out.println( e );
           }
       }
       else
       {
           paintedyet = true;
       }

       super.paint( g );
    }

    public void append( String text, int offset )
    {
	this.offset = offset;
	// New text brings the current page back on show.
	histIndex = history.size();

	contents = contents + text;
    }

    public void colon( String text )
    {
       // One line break is added, so offset 1 keeps it out of the highlight.
       append( "<br>" + text, 1 );
    }

    public void colon()
    {
       append( "<br>", 1 );
    }

    public void doubleColon( String text )
    {
       append( "<br><br>" + text, 2 );
    }

    public void doubleColon()
    {
       append( "<br><br>", 2 );
    }

    public void hyphen( String text )
    {
       append( text, 0 );
    }

    public void hyphen()
    {
       append( " ", 0 );
    }

    public void bang( String text )
    {
       newPage( text );
    }

    public void bang()
    {
       newPage( "" );
    }

    public void hyperlinkUpdate( HyperlinkEvent event )
    {
	if( event.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
	{
	    // The first five characters of the URL text are dropped, and the rest is passed to
	    // framework.refer.
	    framework.refer( event.getURL().toString().trim().substring(5) );
	}
    }
    
    public void mouseClicked( MouseEvent event )
    {
	selectedText = "";
    }
    
    public void mousePressed( MouseEvent event )
    {
	// A selection made on the last release is withdrawn from the other actors by a "deActivate"
	// broadcast before it is cleared.
	if( !selectedText.equals("") && selectedText != null )
	{
	    String[] params = new String[2];
	    params[0] = "deActivate";
	    params[1] = selectedText;
	    framework.broadcast( params, this );
	}
	selectedText = "";
    }
	    
    public void mouseReleased( MouseEvent event )
    {   
	if( textArea.getSelectedText() != null )
	{
	    // The selection is trimmed, so a selection of only whitespace broadcasts nothing.
	    selectedText = textArea.getSelectedText().trim();
          
	    Debug.write( 1, "Selected Text= " + selectedText );

	    if( !selectedText.equals("") )
	    {
		String[] params = new String[2];
		params[0] = "activate";	  
		params[1] = selectedText;
		framework.broadcast( params, this );
	    }
	}
    }

    public void mouseEntered( MouseEvent event ) 
    {}

    public void mouseExited( MouseEvent event ) 
    {}

    public void keyPressed( KeyEvent event ) 
    {}

    public void keyTyped( KeyEvent event ) 
    {}

    public void keyReleased( KeyEvent event )
    {
	int code;

	code = event.getKeyCode();

	// With three saved pages and the current page on show (index 3), LEFT shows page 2, and RIGHT
	// from page 2 returns to contents at index 3.
	if( code == KeyEvent.VK_LEFT )
	{
	    if( histIndex <= 0 )
	    {
		histIndex = 0 ;
	    }
	    else
	    {
		textArea.setText( (String) history.get( --histIndex ));
	    }
	}
	else if( code == KeyEvent.VK_UP )
	{
	    // UP jumps to the oldest saved page, if there is one.
	    if( history.size() > 0 )
	    {
		textArea.setText( (String) history.get( 0 ) );
		histIndex = 0;
	    }
	}
	else if( code == KeyEvent.VK_RIGHT )
	{
	    if( histIndex >= history.size() )
	    {
		histIndex = history.size();
	    }
	    else if( histIndex == history.size() -1 )
	    {
		histIndex = history.size();
		textArea.setText( contents );
	    }
	    else
	    {
		textArea.setText( (String) history.get( ++histIndex ) ); 
	    }

	}
	else if( code == KeyEvent.VK_DOWN )
	{
	    // DOWN returns straight to the current page from any saved one.
	    if( histIndex < history.size() )
	    {
		textArea.setText( contents ); 
		histIndex = history.size();
	    }
	}
    }

    public void HF( String tags, String color )
    {
	// Adds text colour inside each named tag by rewriting contents; the change shows on the next
	// paint.
	contents = Hmany( contents, tags, 
                   "<font color=" + color + ">" );
    }

    public void H( String tags, String color )
    {
	contents = Hmany( contents, tags, 
                   "<font bgcolor=" + 
                   MyColor.getTransparentColor( color ) + ">" );
    }

    /**
     * Each tag is searched from where the previous tag's end tag was found, so the tags must occur
     * in the listed order; "<b>hi</b>" with tag "b" becomes "<b>" plus replace, then
     * "hi</font></b>".
     */
    public static String Hmany( String text, String tags, String replace )
    {
	String result = "";
	int startOffset = 0;
	int endOffset = 0;
	int tagOffset;
	String startTag;
	String   endTag;
	String   tag;
	StringTokenizer tokenizer;	

	tokenizer = new StringTokenizer( tags, ",", false );

      	
        //Tokenising each word separated by comma and highlighting them

	while( tokenizer.hasMoreTokens() )
	{
	    tag = tokenizer.nextToken().trim();
	    startTag = "<" + tag + ">";
	    tagOffset = text.indexOf( startTag, startOffset );
	    endTag = "</" + tag + ">";
	    // -2 only keeps the missing-start case out of the missing-end branch.
	    endOffset = ( tagOffset == -1 ) ? -2 : text.indexOf( endTag, tagOffset );

	    // Warn user if the start and/or end tags are missing from the text
	   
	    if( tagOffset == -1 )
	    {
                Notifier.showError("Highlighting Error","Start highlight tag " 
				   + startTag + " not found.  Tags must be present" +
				   " in the text in the order " 
				   + tags );
	    }
	    else if( endOffset == -1 )
	    {
                Notifier.showError("Highlighting Error", "End highlight tag " 
				   + endTag + " not found.  Tags must be present" +
				   " in" + text.substring( tagOffset ) + " " +
				   "in the order " + tags );
	    }
	    else
	    {
		result += text.substring( startOffset, 
				    tagOffset + startTag.length() ) + 
				    replace +
				    text.substring( tagOffset + startTag.length(), endOffset ) + 
				    "</font>";
		// Starting from the end tag means it is copied as part of the next chunk or the final
		// tail.
		startOffset = endOffset;
	    }
	}

	return result + text.substring( startOffset );
    }

    /**
     * Reverses Hmany: for each tag, found in order, the "<font ...>" right after the start tag and
     * the "</font>" right before the end tag are removed, so "<b><font color=red>hi</font></b>"
     * becomes "<b>hi</b>". Tags without a font tag are skipped without a message.
     */
    public static String Uinternal( String text, String tags )
    {
	String result = "";
	int startOffset = 0;
	int endOffset = 0;
	int startPos = 0;
	int contentPos = 0;
	int endPos = 0;
	String startTag;
	String fontTag;
	String endTag;
	String tag;
	StringTokenizer tokenizer;

	tokenizer = new StringTokenizer( tags, ",", false );

	while(tokenizer.hasMoreTokens()){
	    tag = tokenizer.nextToken().trim();
	    startTag = "<" + tag + ">";
	    fontTag = startTag + "<font ";
	    endTag = "</font></" + tag + ">";
	    startOffset = text.indexOf( fontTag, endOffset );
	    if( startOffset > -1 )
	    {
		// keep the tag itself, drop the font tag that follows it
		startPos = startOffset + startTag.length();
		contentPos = text.indexOf( ">", startPos ) + 1;
		endPos = text.indexOf( endTag, contentPos );
		result += text.substring( endOffset, startPos ) +
                          text.substring( contentPos, endPos );
		// endOffset lands on "</tag>", so the tag itself is kept in the next copy.
		endOffset = endPos + "</font>".length();
	    }
	}

	return result + text.substring( endOffset );
    }

    public void receiveBroadcast( String params[] )
    {}

    public Object get( String param )
    {
        // Echoes the requested name back.
        return param;
    }

    public void registerObject( String name, Object objectClass ) 
    {}

    /**
     * Must be called before show, hide, addImage, links or selections, since they all use
     * framework.
     */
    public void setFramework( Framework f )
    {
	this.framework = f;
    }

    public void hide()
    {
	framework.hide( this );
    }

    public void show()
    {
	framework.show( this );
    }

    public void displayMessage( String caption, String message )
    {
        Notifier.showMessage( caption, message );
    }

    public void displayInformation( String caption, String message )
    {
        Notifier.showInformation( caption, message );
    }

    public void U( String tags )
    {
	contents = Uinternal( contents, tags );
        // After stripping, offset is cleared so the next paint highlights from the old length.
        offset = 0;
    }

    public void createHTMLDoc( String filename ) {
	OutputStream os = null;
	try {
	    File f = new File(filename+".html");
	    // The FileOutputStream creates or empties the file, so the append that follows starts from
	    // an empty file; the stream itself is only closed.
	    os = new BufferedOutputStream(new FileOutputStream(f));
            this.appendFile(filename+".html");
	}catch(IOException e){
	    Notifier.showError( "Export Error", filename + ".html\n" + e );
	}finally {
	    try {
		if (os !=null) os.close();
	    }catch(Throwable t){}
	}
    }

    public void appendFile( String filename ) throws IOException
    {
	// The file is opened in append mode, so each call adds another html document to the end of the
	// file.
	FileWriter fw = new FileWriter( filename, true );

        fw.write( "<html><body>" );

	if( history.size() > 0 )
	{
	    // Each saved page is followed by a rule, and the current page is written last.
	    for( int i = 0; i < history.size(); i++ )
            {
		fw.write( (String) history.get( i ) );
	        fw.write( "<br><hr><br>" );
	    }
	}	

	fw.write( contents ); 

        fw.write( "</body></html>" );

	fw.close();
    }

    public String writeContents( String name ) 
    {
        String tmpStr;

        // Builds the same export as a string: a heading, each saved page preceded by a rule, then
        // the current page.
        tmpStr = new String( "<h2>Panel " + name + "</h2>" );

	if( history.size() > 0 )
	{
	    for( int i = 0; i < history.size(); i++ )
            {
		tmpStr = tmpStr + "<hr><br>" + history.get( i );
	    }
	}	

	tmpStr = tmpStr + contents + "<br>";

        return( tmpStr );
    }

    public void printelements()
    {
	// Prints each element of doc's tree to standard output, visiting them in the order
	// ElementIterator gives.
	Element root = doc.getDefaultRootElement();  
	ElementIterator itr = new ElementIterator(root);
	Element e;
  
        while((e = itr.next())!= null)
	    System.out.println(e);
    }
}
