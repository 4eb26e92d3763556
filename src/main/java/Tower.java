/*
 * MIDlet entry point that creates the game canvas once, shows it on start, hides it on pause and
 * exits on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tower extends MIDlet
{
	public Display m_display;
	public GameCanvas m_canvas;

	public void startApp()
	{
		m_display = Display.getDisplay(this);
		if (m_canvas == null)
			m_canvas = new GameCanvas(this);

		m_display.setCurrent(m_canvas);
	}

	public void pauseApp()
	{
		m_canvas.hideNotify();
	}

	public void destroyApp( boolean unconditional )
	{
		notifyDestroyed();
	}
}
