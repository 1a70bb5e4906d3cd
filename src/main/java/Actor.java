/**
 * What Framework and ParsedInfo call on an actor that a lesson creates.
 */
public interface Actor
{
    public void setFramework( Framework f );

    public void receiveBroadcast( String params[] );

    public void show();

    public void hide();
}
