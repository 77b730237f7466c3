/*
 * Holds a parsed movie guide as a list of movies, each with its own broadcast dates, plus genre,
 * channel and day lists derived from them. Import reads a text guide in blocks separated by blank
 * lines and turns each block into a movie with one send date. A repeated movie is merged into the
 * one already stored. The derived lists are then rebuilt and the whole object is saved by Java
 * serialization. Loading, pruning and favorite search all work on that movie list, and loading and
 * pruning rebuild the derived lists each time.
 */
package symerix.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import symerix.MovieGuidePlugin;
import symerix.presentation.MovieGuideGUI;

public class MovieGuideContainer implements Serializable {
	/**
	 * A fixed id keeps guides saved by Java serialization loadable after a rebuild, as long as the
	 * fields stay serialization-compatible.
	 */
	private static final long serialVersionUID = -2817868394276963313L;

	/**
	 * readGenreAndChannelList sorts this list, so it relies on Movie being Comparable;
	 * addMovieAndEntry finds repeats with Movie.equals.
	 */
	private ArrayList movieList = new ArrayList(); // ArrayList of model.Movie

	/**
	 * Distinct channel names across all send dates, sorted; it is derived, so it is replaced on
	 * every rebuild rather than edited.
	 */
	private Vector channelList = new Vector();

	private Vector vGenreList = new Vector();

	/**
	 * Each entry is set to midnight, so two broadcasts on the same day give equal calendars and
	 * contains removes the duplicate.
	 */
	private Vector vDateList = new Vector(); // list of dates (only one calendar/
												// day)

	public void importFromFile(LineNumberReader reader, int year)
			throws IOException, ParseException {

		String strLine = null;

		// The do-while handles a last block that ends at end of file with no blank line; two blank
		// lines in a row give an empty block, which addMovieAndEntry ignores.
		do {
			Vector vLines = new Vector();
			strLine = reader.readLine();

			while (strLine != null && strLine.length() > 0) {
				vLines.addElement(strLine);
				strLine = reader.readLine();
			}

			// A block that fails to parse is printed and skipped, so one bad entry does not stop
			// the import.
			try {
				addMovieAndEntry(vLines, year);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (strLine != null);

		// The lists are rebuilt only after all blocks are read, so channels and genres from new
		// entries show up.
		readGenreAndChannelList();

		if (MovieGuidePlugin.getSettings().isLookForFavoriteAfterDownload()) {
			if (MovieGuideGUI.gui.showOnlyFavorites())
				JOptionPane
						.showMessageDialog(MovieGuideGUI.gui,
								"Es wurden Filme mit den Favoriten Kriterien gefunden!");
		}
	}

	/**
	 * Movie.create and MovieSendDate.create both read the same block; a movie already stored gets
	 * the new send date, so a film shown several times becomes one Movie with several send dates.
	 */
	private void addMovieAndEntry(Vector lines, int year)
			throws ParseException {
		int iIndex;
		
		if (lines.size() > 0) {
			Movie mov = Movie.create(lines);
	
			if (movieList.contains(mov)) {
				iIndex = movieList.indexOf(mov);
				mov = (Movie) movieList.get(iIndex);
			} else
				movieList.add(mov);

			MovieSendDate movSend = MovieSendDate.create(lines, year);
			mov.addSendDate(movSend);
		}
	}

	public void importFromFile(String strPath) throws Exception {
		// The year comes from the file name suffix because entries carry only day and month.
		// "guide06.txt" gives 2006, "mguide_d_s_01_27.txt" 2027; a name without two digits
		// before ".txt" falls back to 2005.
		int year = 2005;

		if (strPath.matches(".*\\d\\d\\.txt"))
			year = 2000 + Integer.parseInt(strPath.substring(strPath.length() - 6, strPath.length() - 4));

		// Guide files are Latin-1, as the download reads them.
		LineNumberReader read = new LineNumberReader(new InputStreamReader(
				new FileInputStream(new File(strPath)), "ISO8859-1"));
		// The save comes after the import, so the file holds earlier content merged with the new
		// entries; finally closes the reader even when parsing or saving throws.
		try {
			importFromFile(read, year);
			writeMovieGuide(MovieGuidePlugin.plugin.getMovieGuidePath());
		} finally {
			read.close();
		}
	}

	/**
	 * Returns the stored Movie objects, not send dates, for which getFiltered gives at least one
	 * match.
	 */
	public ArrayList getFilteredMovieList(Date day, boolean boOnlyOneDay,
			String strChannel, String strGenre, String strTitle,
			boolean boAlsoContent, String strCast, Vector vSelChannels,
			boolean boOnlyNewMovies, int year, int yearButtonState) {
		ArrayList l = new ArrayList();

		Iterator iter = getMovieList().iterator();
		while (iter.hasNext()) {
			Movie element = (Movie) iter.next();

			ArrayList m = element.getFiltered(day, boOnlyOneDay, strChannel,
					strGenre, strTitle, boAlsoContent, strCast, vSelChannels,
					boOnlyNewMovies, year, yearButtonState);

			if (m != null && m.size() > 0)
				l.add(element);
		}
		return l;
	}

	/**
	 * Serializes the whole container, derived lists included, and replaces any file at strPath.
	 */
	public void writeMovieGuide(String strPath) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				strPath));
		try {
			out.writeObject(this);
		} finally {
			out.close();
		}

	}

	public static MovieGuideContainer readMovieGuide(String strPath)
			throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				strPath));
		MovieGuideContainer c;
		try {
			c = (MovieGuideContainer) in.readObject();
		} finally {
			in.close();
		}
		// Rebuilding after load also sorts movieList again.
		c.readGenreAndChannelList();

		return c;
	}

	/**
	 * The three vectors are swapped for new ones, so a Vector taken earlier from a getter keeps
	 * its old content.
	 */
	private void readGenreAndChannelList() {
		vGenreList = new Vector();
		channelList = new Vector();
		vDateList = new Vector();

		Iterator iter = movieList.iterator();
		while (iter.hasNext()) {
			Movie element = (Movie) iter.next();

			if (!vGenreList.contains(element.getGenre()))
				vGenreList.addElement(element.getGenre());

			ArrayList l = element.getSendDates();

			// readout the channelist
			Iterator iter2 = l.iterator();
			while (iter2.hasNext()) {
				MovieSendDate send = (MovieSendDate) iter2.next();

				if (!channelList.contains(send.getChannelName()))
					channelList.addElement(send.getChannelName());

				// A new GregorianCalendar starts at the current time; setting every field below
				// the day to zero maps 20:15 and 22:00 on the same day to one 00:00 value.
				Calendar cal = new GregorianCalendar();
				cal.set(Calendar.YEAR, send.getTime().get(Calendar.YEAR));
				cal.set(Calendar.MONTH, send.getTime().get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, send.getTime().get(
						Calendar.DAY_OF_MONTH));
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				if (!vDateList.contains(cal))
					vDateList.addElement(cal);
			}
		}

		Collections.sort(channelList);
		Collections.sort(vGenreList);

		// sort date by time
		Collections.sort(vDateList, new Comparator() {
			public int compare(Object first, Object second) {
				return ((Calendar) first).getTime().compareTo(
						((Calendar) second).getTime());
			}
		});

		Collections.sort(movieList);

	}

	public ArrayList getMovieList() {
		return movieList;
	}

	public void setMovieList(ArrayList movieList) {
		this.movieList = movieList;
	}

	public Vector getChannelList() {
		return channelList;
	}

	public Vector getGenreList() {
		return vGenreList;
	}

	/**
	 * Loads a guide from a relative Windows-style path and discards the result; nothing is
	 * written.
	 */
	public static void main(String[] args) throws Exception {
		MovieGuideContainer.readMovieGuide(".\\Movieguide.xml");
	}

	public Vector getDateList() {
		return vDateList;
	}

	/**
	 * Empties the lists in place; nothing is saved.
	 */
	public void clear() {
		movieList.clear();
		vDateList.clear();
		vGenreList.clear();
		channelList.clear();
	}

	/**
	 * The cutoff is midnight on the first of the current month, moved back by the configured
	 * months when that setting is on. With 2 months set, any day in month 4 gives the first of
	 * month 2. Returns true if any send date or movie was removed.
	 */
	public boolean removeOld() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		if (MovieGuidePlugin.getSettings().isRemoveOld()) {
			int month = MovieGuidePlugin.getSettings().getRemoveOldMonth();
			cal.add(Calendar.MONTH, month * -1);
		}

		// The loops walk clones, because removing from the list being iterated would throw
		// ConcurrentModificationException.
		Iterator iter = ((ArrayList) movieList.clone()).iterator();
		boolean boRemoved = false;
		while (iter.hasNext()) {
			Movie element = (Movie) iter.next();

			ArrayList l = (ArrayList) element.getSendDates().clone();
			Iterator iter2 = l.iterator();
			while (iter2.hasNext()) {
				MovieSendDate send = (MovieSendDate) iter2.next();

				if (send.getTime().getTime().compareTo(cal.getTime()) < 0) {
					boRemoved = true;
					// The removal finds the entry with MovieSendDate.equals, which compares time
					// and channel.
					element.getSendDates().remove(send);
				}
			}

			if (element.getSendDates().size() == 0) {
				movieList.remove(element);
				boRemoved = true;
			}
		}

		// A failed rebuild or save is only printed; the return value still reports the removal.
		try {
			readGenreAndChannelList();
			writeMovieGuide(MovieGuidePlugin.plugin.getMovieGuidePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return boRemoved;
	}

	/**
	 * Keeps only send dates whose channel is among the selected channels in the settings, drops
	 * movies left with none, then rebuilds and saves.
	 */
	public void removeNotUsed() {
		Iterator iter = ((ArrayList) movieList.clone()).iterator();
		while (iter.hasNext()) {
			Movie element = (Movie) iter.next();

			ArrayList l = (ArrayList) element.getSendDates().clone();
			Iterator iter2 = l.iterator();
			while (iter2.hasNext()) {
				MovieSendDate send = (MovieSendDate) iter2.next();

				if (!(MovieGuidePlugin.getSettings().getSelChannels()
						.contains(send.getChannelName()))) {
					element.getSendDates().remove(send);
				}
			}

			if (element.getSendDates().size() == 0) {
				movieList.remove(element);
			}
		}

		try {
			readGenreAndChannelList();
			writeMovieGuide(MovieGuidePlugin.plugin.getMovieGuidePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A comma-separated favorite matches when any term is found, a plus-separated one only when
	 * all terms are found, and any other text is one term. Matching is a case-insensitive
	 * substring test over eight text fields, and with "+" the terms may match in different fields.
	 * Empty or mixed input returns null.
	 */
	public ArrayList getMovieListFavorites(String favorite, Date day) {
		if ((favorite == null) || (favorite.length() <= 0)) {
			return null;
		}

		if ((favorite.indexOf("+") > -1) && (favorite.indexOf(",") > -1)) {
			JOptionPane
					.showMessageDialog(null,
							"Mischen von + und , ist derzeit noch nicht implementiert");
			return null;
		}

		Vector vFav = new Vector();

		boolean boAnd = false;
		if (favorite.indexOf(",") > -1) {
			// StringTokenizer skips empty tokens, so "a,,b" gives two terms; a lone "," gives no
			// terms and matches nothing.
			StringTokenizer tok = new StringTokenizer(favorite, ",");
			while (tok.hasMoreTokens())
				vFav.addElement(tok.nextToken().trim());
		} else if (favorite.indexOf("+") > -1) {
			StringTokenizer tok = new StringTokenizer(favorite, "+");
			while (tok.hasMoreTokens())
				vFav.addElement(tok.nextToken().trim());

			boAnd = true;
		} else {
			vFav.addElement(favorite.trim());
		}

		ArrayList foundMovies = new ArrayList();

		Iterator itMovies = getMovieList().iterator();
		while (itMovies.hasNext()) {
			Movie element = (Movie) itMovies.next();

			// A movie with no send date that getFiltered matches for the day is skipped before any
			// text test.
			ArrayList m = element.getFiltered(day, false, "", "", "", false,
					"", null, false, 0, 0);

			if (m == null || m.size() <= 0)
				continue;

			// Each of these eight getters must return non-null, or toLowerCase throws.
			String strCast = element.getCast().toLowerCase();
			String strContent = element.getContent().toLowerCase();
			String strEpisode = element.getEpisode().toLowerCase();
			String strGenre = element.getGenre().toLowerCase();
			String strProdCoun = element.getProductionCountry().toLowerCase();
			String strYear = element.getProductionYear().toLowerCase();
			String strRegie = element.getRegie().toLowerCase();
			String strTitle = element.getTitle().toLowerCase();

			Iterator it = vFav.iterator();
			boolean boFound = false;
			// Slot i records whether term i matched any field; i moves in step with the iterator.
			boolean[] aboFav = new boolean[vFav.size()];
			int i = 0;
			while (it.hasNext()) {
				String fav = ((String) it.next()).toLowerCase();
				if (boAnd) {
					if (strCast.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strContent.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strEpisode.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strGenre.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strProdCoun.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strYear.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strRegie.indexOf(fav) > -1)
						aboFav[i] = true;

					if (strTitle.indexOf(fav) > -1)
						aboFav[i] = true;
				} else {
					// In "any" mode the first field that matches ends the search for this movie.
					if (strCast.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strContent.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strEpisode.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strGenre.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strProdCoun.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strYear.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strRegie.indexOf(fav) > -1) {
						boFound = true;
						break;
					}

					if (strTitle.indexOf(fav) > -1) {
						boFound = true;
						break;
					}
				}

				i++;
			}

			if (boFound && !boAnd)
				foundMovies.add(element);

			// With no terms, as for a lone "+", the array is empty, so every movie that passed the
			// day filter is added.
			if (boAnd) {
				boFound = true;

				for (int j = 0; j < aboFav.length; j++) {
					if (!aboFav[j]) {
						boFound = false;
						break;
					}
				}

				if (boFound)
					foundMovies.add(element);
			}
		}

		return foundMovies;
	}
}
