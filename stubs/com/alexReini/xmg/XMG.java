/*
 * Stand-in for the XMG host program: it loads the plug-in class named by its argument, prints the
 * plug-in's information, shows its panel in a tab and calls run(); closing the window calls
 * xmgIsClosing() and ends the program. Nothing else of the host is rebuilt.
 */
package com.alexReini.xmg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.alexReini.xmg.plugin.XMGPlugin;

public class XMG
{
	public static void main(String[] args) throws Exception
	{
		Class c = Class.forName(args[0]);
		XMGPlugin plugin = (XMGPlugin)c.getDeclaredConstructor().newInstance();
		System.out.println(plugin.getName() + " " + plugin.getVersion() + " vom "
				+ new SimpleDateFormat("dd.MM.yyyy").format(plugin.getVersionDate()));
		System.out.println("Autor: " + plugin.getAuthor());
		System.out.println(plugin.getDescription());
		try
		{
			System.out.println(c.getMethod("getReleaseNotes").invoke(null));
		}
		catch (NoSuchMethodException e)
		{
		}
		start(plugin);
	}

	/**
	 * Shows the plug-in in a tab of a new frame titled XMG and calls run(). Closing the frame
	 * calls xmgIsClosing() and ends the program.
	 */
	public static JFrame start(final XMGPlugin plugin) throws Exception
	{
		final JFrame f = new JFrame("XMG");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JTabbedPane tabs = new JTabbedPane();
				tabs.addTab(plugin.getName(), plugin.getTabIcon(), plugin.getPanel());
				f.getContentPane().add(tabs);
				f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				f.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						plugin.xmgIsClosing();
						System.exit(0);
					}
				});
				f.setSize(1000, 700);
				f.setVisible(true);
			}
		});
		plugin.run();
		return f;
	}
}
