/*
 * Stand-in for the XMG host's plug-in base class. The host itself is served by no registry; this
 * holds only what the Movieguide plug-in overrides and calls. The work directory comes from the
 * system property xmg.workdir (default <user.home>/.xmg), the proxy from xmg.proxyHost,
 * xmg.proxyPort and xmg.proxyUserPass ("user:password").
 */
package com.alexReini.xmg.plugin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class XMGPlugin
{
	public abstract JPanel getPanel();

	public abstract void run();

	public abstract void xmgIsClosing();

	public abstract String getName();

	public abstract String getAuthor();

	public abstract String getVersion();

	public abstract String getDescription();

	public abstract Icon getTabIcon();

	public abstract Date getVersionDate();

	public String getWorkDirectory()
	{
		return System.getProperty("xmg.workdir", System.getProperty("user.home") + File.separatorChar + ".xmg");
	}

	/**
	 * The host's path settings; the stand-in answers getWorkDirectory itself.
	 */
	public XMGPlugin getPathSettings()
	{
		return this;
	}

	public Object loadXML(String strPath) throws Exception
	{
		XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(strPath)));
		try
		{
			return d.readObject();
		}
		finally
		{
			d.close();
		}
	}

	public void saveXML(String strPath, Object o) throws Exception
	{
		XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(strPath)));
		e.writeObject(o);
		e.close();
	}

	public boolean isUsingProxy()
	{
		return getProxyHost() != null;
	}

	public String getProxyHost()
	{
		return System.getProperty("xmg.proxyHost");
	}

	public String getProxyPort()
	{
		return System.getProperty("xmg.proxyPort");
	}

	/**
	 * Base64 of "user:password", as it follows "Basic " in a Proxy-Authorization header.
	 */
	public String getProxyUserPass()
	{
		return Base64.getEncoder().encodeToString(System.getProperty("xmg.proxyUserPass", "").getBytes());
	}
}
