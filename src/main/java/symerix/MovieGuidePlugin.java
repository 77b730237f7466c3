/*
 * Adds a movie guide tab to the host application: it builds the GUI panel, loads saved settings
 * and the locally stored guide on a background thread, and afterwards checks a web server for the
 * next monthly guide file. A found file can be downloaded into the plugin's work folder and
 * imported into the container, either replacing or extending it. The static settings object is
 * shared by the plugin, the GUI and the model. It is saved on shutdown only once loading has
 * finished. getPanel must run before run, because the loader reports progress on the GUI and hands
 * it the loaded data.
 */
package symerix;

import com.alexReini.xmg.plugin.XMGPlugin;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

import symerix.model.MGSettings;
import symerix.model.MovieGuideContainer;
import symerix.presentation.MovieGuideGUI;

public class MovieGuidePlugin extends XMGPlugin
{
	/**
	 * Set by each constructor call, so it refers to the most recently created plugin.
	 */
	public static MovieGuidePlugin plugin;
	
	/**
	 * Becomes true only at the end of the background load; xmgIsClosing checks it so that settings
	 * are saved only after they were loaded and shown.
	 */
	private boolean		isLoaded;
	private MovieGuideGUI	gui;
	private MovieGuideContainer movieGuide;
	/**
	 * Shared by all instances and reachable through getSettings; it holds defaults until
	 * loadSettings replaces it with the saved copy.
	 */
	private static MGSettings settings = new MGSettings(); 
	
	
	public MovieGuidePlugin()
	{
		super();
		plugin = this;
	}
	
	/**
	 * Creates the panel on first call and returns the same instance afterwards; run, loadSettings
	 * and the download dialogs all use this field.
	 */
	public JPanel getPanel()
	{
		if(gui == null)
		{
			gui = new MovieGuideGUI(); 
		}
		return gui;
	}
	
	/**
	 * Loads only while no guide is held; the work runs on a new thread and reports three progress
	 * steps: settings, guide file, done.
	 */
	public void run()
	{
		if(movieGuide == null)
		{
			Thread t = new Thread(new Runnable(){
				public void run()
				{
					ProgressMonitor m = new ProgressMonitor(MovieGuidePlugin.this.gui, "Movieguide wird geladen..","",0,3);
       				m.setMillisToDecideToPopup(0);        
       				m.setMillisToPopup(0);
					m.setProgress(1);
					loadSettings();
					m.setProgress(2);
					try
					{
						movieGuide = MovieGuideContainer.readMovieGuide(getMovieGuidePath());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// An unreadable or missing guide file leaves an empty container, so the
						// GUI and the online check still have data to work on.
						movieGuide = new MovieGuideContainer();
					}
					m.setProgress(3);
					// The online check gets its own thread so the GUI receives the guide without
					// waiting for the network; passing false keeps it silent when nothing is found
					// or an error occurs.
					Thread t = new Thread(new Runnable(){
						public void run()
						{
							checkForNewOnlineMG(false, gui);
						}
					});
					t.start();
					
					gui.setMovieGuide(movieGuide);
					m.close();
					isLoaded = true;
				}
			});
			t.start();
		}
	}
	
	/**
	 * Looks online for the movieguide of the following month and offers to download and import it.
	 * 
	 * @param notAutomatic
	 * @param parent
	 */
	public void checkForNewOnlineMG(boolean notAutomatic, Component parent)
	{
		// Looks for the guide's month: walking back over the last three dates, the first two
		// neighbours in the same month give it. With fewer than five dates, or no matching pair,
		// iMonth stays -2.
		int iCount = movieGuide.getDateList().size()-1;
		int iCheck = 0;
		int iMonth = -2;
		int iYear = 0;
		for(int i = iCount;i > iCount-3 && iCount > 3;i--)
		{
            Calendar c = (Calendar)movieGuide.getDateList().elementAt(i);
            int month = (c.get(Calendar.YEAR)*12) + c.get(Calendar.MONTH);
            if(iCheck == month)
            {
            	iMonth = c.get(Calendar.MONTH);
            	iYear = c.get(Calendar.YEAR);
            	break;
            }
            iCheck = month;
		}
		// Turns the 0-based month into the 1-based number of the month after it. For October (9),
		// 9+2 gives 11, which is November. For December, this gives 1 and the year after.
		if(iMonth == Calendar.DECEMBER)
		{
			iMonth = 1;
			iYear++;
		}
		else
		{
			iMonth+=2;
		}
		// Only the not-found value -2 reaches 0 here; it falls back to the 1-based number of the
		// current month and year.
		if(iMonth == 0)
		{
			Calendar now = Calendar.getInstance();
			iMonth = now.get(Calendar.MONTH)+1;
			iYear = now.get(Calendar.YEAR);
		}
		String strMonth = iMonth+"";
		if(iMonth < 10)
		{
			strMonth = "0"+iMonth;
		}
		String strYear = iYear+"";
		// Keeps the last two digits of the year, so 2005 becomes "05" and the name reads like
		// mguide_d_s_11_05.txt.
		strYear = strYear.substring(2);
		String strPath = "mguide_d_s_"+strMonth+"_"+strYear+".txt";
		
		
		// The 1-based number is read as a 0-based month with day 0, which rolls back to the last
		// day of the target month. For 11, that is November 30, so the format gives November's
		// name in the default locale.
		Calendar cal = new GregorianCalendar(iYear,iMonth,0);
		SimpleDateFormat dF = new SimpleDateFormat("MMMM");
		String strMonthName = dF.format(cal.getTime());
		try {
			// The proxy system properties are set for the request and removed again once the check
			// has finished without error.
			if(isUsingProxy())
			{
				System.getProperties().put( "proxyHost", getProxyHost());
			    System.getProperties().put( "proxyPort", getProxyPort());
			}
			
			String strURL = getSettings().getPremiereMovieGuideURL();
			if(strURL == null || strURL.length() == 0)
			{
				strURL = "http://www.premiere.at/premweb/cms/static/pdf/";
			}
			
			URL url = new URL(strURL+strPath);
			URLConnection con = url.openConnection();
			if(isUsingProxy())
			{
				con.setRequestProperty("Proxy-Authorization", "Basic "+getProxyUserPass());
			}
	
			// Anything over 30000 bytes counts as a real guide; an unknown length reports -1 and
			// is treated as not found.
			if(con.getContentLength() > 30000)
			{
				int iRes = JOptionPane.showOptionDialog(parent, "Es wurde ein neuer Movieguide für "+strMonthName+" gefunden. Soll dieser runtergeladen werden?", "Movieguide Download",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, 
					new String[]{"Runterladen", "Abbrechen"}, "Runterladen");
				// The first option answers YES_OPTION. Closing the dialog returns CLOSED_OPTION, and
				// nothing is downloaded.
				if(iRes == JOptionPane.YES_OPTION)
				{
					//Download
					BufferedReader in = new BufferedReader(new InputStreamReader( con.getInputStream(),"ISO8859-1"));
			        
			        FileOutputStream outS = new FileOutputStream(getMovieGuideDir()+File.separatorChar+strPath);
			        ProgressMonitor mon = new ProgressMonitor(parent, "Movieguide herunterladen","",0,con.getContentLength()+1);
					mon.setMillisToDecideToPopup(0);        
					mon.setMillisToPopup(0);
			        
					String val = null;
					int iIndex = 0;
					try
					{
						while((val = in.readLine() )!= null && !mon.isCanceled())
						{
							// readLine drops the line ending, so a newline is added back.
							// ISO8859-1 writes one byte per char, so iIndex counts the bytes
							// written.
							val+="\n";
							outS.write(val.getBytes("ISO8859-1"));
							iIndex+=val.length();
							mon.setProgress(iIndex);					
						}
					}
					finally
					{
						outS.close();
						in.close();
					}
					
					// A cancelled download returns before any import, leaving the loaded guide
					// unchanged.
					if(mon.isCanceled())
					{
						return;
					}
					
					iRes = JOptionPane.showOptionDialog(parent, "Sollen die vorhandenen Daten gelöscht werden?", "Movieguide",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, 
						new String[]{"Überschreiben", "Anhängen", "Abbrechen"}, "Anhängen");
					// The button index is the result: YES_OPTION clears existing data, NO_OPTION
					// appends, and CANCEL_OPTION or closing the dialog (CLOSED_OPTION) aborts.
					if(iRes == JOptionPane.YES_OPTION)
					{
						// Clearing runs only on overwrite; append keeps the existing entries and
						// imports into them.
						movieGuide.clear();
					}
					if(iRes == JOptionPane.CANCEL_OPTION || iRes == JOptionPane.CLOSED_OPTION)
					{
						mon.close();
						return;
					}
					mon.setNote("Importiere Movieguide..");
					// Imports from the saved copy; removeOld runs afterwards only if the settings
					// ask for it.
					movieGuide.importFromFile(getMovieGuideDir()+File.separatorChar+strPath);
					if(getSettings().isRemoveOld())
					{
						mon.setNote("Alte Monate werden entfernt..");
						movieGuide.removeOld();
					}
					gui.setMovieGuide(movieGuide);
					mon.close();
					
					iRes = JOptionPane.showOptionDialog(parent, "Möchten Sie die heruntergeladene txt Datei behalten?", "Movieguide",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, 
							new String[]{"Behalten", "Löschen"}, "Behalten");
						// Only the second button, delete, answers NO_OPTION; closing the dialog
						// keeps the file.
						if(iRes == JOptionPane.NO_OPTION)
						{
							File f = new File(getMovieGuideDir()+File.separatorChar+strPath);
							f.delete();						
						}					
					
				}				
			}
			else if(notAutomatic)
			{
				// Only a check started by the user reports that nothing was found.
				JOptionPane.showMessageDialog(gui, "Es wurde kein neuer Movieguide gefunden!");
			}
			if(isUsingProxy())
			{
				System.getProperties().remove( "proxyHost");
				System.getProperties().remove( "proxyPort");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Errors during an automatic check are only printed; a user-started check also shows
			// the message.
			if(notAutomatic)
			{
				JOptionPane.showMessageDialog(gui, "Fehler beim Movieguide Download: "+e.getMessage());
			}
		}		
		
	}	
	
	/**
	 * If no settings file exists, the defaults stay in place; a failed load keeps the previous
	 * object and leaves the GUI's settings untouched.
	 */
	private void loadSettings()
	{
		String strPath = getSettingsPath();
		File f = new File(strPath);
		if(f.exists())
		{
			try
			{
				settings = (MGSettings)loadXML(strPath);
				gui.setSettings(settings);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	public String getSettingsPath()
	{
		return getWorkDirectory()+File.separatorChar+"movieguide"+File.separatorChar+"MovieGuideSettings.xml";
	}
	public String getSettingsDir()
	{
		return getWorkDirectory()+File.separatorChar+"movieguide"+File.separatorChar;
	}	

	/**
	 * Lets the GUI write its current state into the shared settings, then creates the folder if
	 * needed and saves them.
	 */
	public void xmgIsClosing()
	{
		if(isLoaded)
		{
			gui.saveSettings(settings);
			try
			{
				File f = new File(getSettingsDir());
				if(!f.exists())
				{
				    f.mkdirs();
				}						        		
				saveXML(getSettingsPath(), settings);
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the guide folder as a side effect, so the caller can write the data file without
	 * checking for it first.
	 */
	public String getMovieGuidePath()
	{
		File f = new File(getMovieGuideDir());
		if(!f.exists())
		{
		    f.mkdirs();
		}		
		return getWorkDirectory()+File.separatorChar+"movieguide"+File.separatorChar+"MovieGuide.dat";
	}
	
	public String getMovieGuideDir()
	{
		return getWorkDirectory()+File.separatorChar+"movieguide";
	}
	
	public String getName()
	{
		return "Movieguide";
	}

	public String getAuthor()
	{
		return "Jan Beispiel";
	}

	public String getVersion()
	{
		return "0.4";
	}

	public Icon getTabIcon()
	{
		return new ImageIcon(getClass().getClassLoader().getResource("XMen.gif"));
	}

	public String getDescription()
	{
		return "MovieGuide";
	}

	public static MGSettings getSettings()
	{
		return settings;
	}

	
	public void setMovieGuide(MovieGuideContainer movieGuide)
	{
		this.movieGuide = movieGuide;
	}

	
	public MovieGuideContainer getMovieGuide()
	{
		return movieGuide;
	}

	public static String getReleaseNotes()
	{
		return "0.1 Erstes Release   \n"+
				"\n"+
				"0.2 Farbliche Hervorhebung der Suche    \n"+
				"     Vormerkliste\n"+
				"\n"+
				"0.3 kleinere Bugfixes in der Verwaltung\n"+
				"      Einschränken nach Jahr möglich\n"+
				"     Anzeige neuer Filme\n"+
				"     Zu entfernende Vormonate einstellbar\n"+
				"     Filme nach beliebigen Kriterien filtern\n"+
				" 0.4 Einstellbare URL für den Movieguide\n"+
				"     Ignorieren fehlerhafter Zeilen im Movieguide"
				;
	}

	
	/**
	 * Returns null if the fixed date text cannot be parsed.
	 */
	public Date getVersionDate()
	{
		try
		{
			return new SimpleDateFormat("dd.MM.yyyy").parse("07.09.2005");
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}	
}
