import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Shows messages in dialogs that are not modal, so the lesson goes on while they stand.
 */
public class Notifier
{
    public static void showError( String caption, String message )
    {
	show( caption, message, JOptionPane.ERROR_MESSAGE );
    }

    public static void showMessage( String caption, String message )
    {
	show( caption, message, JOptionPane.PLAIN_MESSAGE );
    }

    public static void showInformation( String caption, String message )
    {
	show( caption, message, JOptionPane.INFORMATION_MESSAGE );
    }

    private static void show( String caption, String message, int type )
    {
	JDialog dialog = new JOptionPane( message, type ).createDialog( caption );
	dialog.setModal( false );
	// On top, since each Next brings the lesson's window to the front.
	dialog.setAlwaysOnTop( true );
	dialog.setVisible( true );
    }
}
