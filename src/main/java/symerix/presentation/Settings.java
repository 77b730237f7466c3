/*
 * Modal settings dialog for the movie guide plugin. It holds a wrapping list of channels where a
 * click ticks or unticks a subscription, buttons to prune, download or import the guide, and
 * fields bound to the plugin's stored settings. Each option control writes to
 * MovieGuidePlugin.getSettings() as soon as it changes or loses focus, while the ticked channels
 * are written only by saveSettings. Actions that change the guide first save the ticks, then
 * change the plugin's guide, pass it to the MovieGuideGUI and rebuild the list, reticking the
 * saved channels. showSettings builds and shows the dialog, and saves the ticks once it closes.
 */
package symerix.presentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import symerix.MovieGuidePlugin;
import symerix.model.MovieGuideContainer;

public class Settings extends JDialog
{
	private JList channelList;
	/**
	 * All channel names in list order. refreshChannels replaces it with the guide's current
	 * channel list.
	 */
	private Vector vChannels;
	/**
	 * Subscribed channel names, used to tick list entries. saveSettings replaces it with the
	 * current ticks.
	 */
	private Vector vSelChannels;
	private JButton importMovieGuide = new JButton("MovieGuide von txt laden");
	private JButton removeOld = new JButton("Vormonate entfernen");
	private JButton removeNotUsed = new JButton("nicht abb. Sender löschen");
	private JButton downloadMG = new JButton("Movieguide downloaden");
	private JCheckBox removeOldMonths = new JCheckBox("Monate behalten:");
	/**
	 * Number of months to keep, from 0 to 12 in steps of 1, starting at 1. It is enabled only
	 * while removeOldMonths is ticked.
	 */
	private JSpinner oldMonthNumber = new JSpinner(new SpinnerNumberModel(1,0,12,1));
	private JCheckBox lookForFavoritesAfterDownload = new JCheckBox ("Nach Import automatisch Favoriten anzeigen");
	private JTextField favorites = new JTextField(40);
	private JTextField url = new JTextField(30);
	/**
	 * Main window that owns the dialog and receives the changed guide and the channel-list
	 * refreshes.
	 */
	private MovieGuideGUI gui;
	
	
	public Settings(Vector vChannels,Vector vSelChannels,MovieGuideGUI gui)
	{
		// The owner is the window that contains gui, cast to JFrame, so gui must sit inside a
		// frame.
		super((JFrame)SwingUtilities.getWindowAncestor(gui));
		this.vChannels = vChannels;
		this.vSelChannels = vSelChannels;
		this.gui = gui;
		init();
	}

	private void init()
	{
		// Tooltips
		removeOldMonths.setToolTipText ("Wenn selektiert wird die angestellte Anzahl von Vormonaten nicht entfernt");
		favorites.setToolTipText("<html>Hier können Suchkriterien eingetragen werden.<br>Diese Kriterien werden in allen <br>verfügbaren Feldern eines Eintrages gesucht.<br><b>Werden die Einträge mit , getrennt werden diese mit ODER verknüpft<br>Werden die Einträge mit + getrennt werden diese mit UND verknüpft<br><br>Mischformen funktionieren derzeit noch nicht.</html>");
		
		setTitle("Einstellungen");
		channelList = new JList(vChannels);
		channelList.setLayoutOrientation(JList.VERTICAL_WRAP);
		channelList.setFixedCellWidth(145);
		channelList.setName("channelList");
		// Draws each channel as a check box that is ticked when the entry is selected. A null
		// entry gets empty text, and the boxes are transparent so the list background shows
		// through.
		channelList.setCellRenderer(new DefaultListCellRenderer()
		{

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				if ( value == null )
					value = "";
				JCheckBox box = new JCheckBox(value.toString()); 
				box.setPreferredSize(new Dimension(100,15));
                box.setOpaque(false);
                if (isSelected)
                {
                    box.setSelected(true);
                }
				return box;
			}
			
		});
		// Klick schaltet die Auswahl eines Eintrags um
		channelList.setSelectionModel(new DefaultListSelectionModel()
		{
			// A JList click calls setSelectionInterval, so clicking a ticked entry removes only
			// that entry, and clicking an unticked one adds it without clearing the others. For
			// example, clicking index 3 twice ticks it and then unticks it.
			public void setSelectionInterval(int index0, int index1)
			{
				if ( super.isSelectedIndex(index0) )
				{
					super.removeSelectionInterval(index0,index0);
				}
				else
				{
					super.addSelectionInterval(index0, index1);
				}
			}
		});
		
		// selektierte rauswählen
		if ( vSelChannels != null )
		{
			for (Iterator iter = vSelChannels.iterator(); iter.hasNext();)
			{
				String element = (String)iter.next();
				// indexOf gives -1 for a saved name that is not in vChannels, and the selection
				// model ignores a -1 interval. These calls use addSelectionInterval rather than
				// the toggling setSelectionInterval, so a name listed twice stays ticked.
				int iIndex = vChannels.indexOf(element);
				channelList.addSelectionInterval(iIndex,iIndex);
			}
		}
		
		this.getContentPane().setLayout(new BorderLayout() );
		
	
		JScrollPane p = new JScrollPane(channelList);
		p.setBorder(new TitledBorder("Sender (Hackerl = Abboniert)"));

		importMovieGuide.addActionListener(new ActionListener ()
		{
			public void actionPerformed(ActionEvent e)
			{
				importMovieGuide();
			}
		});
		JPanel left = new JPanel(new BorderLayout() );
		left.add(p);
		this.getContentPane().add(left);
		removeOld.addActionListener(new ActionListener ()
				{

					public void actionPerformed(ActionEvent e)
					{
						// The result of removeOld only picks the message. The GUI is given the
						// plugin's guide either way.
						boolean boRemoved = MovieGuidePlugin.plugin.getMovieGuide().removeOld();
						Settings.this.gui.setMovieGuide(MovieGuidePlugin.plugin.getMovieGuide() );
						if ( boRemoved == true )
							JOptionPane.showMessageDialog(removeOld,"Die gewünschten Vormonate wurden entfernt");
						else
							JOptionPane.showMessageDialog(removeOld,"Es wurden keine Vormonate gefunden die entfernt werden sollen");
					}
			
				});
		removeNotUsed.addActionListener(new ActionListener ()
				{
					public void actionPerformed(ActionEvent e)
					{
						// nachfragen
						int iRes = JOptionPane.showConfirmDialog(Settings.this, "Möchten Sie die nicht abbonierten Sender wirklich löschen?\nSie können die Sender dann nur durch einen Neuimportiert wieder herstellen!","Löschen",JOptionPane.OK_CANCEL_OPTION);
						// With OK_CANCEL_OPTION the OK button returns 0, the same value as
						// YES_OPTION, so this branch runs on OK.
						if ( iRes == JOptionPane.YES_OPTION )
						{
							// Saving first updates vSelChannels, which refreshChannels uses to
							// retick entries in the rebuilt list.
							Settings.this.saveSettings();
							MovieGuidePlugin.plugin.getMovieGuide().removeNotUsed();
							Settings.this.gui.setMovieGuide(MovieGuidePlugin.plugin.getMovieGuide() );
							Settings.this.refreshChannels();
						}
					}
		
				});
		downloadMG.addActionListener(new ActionListener ()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The download runs on its own thread, so the click handler returns at
						// once and the dialog keeps responding. The dialog itself is passed to
						// checkForNewOnlineMG.
						Thread t = new Thread(new Runnable()
						{
							public void run()
							{
								MovieGuidePlugin.plugin.checkForNewOnlineMG(true,Settings.this);
							}
						});
						t.start();
					}
				});
		
		// Every button is 165 wide in a left-aligned flow panel 170 wide, so they stack one per
		// row. The east area of the BorderLayout stretches the panel's height to fit them.
		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,3));
		butPanel.setPreferredSize(new Dimension(170,20) );
		Dimension bDim = new Dimension(165,20);
		removeOld.setPreferredSize(bDim);
		removeNotUsed.setPreferredSize(bDim);
		downloadMG.setPreferredSize(bDim);
		importMovieGuide.setPreferredSize(bDim);
		butPanel.add(removeOld);
		butPanel.add(removeNotUsed);
		butPanel.add(downloadMG);
		butPanel.add(importMovieGuide);
		this.getContentPane().add(butPanel,BorderLayout.EAST);
		
		JPanel c = new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));
		c.setPreferredSize(new Dimension(300,70));
		c.add(removeOldMonths);
		c.add(oldMonthNumber);
		c.add(lookForFavoritesAfterDownload);
		// A single column that puts the favourites field above the URL field.
		JPanel p3 = new JPanel(new GridLayout(-1,1));
		
		JPanel p2 = new JPanel(new BorderLayout(0,0));
		p2.setBorder(new TitledBorder("Favoriten-Einstellungen"));
		p2.add(favorites);
		p3.add(p2);
		
		JPanel p4 = new JPanel(new BorderLayout (0,0));
		p4.setBorder(new TitledBorder("Movieguide URL"));
		p4.add(url);
		p3.add(p4);
		
		this.getContentPane().add(p3,BorderLayout.SOUTH);
		left.add(c,BorderLayout.SOUTH);
		// The spinner starts disabled. Ticking removeOldMonths fires its listener, which enables
		// the spinner, and this includes loading the stored value at the end of init. If the
		// stored value is unticked, no change fires and the spinner stays disabled.
		oldMonthNumber.setEnabled(false);
		removeOldMonths.addChangeListener(new ChangeListener ()
				{
					public void stateChanged(ChangeEvent e)
					{
						oldMonthNumber.setEnabled(removeOldMonths.isSelected() );
						MovieGuidePlugin.getSettings().setRemoveOld (removeOldMonths.isSelected() );
					}
				});
		oldMonthNumber.addChangeListener (new ChangeListener ()
				{
					public void stateChanged(ChangeEvent e)
					{
						MovieGuidePlugin.getSettings().setRemoveOldMonth((Integer)oldMonthNumber.getValue() );
					}
				});
		lookForFavoritesAfterDownload.addChangeListener (new ChangeListener ()
				{
					public void stateChanged(ChangeEvent e)
					{
						MovieGuidePlugin.getSettings().setLookForFavoriteAfterDownload(lookForFavoritesAfterDownload.isSelected() );
					}

				});
		// Text fields are stored only when they lose focus, not on each keystroke.
		favorites.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						MovieGuidePlugin.getSettings().setFavorite (favorites.getText());
					}
				});
		url.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						MovieGuidePlugin.getSettings().setPremiereMovieGuideURL (url.getText());
					}
				});
		// The stored values are loaded after all listeners are attached, so each change fires its
		// listener and writes the same value back to the settings. This load is also what enables
		// the month spinner.
		oldMonthNumber.setValue(new Integer(MovieGuidePlugin.getSettings().getRemoveOldMonth() ) );
		removeOldMonths.setSelected(MovieGuidePlugin.getSettings().isRemoveOld() );
		favorites.setText(MovieGuidePlugin.getSettings().getFavorite() );
		url.setText(MovieGuidePlugin.getSettings().getPremiereMovieGuideURL () );
		lookForFavoritesAfterDownload.setSelected(MovieGuidePlugin.getSettings().isLookForFavoriteAfterDownload() );

	}

	protected void importMovieGuide()
	{
		// The chooser opens in the plugin's work directory and lists folders plus files whose path
		// ends in txt in any letter case, such as guide.TXT.
		JFileChooser ch = new JFileChooser(MovieGuidePlugin.plugin.getPathSettings().getWorkDirectory());
		ch.setFileFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				if ( f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith("txt")  )
					return true;
				return false;
			}

			public String getDescription()
			{
				return "Premiere MovieGuide";
			}
		});
		int iRes = ch.showOpenDialog(this);
		if ( iRes == JFileChooser.APPROVE_OPTION )
		{
			File f = ch.getSelectedFile() ;
			// The current ticks go into the settings before the guide and the list are rebuilt.
			saveSettings();
			// The button index is the result: 0 overwrite (YES_OPTION), 1 append (NO_OPTION), 2
			// cancel (CANCEL_OPTION). Closing the window returns CLOSED_OPTION, which cancels too.
			iRes = JOptionPane.showOptionDialog(this,"Sollen die vorhandenen Daten gelöscht werden?","Movieguide",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,new String[]{"Überschreiben","Anhängen","Abbrechen"},"Anhängen");
			// Only overwrite clears the current guide. Append keeps it, and the import adds to it.
			if ( iRes == JOptionPane.YES_OPTION )
			{
				// Überschreiben
				if ( MovieGuidePlugin.plugin.getMovieGuide() != null )
					MovieGuidePlugin.plugin.getMovieGuide().clear();
			} 
			// Cancelling returns with the guide unchanged, after the ticks have already been
			// saved.
			if ( iRes == JOptionPane.CANCEL_OPTION || iRes == JOptionPane.CLOSED_OPTION )
				return;
			try
			{
				// If there is no guide yet, one is created and registered with the plugin before
				// the file is imported into it.
				MovieGuideContainer mg = MovieGuidePlugin.plugin.getMovieGuide();
				if ( mg == null )
				{
					mg = new MovieGuideContainer();
					MovieGuidePlugin.plugin.setMovieGuide(mg);
				}
				mg.importFromFile(f.getAbsolutePath() );
			}
			catch (Exception e)
			{
				// The GUI below still shows whatever was loaded.
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,"Fehler beim Import: "+e.getMessage());
			}
			// Runs after both success and failure: the GUI gets the plugin's guide, and the
			// channel list is rebuilt from it with the saved channels ticked again.
			this.gui.setMovieGuide(MovieGuidePlugin.plugin.getMovieGuide());
			refreshChannels();
		}
	}

	public static void showSettings (Vector vAllChannels,Vector vSelChannels,MovieGuideGUI gui)
	{
		Settings s = new Settings(vAllChannels,vSelChannels,gui);
		s.pack();
		// Because the dialog is modal, setVisible below blocks until it closes, and saveSettings
		// then stores the final ticks.
		s.setModal(true);
		s.setLocationRelativeTo(null);
		s.setVisible(true);
		// den Status hier speichern
		s.saveSettings();
	}
	
	private void saveSettings ()
	{
		// Selektierte Sender hier speichern
		Vector vSelChannels = new Vector();
		// getSelectedValues returns the ticked names in list order, so ticks on entries 0 and 4
		// give those two names. They replace both the stored setting and vSelChannels.
		vSelChannels.addAll(Arrays.asList(channelList.getSelectedValues()));
		MovieGuidePlugin.getSettings().setSelChannels(vSelChannels);
		this.vSelChannels = vSelChannels;
		// Tabelle refreshen
		this.gui.refreshChannelList();
	}
	
	private void refreshChannels ()
	{
		// neue Liste holen
		vChannels = MovieGuidePlugin.plugin.getMovieGuide().getChannelList();
		// The model reads the vChannels field on every call, so it follows the list fetched just
		// above.
		channelList.setModel(new AbstractListModel()
		{
			public int getSize()
			{
				return vChannels.size();
			}
			public Object getElementAt(int i)
			{
				return vChannels.elementAt(i);
			}
		});	
		// Reselects from vSelChannels as last saved. Names gone from the new list give -1 and
		// select nothing.
		if ( vSelChannels != null )
		{
			for (Iterator iter = vSelChannels.iterator(); iter.hasNext();)
			{
				String element = (String)iter.next();
				int iIndex = vChannels.indexOf(element);
				channelList.addSelectionInterval(iIndex,iIndex);
			}
		}
		// pack resizes the dialog to the new number of wrapped channel cells.
		this.pack();
	}

}
