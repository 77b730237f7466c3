/*
 * Checks model code without the panel: a guide written and read back by main, the year an import
 * takes from its file name, the only-new filter over broadcast months, and the end time the send
 * table derives.
 */
package symerix.model;

import static org.junit.Assert.assertEquals;
import static symerix.GuiTestSupport.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import symerix.presentation.SendTableModel;

public class MovieGuideContainerTest
{
	@After
	public void tearDown() throws Exception
	{
		stop();
	}

	@Test
	public void mainReadsGuideSavedInWorkingFolder() throws Exception
	{
		MovieGuideContainer c = new MovieGuideContainer();
		// main is expected to read this file from the working folder; the test passes when main
		// throws nothing, and finally removes the file either way.
		File f = new File(".\\Movieguide.xml");
		try
		{
			c.writeMovieGuide(f.getPath());
			MovieGuideContainer.main(new String[0]);
		}
		finally
		{
			f.delete();
		}
	}

	@Test
	public void takesYearFromFileNameOrFallsBackTo2005() throws Exception
	{
		start(settings());
		MovieGuideContainer c = new MovieGuideContainer();
		c.importFromFile(write(workDir, "mguide_d_s_01_27.txt", block("Premiere 1", "03.01.", "A", "Drama", "2000", "X")).getPath());
		c.importFromFile(write(workDir, "guide.txt", block("Premiere 1", "03.01.", "B", "Drama", "2000", "X")).getPath());
		// The date list is in date order, so the 2005 day from guide.txt, whose name has no year,
		// comes first.
		assertEquals(2027, ((Calendar)c.getDateList().get(1)).get(Calendar.YEAR));
		assertEquals(2005, ((Calendar)c.getDateList().get(0)).get(Calendar.YEAR));
	}

	private static Movie movie(int... monthsAgo)
	{
		Movie m = new Movie();
		for ( int k : monthsAgo )
		{
			MovieSendDate d = new MovieSendDate();
			d.setChannelName("Premiere 1");
			Calendar c = Calendar.getInstance();
			// Day 1 comes first, so subtracting months never lands on a day that a shorter month
			// lacks.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -k);
			d.setTime(c);
			m.addSendDate(d);
		}
		return m;
	}

	private static int filtered(Movie m)
	{
		// Every filter is off except only-new.
		ArrayList l = m.getFiltered(null, false, "", "", "", false, "", new Vector(), true, 0, 0);
		return l.size();
	}

	@Test
	public void onlyNewMoviesKeepsMoviesOfOneCurrentMonth() throws Exception
	{
		assertEquals(1, filtered(movie(0)));
		// two months, or one earlier month, are not new; in January last December counts as a
		// later month and is left out
		int wrapped = Calendar.getInstance().get(Calendar.MONTH) == 0 ? 1 : 0;
		assertEquals(wrapped, filtered(movie(0, 1)));
		assertEquals(wrapped, filtered(movie(1)));
	}

	@Test
	public void lengthInMinutesEndsAtStart() throws Exception
	{
		MovieSendDate d = new MovieSendDate();
		d.setTime(Calendar.getInstance());
		d.getTime().set(Calendar.HOUR_OF_DAY, 20);
		d.getTime().set(Calendar.MINUTE, 15);
		d.setLength("90 Minuten");
		ArrayList l = new ArrayList();
		l.add(d);
		SendTableModel t = new SendTableModel();
		t.setSendList(l);
		// A length given as "90 Minuten" adds nothing here, so the end column shows the start
		// time.
		assertEquals("20:15", t.getValueAt(0, 3));
	}
}
