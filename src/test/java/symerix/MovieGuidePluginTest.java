/*
 * Runs the plug-in in the host on a fresh work folder, with guide files served by a local HTTP
 * server, and checks the start-up tab, the silent online check, a download of the next month's
 * guide through the host's proxy, the month rollover after December, and panel state kept across a
 * restart. tearDown clears the proxy properties and disposes every window, since both outlive a
 * test in the same JVM.
 */
package symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static symerix.GuiTestSupport.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import symerix.model.MGSettings;
import symerix.presentation.YearButton;

public class MovieGuidePluginTest
{
	@After
	public void tearDown() throws Exception
	{
		// Only the proxy test sets these; as JVM-wide system properties they would otherwise send
		// later tests through the proxy.
		System.clearProperty("xmg.proxyHost");
		System.clearProperty("xmg.proxyPort");
		System.clearProperty("xmg.proxyUserPass");
		stop();
	}

	/**
	 * Path the online check asks for, with a two-digit month and year, the form checked as
	 * /mguide_d_s_01_26.txt after December.
	 */
	private static String requested(Calendar month)
	{
		return "/mguide_d_s_" + new SimpleDateFormat("MM_yy").format(month.getTime()) + ".txt";
	}

	/**
	 * The server's handler thread appends to the list, hence the lock; entries read "path header",
	 * with null when no Proxy-Authorization came, so callers use startsWith when only the path
	 * matters.
	 */
	private static String lastRequest()
	{
		synchronized (requests)
		{
			return requests.get(requests.size() - 1);
		}
	}

	@Test
	public void startsInHostWithEmptyGuideAndSilentCheck() throws Exception
	{
		// start returns once the plug-in is loaded and its automatic check has reached the server,
		// so lastRequest is that check.
		MovieGuidePlugin p = start(settings());
		JTabbedPane tabs = find(JTabbedPane.class, null);
		assertEquals("Movieguide", tabs.getTitleAt(0));
		assertNotNull(tabs.getIconAt(0));
		assertEquals(0, p.getMovieGuide().getMovieList().size());
		// an empty guide asks for the current month, and nothing found shows nothing
		assertTrue(lastRequest().startsWith(requested(Calendar.getInstance())));
		List<String> shown = new ArrayList<>();
		for ( java.awt.Window w : java.awt.Window.getWindows() )
			if ( w.isShowing() )
				shown.add(w.getClass().getSimpleName());
		// A single showing JFrame means the check found no file and opened no dialog.
		assertEquals(List.of("JFrame"), shown);
	}

	@Test
	public void downloadsNextGuideThroughHostProxy() throws Exception
	{
		serverUrl();
		System.setProperty("xmg.proxyHost", "127.0.0.1");
		System.setProperty("xmg.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("xmg.proxyUserPass", "user:pass");
		MGSettings s = settings();
		// This host cannot be reached, so the file can only come through the proxy, which is the
		// local server answering by path alone.
		s.setPremiereMovieGuideURL("http://guide.invalid/");
		MovieGuidePlugin p = start(s);
		load(p, guide());
		// the guide ends in September, so October's file is asked for
		StringBuilder b = new StringBuilder();
		// Two hundred distinct titles plus the guide's four movies give the 204 checked below.
		for ( int i = 0; i < 200; i++ )
			b.append(block("Premiere 3", String.format("%02d.10.", 1 + i % 28), "Film " + i, "Drama", "2000", "X"));
		String name = "mguide_d_s_10_" + nextYear() + ".txt";
		write(served, name, b.toString());
		// With true the check opens modal dialogs, so it runs off the test thread while click
		// answers them: download, append, then delete the file.
		Future<Object> f = background(() ->
		{
			p.checkForNewOnlineMG(true, gui());
			return null;
		});
		click("Runterladen");
		click("Anh\u00e4ngen");
		click("L\u00f6schen");
		f.get();
		// The request carried October's file name and a Basic Proxy-Authorization header.
		assertEquals("/" + name + " Basic dXNlcjpwYXNz", lastRequest());
		assertEquals(204, p.getMovieGuide().getMovieList().size());
		assertTrue(p.getMovieGuide().getChannelList().contains("Premiere 3"));
		assertFalse(new File(p.getMovieGuideDir(), name).exists());
		// November is not there
		f = background(() ->
		{
			p.checkForNewOnlineMG(true, gui());
			return null;
		});
		// The second check asks for November, finds nothing and says so; OK closes the message so
		// f can finish.
		find(JOptionPane.class, "Es wurde kein neuer Movieguide gefunden!");
		click("OK");
		f.get();
		assertTrue(lastRequest().startsWith("/mguide_d_s_11_" + nextYear()));
	}

	@Test
	public void asksForJanuaryOfNextYearAfterDecember() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		StringBuilder b = new StringBuilder();
		for ( int i = 1; i <= 5; i++ )
			b.append(block("Premiere 1", i + ".12.", "Film " + i, "Drama", "2000", "X"));
		// The year 25 comes from the file name; December dates make the next month January of the
		// year after.
		load(p, write(workDir, "guide_25.txt", b.toString()));
		// With false the check opens no dialog, as at start-up, so it can run on the test thread.
		p.checkForNewOnlineMG(false, gui());
		assertTrue(lastRequest().startsWith("/mguide_d_s_01_26.txt"));
	}

	@Test
	public void keepsPanelStateAcrossRestart() throws Exception
	{
		MovieGuidePlugin p = start(settings());
		load(p, guide());
		JSplitPane split = find(JSplitPane.class, null);
		JTable send = find(JTable.class, "sendTable");
		JComboBox channel = find(JComboBox.class, "channel");
		JComboBox genre = find(JComboBox.class, "genre");
		JTextField year = find(JTextField.class, "year");
		YearButton button = find(YearButton.class, null);
		onEdt(() ->
		{
			split.setDividerLocation(321);
			send.getColumnModel().getColumn(0).setPreferredWidth(300);
			channel.setSelectedItem("Premiere 2");
			genre.setSelectedItem("Drama");
			year.setText("1942");
			button.setCurrentState(YearButton.EQ);
		});
		click("nur diesen Tag");
		p.xmgIsClosing();
		// Taken after xmgIsClosing, as these are the widths the restart should bring back; they
		// are actual widths, which can differ from the preferred 300 set above.
		Vector widths = MovieGuidePlugin.getSettings().getTableColSizes();
		stop();
		restart();
		JTable table = find(JTable.class, "movieTable");
		// Only Casablanca matches Premiere 2, Drama and 1942 in the restored button state.
		assertSoon(1, table::getRowCount);
		assertEquals("Casablanca", table.getValueAt(0, 0));
		assertEquals(321, find(JSplitPane.class, null).getDividerLocation());
		assertEquals("Premiere 2", find(JComboBox.class, "channel").getSelectedItem());
		assertEquals("Drama", find(JComboBox.class, "genre").getSelectedItem());
		assertEquals("1942", find(JTextField.class, "year").getText());
		assertEquals("Jahr", find(YearButton.class, null).getText());
		assertTrue(find(JCheckBox.class, "nur diesen Tag").isSelected());
		JTable sendAgain = find(JTable.class, "sendTable");
		for ( int i = 0; i < widths.size(); i++ )
			assertEquals(widths.get(i), sendAgain.getColumnModel().getColumn(i).getWidth());
		// The widened first column stays wider than the second, so the widths compared are not
		// just defaults.
		assertTrue((Integer)widths.get(0) > (Integer)widths.get(1));
	}
}
