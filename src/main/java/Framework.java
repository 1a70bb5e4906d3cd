/*
 * Reads each lesson file line by line into a Lesson, then builds a window whose stage holds the
 * actors' components and whose buttons and text field drive the current lesson. Every line becomes
 * an entry. A continuation line's trimmed text is also passed to appendToLast, and a bookmark
 * line's name is passed to addBookmark. Actors live in store under their object names, and
 * broadcast walks store to reach them. After construction the window is only packed, so nextLesson
 * must be called to start the first lesson.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Loads the lesson files, shows the window with its stage and controls, and joins the actors.
 */
public class Framework implements ActionListener
{
    /**
     * Read by the buttons, addLine, refer and nextLesson but never set here; while it is null,
     * indexOf gives -1, so nextLesson starts the first lesson.
     */
    public Lesson currentLesson;
    public boolean suppressTimer = false;
    /**
     * Object name to actor; broadcast casts every value to Actor, so only actors may be put here.
     */
    public Hashtable store = new Hashtable();
    public JFrame gui;
    public String path;

    /**
     * Lessons in command-line order, which is the order nextLesson plays them in.
     */
    private Vector lessons = new Vector();
    /**
     * A null layout, so each component on the stage appears only where its own bounds place it.
     */
    private JPanel stage = new JPanel( null );
    private JMenu bookmarks = new JMenu( "Bookmarks" );
    /**
     * Package-private so the tests can type into it and post Enter.
     */
    JTextField field = new JTextField();

    public static void main( String[] args ) throws IOException
    {
	// With no file, reading files[0] for path below would throw.
	if( args.length == 0 )
	{
	    System.out.println( "usage: java -jar lessons.jar lesson.lec [lesson.lec ...]" );
	    System.exit( 1 );
	}
	new Framework( args ).nextLesson();
    }

    public Framework( String[] files ) throws IOException
    {
	for( int i = 0; i < files.length; i++ )
	{
	    Lesson lesson = new Lesson( files[i], this );
	    // Lesson files are always read as UTF-8, whatever the platform charset.
	    BufferedReader in = new BufferedReader( new InputStreamReader( 
	                                            new FileInputStream( files[i] ), "UTF-8" ) );
	    String line;
	    while( ( line = in.readLine() ) != null )
	    {
		ParsedInfo pi = new ParsedInfo( line );
		// getPrev needs an entry before it; a first line that is a continuation joins nothing.
		if( pi.getSymbol().equals( "continuation line" ) && lesson.getDialogues().size() > 0 )
		{
		    lesson.appendToLast( line.trim() );
		}
		else if( pi.getSymbol().equals( "bookmark" ) )
		{
		    lesson.addBookmark( pi.getObjectName() );
		}
		// Continuation and bookmark lines are still added, so the queue matches the file line for
		// line, as eachEntryGivesItsLineBackAsRead checks.
		lesson.add( pi );
	    }
	    in.close();
	    lessons.add( lesson );
	}
	// File URI of the folder holding the first file; for example, lessons/vectors.lec gives the
	// URI of its lessons folder.
	path = new File( files[0] ).getAbsoluteFile().getParentFile().toURI().toString();

	// show() also repaints, since a TextPanel takes its text from contents when it is painted.
	gui = new JFrame()
	{
	    public void show()
	    {
		super.show();
		repaint();
	    }
	};
	// This size sets what pack gives the window, plus the controls and menu bar.
	stage.setPreferredSize( new Dimension( 800, 600 ) );
	JPanel buttons = new JPanel();
	// Each label is also the button's action command that actionPerformed compares against.
	String[] names = { "Back", "Previous bookmark", "Next bookmark", "Next" };
	for( int i = 0; i < names.length; i++ )
	{
	    JButton button = new JButton( names[i] );
	    button.addActionListener( this );
	    buttons.add( button );
	}
	field.addActionListener( this );
	JPanel controls = new JPanel( new BorderLayout() );
	controls.add( buttons, "North" );
	controls.add( field, "South" );
	JMenuBar bar = new JMenuBar();
	bar.add( bookmarks );
	gui.setJMenuBar( bar );
	gui.getContentPane().add( stage, "Center" );
	gui.getContentPane().add( controls, "South" );
	// JFrame runs the window listeners before its default close operation, so each lesson prints
	// its lec file before the program exits.
	gui.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
	gui.addWindowListener( new WindowAdapter()
	{
	    public void windowClosing( WindowEvent event )
	    {
		for( int i = 0; i < lessons.size(); i++ )
		{
		    ( (Lesson) lessons.get( i ) ).printlecfile();
		}
	    }
	} );
	// Sizes the window without showing it; gui.show in addLine is what makes it visible here.
	gui.pack();
    }

    public void actionPerformed( ActionEvent event )
    {
	String command = event.getActionCommand();
	// Checked by source first, because the field's action command is its text, and a typed "Next"
	// would otherwise act as the button.
	if( event.getSource() == field )
	{
	    addLine( field.getText() );
	}
	else if( command.equals( "Next" ) )
	{
	    currentLesson.play( 0 );
	}
	else if( command.equals( "Back" ) )
	{
	    currentLesson.jumpToLineNo( currentLesson.getDialogues().getPrevFrameNo() );
	}
	else if( command.equals( "Previous bookmark" ) )
	{
	    currentLesson.jumpToPreviousBookmark();
	}
	else if( command.equals( "Next bookmark" ) )
	{
	    currentLesson.jumpToNextBookmark();
	}
    }

    /**
     * Runs a typed line and puts it into the current lesson: before the blank line that ended the
     * frame on show, or after the last line run when a jump stopped inside a frame.
     */
    private void addLine( String line )
    {
	ParsedInfo pi = new ParsedInfo( line );
	pi.processParsedInfo( store, this );
	ExecutionQueue dialogues = currentLesson.getDialogues();
	// The index of the last entry run, since getIndex points at the next one to run.
	int last = dialogues.getIndex() - 1;
	if( last >= 0 && dialogues.get( last ).getSymbol().equals( "blank line" ) )
	{
	    currentLesson.vAddToExecutionQAtCurrentIndex( pi );
	}
	else
	{
	    currentLesson.vAddToExecutionQAfterCurrentIndex( pi );
	}
	field.setText( "" );
	// Through the overridden show, this also repaints, so a typed text line appears at once.
	gui.show();
    }

    /**
     * Begins the lesson after the current one, in the order given; after the last it does nothing.
     */
    public void nextLesson()
    {
	int next = lessons.indexOf( currentLesson ) + 1;
	if( next < lessons.size() )
	{
	    Lesson lesson = (Lesson) lessons.get( next );
	    gui.setTitle( lesson.getName() );
	    bookmarks.removeAll();
	    Vector names = lesson.getBookmarkNames();
	    for( int i = 0; i < names.size(); i++ )
	    {
		JMenuItem item = new JMenuItem( (String) names.get( i ) );
		// The lesson itself handles bookmark menu items, using the item's name as the command.
		item.addActionListener( lesson );
		bookmarks.add( item );
	    }
	    // Reset before play, so a lesson always starts from its first entry.
	    lesson.reset();
	    lesson.play( 0 );
	}
    }

    public void refer( String name )
    {
	currentLesson.jumpToLineNo( currentLesson.getLineNo( name ) );
    }

    public void broadcast( String[] params, Actor sender )
    {
	Enumeration actors = store.elements();
	while( actors.hasMoreElements() )
	{
	    Actor actor = (Actor) actors.nextElement();
	    // Compared by identity, so only the sender is skipped; a null sender reaches every actor.
	    if( actor != sender )
	    {
		actor.receiveBroadcast( params );
	    }
	}
    }

    public void show( Component c )
    {
	stage.add( c );
	// Adding needs a revalidate to lay out the new component; removing only needs a repaint.
	stage.revalidate();
	stage.repaint();
    }

    public void hide( Component c )
    {
	stage.remove( c );
	stage.repaint();
    }
}
