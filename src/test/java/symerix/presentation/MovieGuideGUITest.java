/*
 * Drives the main panel through its widgets as a user would: importing through the settings
 * dialog, a movie's broadcasts and details, each filter, favourites, the watchlist across a
 * restart, channel subscription and deletion, and removing old months. Widgets are found by the
 * names the panel gives them or by their text, and each change runs on the event thread followed
 * by flush, so the listeners' filtering is done before the table is read.
 */
package symerix.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symerix.GuiTestSupport.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import symerix.MovieGuidePlugin;
import symerix.model.MGSettings;
import symerix.model.MovieGuideContainer;

public class MovieGuideGUITest
{
	@After
	public void tearDown() throws Exception
	{
		stop();
	}

	private static List<String> titles() throws Exception
	{
		// Flushes first so that a filter queued with invokeLater, as the year button's is, has
		// already run.
		flush();
		JTable t = find(JTable.class, "movieTable");
		List<String> l = new ArrayList<>();
		for ( int i = 0; i < t.getRowCount(); i++ )
			l.add((String)t.getValueAt(i, 0));
		return l;
	}

	private static void select(String title) throws Exception
	{
		JTable t = find(JTable.class, "movieTable");
		// The row comes from the shown order, so the title must be in the current view.
		int row = titles().indexOf(title);
		onEdt(() -> t.setRowSelectionInterval(row, row));
	}

	private static void set(String name, String text) throws Exception
	{
		JTextField f = find(JTextField.class, name);
		onEdt(() -> f.setText(text));
	}

	private static void choose(String name, Object item) throws Exception
	{
		JComboBox box = find(JComboBox.class, name);
		// Selecting fires the box's action listener, which filters.
		onEdt(() -> box.setSelectedItem(item));
	}

	private static void closeSettings() throws Exception
	{
		Settings s = find(Settings.class, null);
		onEdt(() -> s.setVisible(false));
	}

	@Test
	public void importsGuideTextThroughSettingsDialog() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		File f = guide();
		click("Einstellungen");
		click("MovieGuide von txt laden");
		JFileChooser ch = find(JFileChooser.class, null);
		onEdt(() ->
		{
			ch.setSelectedFile(f);
			// Approving acts as the chooser's OK; the append button then adds the file's movies to
			// the guide.
			ch.approveSelection();
		});
		click("Anh\u00e4ngen");
		JList channels = find(JList.class, "channelList");
		assertSoon(3, () -> channels.getModel().getSize());
		assertEquals("Premiere Krimi", channels.getModel().getElementAt(2));
		// the broken block is skipped, Heat's two broadcasts make one movie
		assertEquals(Arrays.asList("Alien", "Casablanca", "Heat", "Matrix"), titles());
		// The import was also written to the guide file on disk.
		assertEquals(4, MovieGuideContainer.readMovieGuide(p.getMovieGuidePath()).getMovieList().size());
		closeSettings();
	}

	@Test
	public void showsDetailsAndBroadcastsOfSelectedMovie() throws Exception
	{
		load(start(settings()), guide());
		select("Alien");
		JTable send = find(JTable.class, "sendTable");
		// Alien runs on two days, so there are two rows.
		assertSoon(2, send::getRowCount);
		assertEquals("Premiere 1", send.getValueAt(0, 0));
		assertEquals("20:15", send.getValueAt(0, 2));
		// The end is the 20:15 start plus the 01:57 length.
		assertEquals("22:12", send.getValueAt(0, 3));
		assertEquals("01:57", send.getValueAt(0, 4));
		String d = find(JEditorPane.class, "details").getText();
		assertTrue(d, d.contains("Science-Fiction") && d.contains("Video/Audio") && d.contains("Sigourney Weaver"));
	}

	@Test
	public void filtersMovies() throws Exception
	{
		load(start(settings()), guide());
		set("cast", "weaver");
		assertSoon(Arrays.asList("Alien"), () -> titles());
		select("Alien");
		// The cast text is highlighted in the details.
		assertTrue(find(JEditorPane.class, "details").getText().contains("color=\"red\""));
		set("cast", "");
		choose("channel", "Premiere 2");
		assertSoon(Arrays.asList("Casablanca", "Matrix"), () -> titles());
		choose("channel", "");
		choose("genre", "Krimi");
		assertSoon(Arrays.asList("Heat"), () -> titles());
		choose("genre", "");
		JComboBox day = find(JComboBox.class, "day");
		// Index 0 is the empty entry, so 3 is 05.09.; without only-this-day, movies with a
		// broadcast on or after it stay and Matrix drops out.
		onEdt(() -> day.setSelectedIndex(3));
		assertSoon(Arrays.asList("Alien", "Casablanca", "Heat"), () -> titles());
		click("nur diesen Tag");
		assertSoon(Arrays.asList("Alien", "Heat"), () -> titles());
		select("Alien");
		// The filter view passes its criteria on, so only Alien's 05.09. broadcast is listed.
		assertSoon(1, find(JTable.class, "sendTable")::getRowCount);
		onEdt(() -> day.setSelectedIndex(0));
		set("title", "von heat");
		// "von heat" occurs only in the content line, so a search in the title alone finds
		// nothing.
		assertSoon(new ArrayList<>(), () -> titles());
		click("auch im Inhalt");
		assertSoon(Arrays.asList("Heat"), () -> titles());
		set("title", "");
		set("year", "1990");
		// In the starting button state 1990 keeps the 1995 and 1999 movies; one click switches to
		// the state that keeps 1942 and 1979.
		assertSoon(Arrays.asList("Heat", "Matrix"), () -> titles());
		click("ab Jahr");
		assertSoon(Arrays.asList("Alien", "Casablanca"), () -> titles());
	}

	@Test
	public void showsFavorites() throws Exception
	{
		MGSettings s = settings();
		// Terms joined by a comma match either one.
		s.setFavorite("pacino, bogart");
		MovieGuidePlugin p = start(s);
		load(p, guide());
		click("Favoriten");
		assertSoon(Arrays.asList("Casablanca", "Heat"), () -> titles());
		// Terms joined by + must all match; each click reads the text from the settings again.
		MovieGuidePlugin.getSettings().setFavorite("keanu + 1999");
		click("Favoriten");
		assertSoon(Arrays.asList("Matrix"), () -> titles());
		// from the chosen day, 07.09., on
		MovieGuidePlugin.getSettings().setFavorite("alien, bogart");
		JComboBox day = find(JComboBox.class, "day");
		onEdt(() -> day.setSelectedIndex(4));
		click("Favoriten");
		// Alien's last broadcast, 05.09., lies before the chosen day.
		assertSoon(Arrays.asList("Casablanca"), () -> titles());
		MovieGuidePlugin.getSettings().setFavorite("alien + bogart, heat");
		click("Favoriten");
		// Mixing both joins is refused with a message.
		find(JOptionPane.class, "Mischen von + und , ist derzeit noch nicht implementiert");
		click("OK");
		onEdt(() -> day.setSelectedIndex(0));
		MovieGuidePlugin.getSettings().setFavorite("matrix");
		MovieGuidePlugin.getSettings().setLookForFavoriteAfterDownload(true);
		// With the option set, a load announces matching favourites in a message, so the load runs
		// on a thread of its own.
		Future<Object> f = background(() ->
		{
			load(p, guide());
			return null;
		});
		find(JOptionPane.class, "Es wurden Filme mit den Favoriten Kriterien gefunden!");
		click("OK");
		f.get();
		assertSoon(Arrays.asList("Matrix"), () -> titles());
	}

	@Test
	public void keepsWatchlistAcrossRestart() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		load(p, guide());
		select("Matrix");
		click("Vormerken");
		select("Alien");
		click("Vormerken");
		// A second click on the same movie adds no duplicate.
		click("Vormerken");
		click("Vormerkliste");
		// next broadcast first: Alien on 03.09., Matrix on 04.09.
		assertSoon(Arrays.asList("Alien", "Matrix"), () -> titles());
		select("Alien");
		// Removing while the watchlist is shown shows it again.
		click("Von Vormerkliste entfernen");
		assertSoon(Arrays.asList("Matrix"), () -> titles());
		p.xmgIsClosing();
		stop();
		restart();
		click("Vormerkliste");
		assertSoon(Arrays.asList("Matrix"), () -> titles());
		select("Matrix");
		// The watchlist passes only the day and the subscribed channels, and Matrix has one
		// broadcast.
		assertSoon(1, find(JTable.class, "sendTable")::getRowCount);
	}

	@Test
	public void subscribesChannelsAndDeletesTheOthers() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		load(p, guide());
		click("Einstellungen");
		JList channels = find(JList.class, "channelList");
		// a click toggles the tick
		onEdt(() -> channels.setSelectionInterval(0, 0));
		onEdt(() -> channels.setSelectionInterval(2, 2));
		onEdt(() -> channels.setSelectionInterval(2, 2));
		closeSettings();
		assertSoon(Arrays.asList("Premiere 1"), () -> MovieGuidePlugin.getSettings().getSelChannels());
		assertSoon(Arrays.asList("Alien", "Heat"), () -> titles());
		select("Alien");
		// Alien's 05.09. broadcast on Premiere Krimi is no longer listed.
		assertSoon(1, find(JTable.class, "sendTable")::getRowCount);
		click("Einstellungen");
		// a tick set just before deleting stays ticked and is stored
		JList again = find(JList.class, "channelList");
		onEdt(() -> again.setSelectionInterval(1, 1));
		// Deletes each channel without a tick, here Premiere Krimi, and OK closes the dialog that
		// follows.
		click("nicht abb. Sender l\u00f6schen");
		click("OK");
		assertSoon(Arrays.asList("Premiere 1", "Premiere 2"), () -> p.getMovieGuide().getChannelList());
		closeSettings();
		assertSoon(Arrays.asList("Premiere 1", "Premiere 2"), () -> MovieGuidePlugin.getSettings().getSelChannels());
	}

	@Test
	public void removesOldMonths() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		for ( int k = 0; k < 3; k++ )
		{
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -k);
			// The two-digit year in the name gives the import its year; each file holds one movie
			// on the 1st of its month.
			String name = "old" + k + "_" + new SimpleDateFormat("yy").format(c.getTime()) + ".txt";
			String date = new SimpleDateFormat("01.MM.").format(c.getTime());
			p.getMovieGuide().importFromFile(write(workDir, name, block("Premiere 1", date, "Film " + k, "Drama", "2000", "X")).getPath());
		}
		gui().setMovieGuide(p.getMovieGuide());
		click("Einstellungen");
		click("Monate behalten:");
		JSpinner months = find(JSpinner.class, null);
		// Keeping one earlier month leaves this month and the last, so Film 2 goes.
		onEdt(() -> months.setValue(1));
		click("Vormonate entfernen");
		find(JOptionPane.class, "Die gew\u00fcnschten Vormonate wurden entfernt");
		click("OK");
		assertSoon(Arrays.asList("Film 0", "Film 1"), () -> titles());
		// A second run finds nothing older and says so.
		click("Vormonate entfernen");
		find(JOptionPane.class, "Es wurden keine Vormonate gefunden die entfernt werden sollen");
		click("OK");
		closeSettings();
	}
}
