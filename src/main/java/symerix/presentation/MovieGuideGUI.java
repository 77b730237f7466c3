package symerix.presentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import symerix.MovieGuidePlugin;
import symerix.model.MGSettings;
import symerix.model.Movie;
import symerix.model.MovieGuideContainer;
import symerix.model.MovieSendDate;

/**
 * Main panel: the filters on top, the movie table on the left, the details of the selected movie
 * above its broadcasts on the right. The table shows the filtered movies, the favourites or the
 * watchlist; that view is kept, also through a new guide, until the user changes a filter.
 */
public class MovieGuideGUI extends JPanel
{
	public static MovieGuideGUI gui;
	
	private static final int FILTER = 0;
	private static final int FAVORITES = 1;
	private static final int WATCHLIST = 2;
	
	private MovieGuideContainer movieGuide = new MovieGuideContainer();
	private int view = FILTER;
	// set while the filters are filled from code, so their listeners do not filter
	private boolean boUpdating;
	
	private JComboBox day = new JComboBox();
	private JCheckBox onlyDay = new JCheckBox("nur diesen Tag");
	private JComboBox channel = new JComboBox();
	private JComboBox genre = new JComboBox();
	private JTextField title = new JTextField(12);
	private JCheckBox alsoContent = new JCheckBox("auch im Inhalt");
	private JTextField cast = new JTextField(12);
	private JCheckBox onlyNew = new JCheckBox("nur neue Filme");
	private YearButton yearButton = new YearButton();
	private JTextField year = new JTextField(4);
	private JButton favorites = new JButton("Favoriten");
	private JButton settings = new JButton("Einstellungen");
	private JButton addInterested = new JButton("Vormerken");
	private JButton removeInterested = new JButton("Von Vormerkliste entfernen");
	private JButton showInterested = new JButton("Vormerkliste");
	private MGTableModel movieModel = new MGTableModel();
	private JTable movieTable = new JTable(movieModel);
	private SendTableModel sendModel = new SendTableModel();
	private JTable sendTable = new JTable(sendModel);
	private JEditorPane details = new JEditorPane("text/html", "");
	private JSplitPane split;
	
	public MovieGuideGUI()
	{
		gui = this;
		init();
		setSettings(MovieGuidePlugin.getSettings());
	}

	private void init()
	{
		day.setName("day");
		channel.setName("channel");
		genre.setName("genre");
		title.setName("title");
		cast.setName("cast");
		year.setName("year");
		movieTable.setName("movieTable");
		sendTable.setName("sendTable");
		details.setName("details");
		day.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// the empty entry gets a blank, so it keeps a row's height
				if ( value instanceof Calendar )
					value = new SimpleDateFormat("EEEE, dd.MM.yyyy").format(((Calendar)value).getTime());
				else if ( "".equals(value) )
					value = " ";
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		fillBox(day, new Vector());
		fillBox(channel, new Vector());
		fillBox(genre, new Vector());
		
		ActionListener filter = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				filterChanged();
			}
		};
		DocumentListener textFilter = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				filterChanged();
			}
			public void removeUpdate(DocumentEvent e)
			{
				filterChanged();
			}
			public void changedUpdate(DocumentEvent e)
			{
			}
		};
		day.addActionListener(filter);
		onlyDay.addActionListener(filter);
		channel.addActionListener(filter);
		genre.addActionListener(filter);
		alsoContent.addActionListener(filter);
		onlyNew.addActionListener(filter);
		title.getDocument().addDocumentListener(textFilter);
		cast.getDocument().addDocumentListener(textFilter);
		year.getDocument().addDocumentListener(textFilter);
		// The button switches its state in its own listener, which runs after this one, so the
		// filter waits for it.
		yearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						filterChanged();
					}
				});
			}
		});
		favorites.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showOnlyFavorites();
			}
		});
		settings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Settings.showSettings(movieGuide.getChannelList(), MovieGuidePlugin.getSettings().getSelChannels(), MovieGuideGUI.this);
			}
		});
		addInterested.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Movie m = getSelectedMovie();
				ArrayList l = MovieGuidePlugin.getSettings().getInterestedMovies();
				if ( m != null && !l.contains(m) )
					l.add(m);
			}
		});
		removeInterested.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Movie m = getSelectedMovie();
				if ( m != null && MovieGuidePlugin.getSettings().getInterestedMovies().remove(m) && view == WATCHLIST )
					showView();
			}
		});
		showInterested.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				view = WATCHLIST;
				showView();
			}
		});
		
		movieTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		movieTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if ( !e.getValueIsAdjusting() )
					showMovie();
			}
		});
		sendTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sendTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if ( !e.getValueIsAdjusting() )
					showDetails();
			}
		});
		details.setEditable(false);
		
		day.setPrototypeDisplayValue("Donnerstag, 30.09.2005");
		channel.setPrototypeDisplayValue("Premiere Nostalgie");
		genre.setPrototypeDisplayValue("Science-Fiction");
		JPanel row1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row1.add(new JLabel("Tag:"));
		row1.add(day);
		row1.add(onlyDay);
		row1.add(new JLabel("Sender:"));
		row1.add(channel);
		row1.add(new JLabel("Genre:"));
		row1.add(genre);
		JPanel row2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row2.add(new JLabel("Titel:"));
		row2.add(title);
		row2.add(alsoContent);
		row2.add(new JLabel("Darsteller:"));
		row2.add(cast);
		row2.add(onlyNew);
		row2.add(yearButton);
		row2.add(year);
		JPanel row3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row3.add(favorites);
		row3.add(addInterested);
		row3.add(removeInterested);
		row3.add(showInterested);
		row3.add(settings);
		JPanel top = new JPanel(new GridLayout(3,1));
		top.add(row1);
		top.add(row2);
		top.add(row3);
		
		JPanel right = new JPanel(new GridLayout(2,1));
		right.add(new JScrollPane(details));
		right.add(new JScrollPane(sendTable));
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(movieTable), right);
		
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(split);
	}
	
	/**
	 * Fills a choice with an empty first entry and the items, and keeps the chosen item when it is
	 * still there.
	 */
	private void fillBox(JComboBox box, Vector items)
	{
		Object old = box.getSelectedItem();
		Vector v = new Vector(items);
		v.insertElementAt("", 0);
		box.setModel(new DefaultComboBoxModel(v));
		box.setSelectedItem(old);
	}
	
	private void onEventThread(Runnable r)
	{
		if ( SwingUtilities.isEventDispatchThread() )
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
	
	private void filterChanged()
	{
		if ( !boUpdating )
		{
			view = FILTER;
			showView();
		}
	}
	
	private Date getDay()
	{
		Object o = day.getSelectedItem();
		if ( o instanceof Calendar )
			return ((Calendar)o).getTime();
		return null;
	}
	
	private int getYear()
	{
		try
		{
			return Integer.parseInt(year.getText().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	
	/**
	 * Shows the movies of the current view and returns them. A favourites text that gives no
	 * list falls back to the filter.
	 */
	private ArrayList showView()
	{
		ArrayList l = null;
		if ( view == FAVORITES )
			l = movieGuide.getMovieListFavorites(MovieGuidePlugin.getSettings().getFavorite(), getDay());
		else if ( view == WATCHLIST )
			l = MovieGuidePlugin.getSettings().getInterestedMovies();
		if ( l == null )
		{
			view = FILTER;
			l = movieGuide.getFilteredMovieList(getDay(), onlyDay.isSelected(), (String)channel.getSelectedItem(),
					(String)genre.getSelectedItem(), title.getText(), alsoContent.isSelected(), cast.getText(),
					MovieGuidePlugin.getSettings().getSelChannels(), onlyNew.isSelected(), getYear(), yearButton.getCurrentState());
		}
		final ArrayList list = l;
		onEventThread(new Runnable()
		{
			public void run()
			{
				movieModel.setMovieList(list);
				showMovie();
			}
		});
		return l;
	}
	
	private Movie getSelectedMovie()
	{
		int iRow = movieTable.getSelectedRow();
		if ( iRow < 0 || iRow >= movieModel.getRowCount() )
			return null;
		return (Movie)movieModel.getMovieList().get(iRow);
	}
	
	/**
	 * Puts the broadcasts of the selected movie into the send table and selects the first one.
	 * The filter view passes its criteria; favourites and the watchlist only the day and the
	 * subscribed channels.
	 */
	private void showMovie()
	{
		Movie m = getSelectedMovie();
		ArrayList l = null;
		if ( m != null && view == FILTER )
			l = m.getFiltered(getDay(), onlyDay.isSelected(), (String)channel.getSelectedItem(),
					(String)genre.getSelectedItem(), title.getText(), alsoContent.isSelected(), cast.getText(),
					MovieGuidePlugin.getSettings().getSelChannels(), onlyNew.isSelected(), getYear(), yearButton.getCurrentState());
		else if ( m != null )
			l = m.getFiltered(getDay(), false, "", "", "", false, "", MovieGuidePlugin.getSettings().getSelChannels(), false, 0, 0);
		sendModel.setSendList(l);
		if ( sendModel.getRowCount() > 0 )
			sendTable.setRowSelectionInterval(0, 0);
		else
			showDetails();
	}
	
	private void showDetails()
	{
		Movie m = getSelectedMovie();
		String strText = "";
		if ( m != null )
		{
			int iRow = sendTable.getSelectedRow();
			if ( iRow >= 0 && iRow < sendModel.getRowCount() )
				strText = m.toString((MovieSendDate)sendModel.getSendList().get(iRow));
			else
				strText = m.toString();
		}
		strText = highlight(strText, title.getText());
		details.setText(highlight(strText, cast.getText()));
		details.setCaretPosition(0);
	}
	
	/**
	 * Colours each occurrence of the search text outside the HTML tags.
	 */
	private String highlight(String strHtml, String strSearch)
	{
		if ( strSearch == null || strSearch.trim().length() == 0 )
			return strHtml;
		Pattern p = Pattern.compile("(" + Pattern.quote(strSearch.trim()) + ")(?![^<]*>)", Pattern.CASE_INSENSITIVE);
		return p.matcher(strHtml).replaceAll("<font color=\"red\">$1</font>");
	}
	
	/**
	 * Takes a new guide and shows it in the current view. May be called from any thread.
	 */
	public void setMovieGuide(final MovieGuideContainer movieGuide)
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				MovieGuideGUI.this.movieGuide = movieGuide;
				boUpdating = true;
				fillBox(day, movieGuide.getDateList());
				fillBox(channel, movieGuide.getChannelList());
				fillBox(genre, movieGuide.getGenreList());
				boUpdating = false;
				showView();
			}
		});
	}
	
	/**
	 * Restores the panel's state. May be called from any thread, before the guide is set, which
	 * then shows the movies with it.
	 */
	public void setSettings(final MGSettings s)
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				boUpdating = true;
				split.setDividerLocation(s.getSplitLocation());
				Vector v = s.getTableColSizes();
				for ( int i = 0; v != null && i < v.size() && i < sendTable.getColumnCount(); i++ )
					sendTable.getColumnModel().getColumn(i).setPreferredWidth(((Integer)v.elementAt(i)).intValue());
				onlyDay.setSelected(s.isOnlyCurrentDay());
				// The model takes an item it does not hold yet, so fillBox can choose it once the
				// guide has it.
				channel.getModel().setSelectedItem(s.getSelChannel());
				genre.getModel().setSelectedItem(s.getSelGenre());
				year.setText(s.getSearchProductionYear() > 0 ? "" + s.getSearchProductionYear() : "");
				yearButton.setCurrentState(s.getYearButtonState());
				boUpdating = false;
			}
		});
	}
	
	public void saveSettings(MGSettings s)
	{
		s.setSplitLocation(split.getDividerLocation());
		Vector v = new Vector();
		for ( int i = 0; i < sendTable.getColumnCount(); i++ )
			v.addElement(Integer.valueOf(sendTable.getColumnModel().getColumn(i).getWidth()));
		s.setTableColSizes(v);
		s.setOnlyCurrentDay(onlyDay.isSelected());
		s.setSelChannel((String)channel.getSelectedItem());
		s.setSelGenre((String)genre.getSelectedItem());
		s.setSearchProductionYear(getYear());
		s.setYearButtonState(yearButton.getCurrentState());
	}
	
	/**
	 * Shows the current view again with the subscribed channels from the settings.
	 */
	public void refreshChannelList()
	{
		showView();
	}
	
	/**
	 * Shows the favourites of the chosen day and answers whether there are any. May be called
	 * from any thread.
	 */
	public boolean showOnlyFavorites()
	{
		view = FAVORITES;
		ArrayList l = showView();
		return view == FAVORITES && l.size() > 0;
	}
}
