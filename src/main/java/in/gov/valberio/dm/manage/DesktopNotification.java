package in.gov.valberio.dm.manage;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DesktopNotification
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DesktopNotification.class);
	private static final DesktopNotification THE_INST = new DesktopNotification();
	
	public static DesktopNotification getInst()
	{
		return THE_INST;
	}
	
	private TrayIcon tray;
	
	/**
	 * Creates single instance of this object. This instance sets up the system
	 * tray icon and menu items for this program. If desktop is not available,
	 * it simply does nothing.
	 * 
	 */
	private DesktopNotification()
	{
		// The icon is loaded before the headless and tray checks, so the resource is read even
		// when no tray is used.
		ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("res/dm/tray_icon.png"));
		if (GraphicsEnvironment.isHeadless())
		{
			LOGGER.warn("headless graphics environment. Cannot access system tray");
			return;
		}
		if (! SystemTray.isSupported())
		{
			LOGGER.warn("system tray not supported.");
			return;
		}
		
		// The tray field stays null on every early return above, which showMessage relies on.
		tray = new TrayIcon(icon.getImage());
		tray.setImageAutoSize(true);
		
		final SystemTray sysTray = SystemTray.getSystemTray();
		final MenuItem exitItem = new MenuItem("Exit");
		exitItem.addActionListener(new ExitHandler());
		
		final PopupMenu popup = new PopupMenu();
		popup.add(exitItem);
		
		tray.setPopupMenu(popup);
		// If adding fails, tray is still set, so later messages go to an icon not shown on the
		// desktop.
		try { sysTray.add(tray); }
		catch (AWTException exep)
		{
			LOGGER.warn("system tray not available.", exep);
		}
	}
	
	/**
	 * Show a message on the desktop system tray. Does nothing if no tray
	 * icon is available.
	 * 
	 * @param message The message to add.
	 */
	public void showMessage(String message)
	{
		if (tray == null)
			return;
		
		tray.displayMessage("Aadhaar Device Manager", message, TrayIcon.MessageType.NONE);
	}
	
	private static class ExitHandler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// The Exit menu item ends the whole process.
			System.exit(0);
		}
	}
}
