package symerix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.alexReini.xmg.XMG;
import com.sun.net.httpserver.HttpServer;

import symerix.model.MGSettings;
import symerix.presentation.MovieGuideGUI;

/**
 * Starts the plug-in in the host stand-in on a fresh work folder, serves guide files from a local
 * folder (also as an HTTP proxy) and finds and clicks what the windows show.
 */
public class GuiTestSupport
{
	public static File workDir;
	public static File served;
	public static HttpServer server;
	/** "path proxyAuthorization" of each request the server got */
	public static final List<String> requests = new ArrayList<>();

	public static String serverUrl() throws Exception
	{
		if ( server == null )
		{
			served = Files.createTempDirectory("served").toFile();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex ->
			{
				String path = ex.getRequestURI().getPath();
				synchronized (requests)
				{
					requests.add(path + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
				}
				File f = new File(served, path.substring(1));
				byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : "nicht gefunden".getBytes();
				ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length);
				try (OutputStream out = ex.getResponseBody())
				{
					out.write(body);
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Settings whose guide URL is the local server, so no run asks the address in the code. */
	public static MGSettings settings() throws Exception
	{
		MGSettings s = new MGSettings();
		s.setPremiereMovieGuideURL(serverUrl());
		return s;
	}

	/** Starts the plug-in on a new work folder holding the settings. */
	public static MovieGuidePlugin start(MGSettings s) throws Exception
	{
		workDir = Files.createTempDirectory("xmg").toFile();
		System.setProperty("xmg.workdir", workDir.getPath());
		new File(workDir, "movieguide").mkdirs();
		new MovieGuidePlugin().saveXML(new File(workDir, "movieguide/MovieGuideSettings.xml").getPath(), s);
		return restart();
	}

	/** Starts the plug-in in the host stand-in on the current work folder, as a user would. */
	public static MovieGuidePlugin restart() throws Exception
	{
		int before = requests.size();
		MovieGuidePlugin p = new MovieGuidePlugin();
		XMG.start(p);
		Field loaded = MovieGuidePlugin.class.getDeclaredField("isLoaded");
		loaded.setAccessible(true);
		long end = System.currentTimeMillis() + 20000;
		// loaded, and the automatic online check has asked the server
		while ( !loaded.getBoolean(p) || requests.size() == before )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError("plug-in did not load");
			Thread.sleep(20);
		}
		flush();
		return p;
	}

	public static MovieGuideGUI gui()
	{
		return MovieGuideGUI.gui;
	}

	public static void stop() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			for ( Window w : Window.getWindows() )
				w.dispose();
		});
	}

	public static void flush() throws Exception
	{
		Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
		flush();
	}

	/** One broadcast block of the guide text format; the year comes from the file name. */
	public static String block(String channel, String date, String title, String genre, String year, String cast)
	{
		return channel + ": " + date + "/20:15\nTitel: " + title + "\nEpisode:  - Genre: " + genre
				+ " - L\u00e4nge: 01:57\nProduktionsland: USA - Produktionsjahr: " + year + " - Regie: Ridley Scott\n"
				+ "Video/Audio: 16:9, Dolby Digital\nDarsteller: " + cast + "\nInhalt von " + title + ".\n\n";
	}

	/** Writes guide text in Latin-1, as the channel serves it. */
	public static File write(File dir, String name, String text) throws Exception
	{
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	/** Two digits of next year, so the test guide lies in the future. */
	public static String nextYear()
	{
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1).substring(2);
	}

	/**
	 * A guide next year of four movies on five days and three channels, with a broken block.
	 * Alien runs on 03.09. (Premiere 1) and 05.09. (Premiere Krimi).
	 */
	public static File guide() throws Exception
	{
		return write(workDir, "guide_" + nextYear() + ".txt",
				block("Premiere 1", "03.09.", "Alien", "Science-Fiction", "1979", "Sigourney Weaver, Tom Skerritt")
				+ block("Premiere 2", "04.09.", "Matrix", "Action", "1999", "Keanu Reeves")
				+ block("Premiere 1", "05.09.", "Heat", "Krimi", "1995", "Al Pacino, Robert De Niro")
				+ block("Premiere Krimi", "05.09.", "Alien", "Science-Fiction", "1979", "Sigourney Weaver, Tom Skerritt")
				+ "Premiere 1: 06.09./20:15\nTitel: Kaputt\n\n"
				+ block("Premiere 2", "07.09.", "Casablanca", "Drama", "1942", "Humphrey Bogart")
				+ block("Premiere 1", "08.09.", "Heat", "Krimi", "1995", "Al Pacino, Robert De Niro"));
	}

	/** Imports a guide file as the settings dialog does. */
	public static void load(MovieGuidePlugin p, File f) throws Exception
	{
		p.getMovieGuide().importFromFile(f.getPath());
		gui().setMovieGuide(p.getMovieGuide());
		flush();
	}

	private static String textOf(Component c)
	{
		if ( c instanceof AbstractButton )
			return ((AbstractButton)c).getText();
		if ( c instanceof JLabel )
			return ((JLabel)c).getText();
		if ( c instanceof JOptionPane )
			return String.valueOf(((JOptionPane)c).getMessage());
		return c.getName();
	}

	private static <T> T search(Component c, Class<T> type, String text)
	{
		if ( type.isInstance(c) && c.isShowing() && (text == null || text.equals(textOf(c))) )
			return type.cast(c);
		if ( c instanceof Container )
			for ( Component child : ((Container)c).getComponents() )
			{
				T t = search(child, type, text);
				if ( t != null )
					return t;
			}
		return null;
	}

	/** Waits for a showing component of the type whose text, message or name is text (any when null). */
	public static <T> T find(Class<T> type, String text) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while ( System.currentTimeMillis() < end )
		{
			for ( Window w : Window.getWindows() )
			{
				T t = search(w, type, text);
				if ( t != null )
					return t;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not shown: " + type.getSimpleName() + " " + text);
	}

	/** Waits until actual gives expected, then asserts it. */
	public static <T> void assertSoon(T expected, Callable<T> actual) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		T a = actual.call();
		while ( !Objects.equals(expected, a) && System.currentTimeMillis() < end )
		{
			Thread.sleep(20);
			a = actual.call();
		}
		org.junit.Assert.assertEquals(expected, a);
	}

	/** Runs a step that opens dialogs on a thread of its own, as the plug-in's workers do. */
	public static Future<Object> background(Callable<Object> step)
	{
		return Executors.newSingleThreadExecutor().submit(step);
	}

	/** Clicks a button later on the event thread, so a modal dialog it opens does not block. */
	public static void click(String text) throws Exception
	{
		AbstractButton b = find(AbstractButton.class, text);
		SwingUtilities.invokeLater(b::doClick);
		flush();
	}
}
