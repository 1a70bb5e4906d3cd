/*
 * Builds a Framework over the sample lessons and checks playing, jumping, typed lines, error
 * reports, HTML export and saving. It goes through the same calls that the buttons and the field
 * make. Most tests read the page of the text panel t1 through writeContents. Dialogs are counted
 * by title, and after each test every window is disposed, so the counts start from zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.After;
import org.junit.Test;

public class FrameworkTest
{
    static final String VECTORS = "lessons/vectors.lec";

    /**
     * Disposing all windows keeps dialogs from one test out of the next test's counts.
     */
    @After
    public void closeWindows()
    {
	for( Window w : Window.getWindows() )
	{
	    w.dispose();
	}
    }

    /**
     * Counts only visible dialogs whose title matches exactly; TextPanelTest uses it too.
     */
    static int dialogs( String title )
    {
	int n = 0;
	for( Window w : Window.getWindows() )
	{
	    if( w instanceof Dialog && w.isVisible() && ( (Dialog) w ).getTitle().equals( title ) )
	    {
		n++;
	    }
	}
	return n;
    }

    /**
     * nextLesson is what plays the first frame, so every test starts on it.
     */
    private Framework start( String... files ) throws Exception
    {
	Framework f = new Framework( files );
	f.nextLesson();
	return f;
    }

    private String text( Framework f )
    {
	// Assumes the lesson has created a TextPanel named t1.
	return ( (TextPanel) f.store.get( "t1" ) ).writeContents( "t1" );
    }

    private void press( Framework f, String button )
    {
	// The source is the framework, not the field, so the command is matched against the button
	// labels.
	f.actionPerformed( new ActionEvent( f, ActionEvent.ACTION_PERFORMED, button ) );
    }

    private List<String> entries( Framework f )
    {
	List<String> result = new ArrayList<String>();
	ExecutionQueue q = f.currentLesson.getDialogues();
	for( int i = 0; i < q.size(); i++ )
	{
	    result.add( q.get( i ).toString() );
	}
	return result;
    }

    @Test
    public void nextPlaysFrameByFrameAndOnIntoTheSecondLesson() throws Exception
    {
	Framework f = start( VECTORS, "lessons/sums.lec" );
	assertTrue( text( f ).contains( "A vector has a <b>size</b> and a <i>direction</i>." ) );
	assertFalse( text( f ).contains( "tip to tail" ) );
	press( f, "Next" );
	assertTrue( text( f ).contains( "tip to tail" ) );
	assertFalse( text( f ).contains( "Components" ) );
	press( f, "Next" );
	// The third Next runs past the end of vectors.lec, so nextLesson starts sums.lec and sets the
	// title to its path.
	press( f, "Next" );
	assertEquals( "lessons/sums.lec", f.gui.getTitle() );
	assertTrue( text( f ).contains( "<h2>Sums</h2>" ) );
    }

    @Test
    public void aFailingLineIsReportedAndTheLessonGoesOn() throws Exception
    {
	File lesson = File.createTempFile( "bad", ".lec" );
	lesson.deleteOnExit();
	// Four lines fail: t9 names no actor, nosuch is no method, the third has no form and so no
	// actor, and nocolour is no colour. The lines after them still run.
	Files.write( lesson.toPath(), Arrays.asList( "t1 = TextPanel(\"0\", \"0\", \"50\", \"50\")",
	             "t9: nobody", "t1.nosuch(\"x\")", "no form at all", "t1.H(\"b\", \"nocolour\")",
	             "t1: still <b>runs</b>", "t1.HF(\"b\", \"red\")" ) );
	Framework f = start( lesson.getPath() );
	assertEquals( 4, dialogs( "Execution Error" ) );
	assertTrue( text( f ).contains( "still <b><font color=red>runs</font></b>" ) );
    }

    @Test
    public void createHTMLDocWritesThePanelsPages() throws Exception
    {
	Framework f = start( VECTORS );
	press( f, "Next" );
	press( f, "Next" );
	// createHTMLDoc writes to this name with .html added.
	File out = File.createTempFile( "pages", "" );
	new ParsedInfo( "t1.createHTMLDoc(\"" + out + "\")" ).processParsedInfo( f.store, f );
	File html = new File( out + ".html" );
	html.deleteOnExit();
	String written = new String( Files.readAllBytes( html.toPath() ), StandardCharsets.UTF_8 );
	assertTrue( written.matches( "<html><body><body[^>]*><h2>Vectors.*<hr>.*Components.*</body></html>" ) );
    }

    @Test
    public void eachEntryGivesItsLineBackAsRead() throws Exception
    {
	Framework f = start( VECTORS );
	assertEquals( Files.readAllLines( new File( VECTORS ).toPath() ), entries( f ) );
    }

    @Test
    public void backReplaysThePreviousFrame() throws Exception
    {
	Framework f = start( VECTORS );
	String first = text( f );
	press( f, "Next" );
	// A second Back on the first frame stays on the first frame.
	press( f, "Back" );
	assertEquals( first, text( f ) );
	press( f, "Back" );
	assertEquals( first, text( f ) );
    }

    @Test
    public void bookmarkJumpsLandOnTheBookmarksLines() throws Exception
    {
	Framework f = start( VECTORS );
	ExecutionQueue q = f.currentLesson.getDialogues();
	press( f, "Next bookmark" );
	assertEquals( "[components]", q.get( q.getIndex() ).toString() );
	press( f, "Previous bookmark" );
	assertEquals( "[basics]", q.get( q.getIndex() ).toString() );
	// Takes the same path as picking components in the Bookmarks menu.
	f.currentLesson.actionPerformed( new ActionEvent( this, 0, "components" ) );
	assertEquals( 13, q.getIndex() );
	f.refer( "basics" );
	assertEquals( 3, q.getIndex() );
	// An unknown name reports one Execution Error.
	f.refer( "nowhere" );
	assertEquals( 1, dialogs( "Execution Error" ) );
	assertEquals( 7, q.getIndex() );
    }

    @Test
    public void anAddedLineRunsAndStandsWhereTheFrameOnShowEnds() throws Exception
    {
	Framework f = start( VECTORS );
	List<String> lines = Files.readAllLines( new File( VECTORS ).toPath() );
	f.field.setText( "t1: typed after Next" );
	f.field.postActionEvent();
	// The frame on show ended in a blank line, so the typed line is inserted at 6.
	lines.add( 6, "t1: typed after Next" );
	assertEquals( lines, entries( f ) );
	assertTrue( text( f ).contains( "typed after Next" ) );
	assertEquals( "", f.field.getText() );

	f.refer( "basics" );
	f.field.setText( "t1: typed after a jump" );
	f.field.postActionEvent();
	// After the jump, the last line run is not blank, so the typed line goes right after it at 3,
	// and Next then plays it before "A vector has".
	lines.add( 3, "t1: typed after a jump" );
	assertEquals( lines, entries( f ) );
	press( f, "Next" );
	assertTrue( text( f ).contains( "typed after a jump<br>A vector has" ) );
    }

    /**
     * Until stopped, presses Save in each file chooser that opens, after typing name when one is
     * given, and closes any other dialog, noting its title.
     */
    private Timer answer( final String name, final List<String> titles )
    {
	// Fires every 100 ms on the Swing event thread, so it can answer while printlecfile waits on a
	// dialog.
	Timer timer = new Timer( 100, new ActionListener()
	{
	    public void actionPerformed( ActionEvent event )
	    {
		for( Window w : Window.getWindows() )
		{
		    if( w instanceof JDialog && w.isVisible() )
		    {
			// In a file chooser dialog, the chooser is the content pane's first component.
			Component c = ( (JDialog) w ).getContentPane().getComponent( 0 );
			if( c instanceof JFileChooser )
			{
			    BasicFileChooserUI ui = (BasicFileChooserUI) ( (JFileChooser) c ).getUI();
			    if( name != null )
			    {
				ui.setFileName( name );
			    }
			    // The same as pressing Save.
			    ui.getApproveSelectionAction().actionPerformed( event );
			}
			else
			{
			    titles.add( ( (JDialog) w ).getTitle() );
			    w.dispose();
			}
		    }
		}
	    }
	} );
	timer.start();
	return timer;
    }

    @Test
    public void saveWritesOverTheLessonOrSaysItFailed() throws Exception
    {
	File lesson = new File( "target/saved/vectors.lec" );
	// Saves a copy under target, so the sample lesson is never written over.
	lesson.getParentFile().mkdirs();
	Files.copy( new File( VECTORS ).toPath(), lesson.toPath(), StandardCopyOption.REPLACE_EXISTING );
	Framework f = start( lesson.getPath() );
	f.field.setText( "t1: saved" );
	f.field.postActionEvent();
	List<String> titles = new ArrayList<String>();
	// With no name typed, Save keeps the chooser's proposed file, which the test expects to be the
	// lesson copy.
	Timer timer = answer( null, titles );
	f.currentLesson.printlecfile();
	timer.stop();
	assertTrue( Files.readAllLines( lesson.toPath() ).contains( "t1: saved" ) );
	// A folder that does not exist makes the save fail with one Save Error dialog.
	timer = answer( "/nowhere/vectors.lec", titles );
	f.currentLesson.printlecfile();
	timer.stop();
	assertEquals( Arrays.asList( "Save Error" ), titles );
    }
}
