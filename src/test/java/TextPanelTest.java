/*
 * Checks TextPanel's highlighting, undoing, colours and repaint on a 50 by 50 panel. JUnit builds
 * a fresh panel for each test. The page that writeContents returns is compared before and after
 * each change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

public class TextPanelTest
{
    private TextPanel panel = new TextPanel( "0", "0", "50", "50" );

    @After
    public void closeWindows()
    {
	for( Window w : Window.getWindows() )
	{
	    w.dispose();
	}
    }

    @Test
    public void highlightsOverTwoTagsAreUndone()
    {
	panel.colon( "A <b>size</b> and a <i>direction</i>." );
	String before = panel.writeContents( "p" );
	// The tag list may have spaces after commas, as here, or none, as below.
	panel.HF( "b, i", "red" );
	assertTrue( panel.writeContents( "p" ).contains( 
	                "A <b><font color=red>size</font></b> and a <i><font color=red>direction</font></i>." ) );
	panel.U( "b, i" );
	assertEquals( before, panel.writeContents( "p" ) );
	panel.H( "b,i", "yellow" );
	// Yellow laid half over white gives (255+255)/2 = ff for red and green and (0+255)/2 = 7f for
	// blue.
	assertTrue( panel.writeContents( "p" ).contains( "<b><font bgcolor=#ffff7f>size</font></b>" ) );
	panel.U( "b,i" );
	assertEquals( before, panel.writeContents( "p" ) );
    }

    @Test
    public void aMissingTagIsReportedAndLeavesTheText()
    {
	// A tag that is absent, or opened but never closed, leaves the text as it was and shows a
	// Highlighting Error.
	assertEquals( "A <b>size</b>", TextPanel.Hmany( "A <b>size</b>", "i", "<font>" ) );
	assertEquals( "A <b>size", TextPanel.Hmany( "A <b>size", "b", "<font>" ) );
	assertEquals( 2, FrameworkTest.dialogs( "Highlighting Error" ) );
    }

    @Test
    public void setColorsKeepsThePagesText()
    {
	panel.colon( "kept" );
	panel.setColors( "red", "#000000", "blue" );
	assertEquals( "<h2>Panel p</h2><body color=red bgcolor=#000000 ><br>kept<br>", 
	              panel.writeContents( "p" ) );
    }

    @Test
    public void aRepaintKeepsTheSavedPageOnShowUntilNewText()
    {
	JTextPane pane = (JTextPane) ( (JScrollPane) panel.getComponent( 0 ) ).getViewport().getView();
	// An offscreen image's Graphics lets paint run without a visible window.
	Graphics g = new BufferedImage( 50, 50, BufferedImage.TYPE_INT_RGB ).getGraphics();
	panel.bang( "first" );
	panel.bang( "second" );
	panel.keyReleased( new KeyEvent( pane, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, ' ' ) );
	// After the left-arrow release, painting still shows first rather than the latest text.
	panel.paint( g );
	assertTrue( pane.getText().contains( "first" ) );
	panel.colon( "third" );
	panel.paint( g );
	assertTrue( pane.getText().contains( "third" ) );
    }
}
