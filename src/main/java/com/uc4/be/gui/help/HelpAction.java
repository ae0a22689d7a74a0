package com.uc4.be.gui.help;

import com.uc4.be.gui.util.AncestorAdapter;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.widgets.AxAbstractAction;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.Map;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.AncestorEvent;

/**
 * Broker, help set and codebase are static and shared by every instance.
 */
public class HelpAction extends AxAbstractAction
{
	public static String	DEFAULT_HELPSET	= "help/JavaHelp";
	/** The id of the help item */
	private String id;
	/**
	 * Creates a new action to display help
	 * @param helpID the id of the HelpItem to display
	 */
	public HelpAction(String helpID)
	{
		super(null, "Help");
		this.id = helpID;
	}
	/**
	 * Displays the help item
	 */
	public void actionPerformed(ActionEvent ae)
	{
		showId(id);
	}
	/**
	 * Sets the help id for a button
	 * @param butt the button
	 * @param helpID the id of the HelpItem to display
	 */
	public static void setHelpID(AbstractButton butt, String helpID)
	{
		if (helpBroker != null)
			helpBroker.enableHelpOnButton(butt, helpID, null);
		setHelpKey(butt, helpID);
	}
	/**
	 * Sets the help ID for a component
	 * @param c the component whose help ID is to be set
	 * @param id the help id for the component
	 */
	public static void setHelpKey(final JComponent c, final String id)
	{
		Component window = GuiUtil.getParentWindow(c);
		if (window != null)
			CSH.setHelpIDString(window, id);
		else
		{
			c.addAncestorListener(new AncestorAdapter()
			{
				public void ancestorAdded(AncestorEvent event)
				{
					Container parent = GuiUtil.getParentWindow(c);
					if(parent != null)
					{
						CSH.setHelpIDString(parent, id);
						c.removeAncestorListener(this);
					}
				}
			});
			return;
		}
	}
	/**
	 * Tells the help system to display the specified help item
	 * @param helpID the id of the HelpItem to display
	 */
	public static void showId(HelpBroker helpBroker, String helpID)
	{
		Map.ID id = Map.ID.create(helpID, helpBroker.getHelpSet());
		showId(helpBroker, id);
	}
	/**
	 * A null ID falls back to the help set's home ID; display failures are logged, not thrown.
	 */
	public static void showId(HelpBroker helpBroker, Map.ID id)
	{
		if (id == null)
			id = helpBroker.getHelpSet().getHomeID();
		try
		{
			helpBroker.setCurrentID(id);
			helpBroker.setDisplayed(true);
		}
		catch (Exception he)
		{
			ErrorMsg.msg(Errno.INTERNAL, he, id.toString());
		}
	}
	/**
	 * Like showId(Map.ID), which logs when there is no broker.
	 */
	public static void showId(String helpID)
	{
		showId(helpBroker == null ? null : Map.ID.create(helpID, helpBroker.getHelpSet()));
	}
	/**
	 * Logs and returns when init never produced a broker, or reset dropped it.
	 */
	public static void showId(Map.ID id)
	{
		if (helpBroker == null)
		{
			ErrorMsg.msg(Errno.MISSING_FILE_ERROR, new RuntimeException(), DEFAULT_HELPSET);
			return;
		}
		showId(helpBroker, id);
	}
	/**
	 * Looks the help set up through the codebase stored by init, with a new class loader each
	 * call.
	 */
	public static HelpSet findHelpSet(String helpSetName) throws HelpSetException
	{
		URLClassLoader cl = new URLClassLoader(new URL[]{codebase});
		DBG.msg(HelpAction.class, "helpSet: " + helpSetName + " codebase: " + codebase);
		URL url = HelpSet.findHelpSet(cl, helpSetName);
		DBG.msg(HelpAction.class, "HelpSet url " + url);
		return new HelpSet(null, url);
	}
	/**
	 * A help set already merged with the same URL is returned, so repeated calls do not add
	 * duplicates.
	 */
	public static HelpSet addHelpSet(String helpSetName) throws HelpSetException
	{
		if(helpSet == null)
			throw new HelpSetException("No main HelpSet");
		HelpSet hs = findHelpSet(helpSetName);
		for(Enumeration iter = helpSet.getHelpSets(); iter.hasMoreElements();)
		{
			HelpSet h = ( HelpSet)iter.nextElement();
			if(hs.getHelpSetURL().equals(h.getHelpSetURL()))
				return h;
		}
		helpSet.add(hs);
		return hs;
	}
	/**
	 * Only the broker is cleared; helpSet and codebase keep their values.
	 */
	public static void reset()
	{
		helpBroker = null;
	}
	/**
	 * Returns a new broker without storing it; only init places it in the static fields.
	 */
	public static HelpBroker createBroker(String helpSetName, URL codebase, JFrame frame) throws HelpSetException
	{
		URL url = null;
		HelpSet helpSet = null;
		HelpBroker helpBroker = null;
		try
		{
			URLClassLoader cl = new URLClassLoader(new URL[]{codebase});
			DBG.msg(HelpAction.class, "helpSet: " + helpSetName + " codebase: " + codebase);
			url = HelpSet.findHelpSet(cl, helpSetName);
			DBG.msg(HelpAction.class, "HelpSet url " + url);
			helpSet = new HelpSet(null, url);
		}
		catch (HelpSetException ex)
		{
			DBG.msg(HelpAction.class, codebase + helpSetName + ' ' + ex.toString());
			throw ex;
		}
		helpBroker = helpSet.createHelpBroker("MainWindow");
		DBG.msg(HelpAction.class, helpSetName + " hb " + HelpAction.helpBroker);
		helpBroker.initPresentation();
		if(frame != null)
			helpBroker.enableHelpKey(frame.getRootPane(), helpSet.getHomeID().getIDString(), null);		
		return helpBroker;
	}
	/**
	 * Sets the help system in motion, unless it is already initialized
	 * or no codebase is given
	 * @param helpSetName name of the help set
	 * @param codebase - the codebase URL for the classLoader used to
	 * 				find the help
	 * @param frame the frame whose root pane gets the help key, may be null
	 */
	public static void init(String helpSetName, URL codebase, JFrame frame) throws HelpSetException
	{
		HelpAction.codebase = codebase;
		if(codebase == null)
			return;
		if (helpBroker != null)
			return;
		helpBroker = createBroker(helpSetName, codebase, frame);
		helpSet = helpBroker.getHelpSet();
	}
	private static HelpSet helpSet;
	private static HelpBroker helpBroker;
	private static URL codebase;
	public static URL getCodebase()
	{
		return codebase;
	}
}
