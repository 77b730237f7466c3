/*
 * Holds the view state and filter choices of the movie guide as a bean with getters and setters,
 * used as the single shared settings object. Besides plain fields, it keeps the watch list of
 * movies and sorts that list by each movie's next send date whenever it is read.
 */
package symerix.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class MGSettings
{
	 private int splitLocation = 200;							// locations of the split pane
	 /**
	  * Stays null until the GUI stores column widths.
	  */
	 private Vector tableColSizes;								// sizes of the table columns
	 private Vector vSelChannels = new Vector();						// selected downloaded channels
	 private boolean boOnlyCurrentDay = false;					// only movies of the current day will be shown
	 private String selChannel = "";							// channelFilter
	 private String selGenre = "";								// genreFilter
	 private ArrayList interestedMovies = new ArrayList();		// Movies in my vormerklist
	 /**
	  * Public as well as exposed through accessors, so code may read or write it either way.
	  */
	 public boolean removeOld;									// old data will be removed by importing
	 public int removeOldMonth;									// x month old data will be removed by importing
	 private String favorite = "";
	 public boolean lookForFavoriteAfterDownload = false;
	 private int searchProductionYear;							// search for a given production year
	 private int yearButtonState;								// 0 from, 1 up to, 2 exactly the production year
	 /**
	  * The plugin appends the monthly file name directly to this value, so it must end with a path
	  * separator; a null or empty value makes the plugin use its own default.
	  */
	 private String premiereMovieGuideURL = "http://www.premiere.de/premweb/redaktion/download/";	// base url for movieguide downloads
   
    
    public int getYearButtonState()
	{
		return yearButtonState;
	}
	public void setYearButtonState(int yearButtonState)
	{
		this.yearButtonState = yearButtonState;
	}
	public int getSplitLocation()
    {
        return splitLocation;
    }
    public void setSplitLocation(int splitLocation)
    {
        this.splitLocation = splitLocation;
    }
    public Vector getTableColSizes()
    {
        return tableColSizes;
    }
    public void setTableColSizes(Vector tableColSizes)
    {
        this.tableColSizes = tableColSizes;
    }
    public Vector getSelChannels()
    {
        return vSelChannels;
    }
    public void setSelChannels(Vector selChannels)
    {
        vSelChannels = selChannels;
    }
    public boolean isOnlyCurrentDay()
    {
        return boOnlyCurrentDay;
    }
    public void setOnlyCurrentDay(boolean boOnlyCurrentDay)
    {
        this.boOnlyCurrentDay = boOnlyCurrentDay;
    }
    public String getSelChannel()
    {
        return selChannel;
    }
    public void setSelChannel(String selChannel)
    {
        this.selChannel = selChannel;
    }
    public String getSelGenre()
    {
        return selGenre;
    }
    public void setSelGenre(String selGenre)
    {
        this.selGenre = selGenre;
    }
    /**
     * Sorts the stored list in place on every call, so callers get and share the same sorted list.
     * Movies are ordered by their next future send date, and movies without one come last. Ties
     * keep their order, because Collections.sort is stable.
     */
    public ArrayList getInterestedMovies()
	{
    	if(interestedMovies != null)
    	{
	    	//sort interested movies by their next send date
			Collections.sort(interestedMovies,new Comparator()
				{
					// Captured once per sort, so every comparison in a sort uses the same
					// reference time.
					private Calendar now = Calendar.getInstance();
				    public int compare(Object arg0, Object arg1)
				    {
				        Movie m1 = (Movie)arg0;
				        Movie m2 = (Movie)arg1;
				        
				        long l1 = getNextSendDate(m1);
				        long l2 = getNextSendDate(m2);
				        
				        if(l1 == l2) return 0;
				        else
				        if(l1 > l2) return 1;
				        else return -1;			        
				    }					
					
					// Returns the first send date in list order that lies after now, not the
					// earliest one. For dates yesterday, next week and tomorrow, it returns next
					// week.
					private long getNextSendDate(Movie m1)
					{
					    ArrayList l = m1.getSendDates();
					    
					    if(l != null)
					    {					        
					        Iterator it = l.iterator();
					        while(it.hasNext())
					        {
					            MovieSendDate d = (MovieSendDate) it.next();
					            if(d.getTime().getTimeInMillis() > now.getTimeInMillis())
					            {					                
					                return d.getTime().getTimeInMillis();					                
					            }
					        }
					    }
					    // Movies with no send dates, or only past ones, get the largest value and
					    // therefore sort last.
					    return Long.MAX_VALUE;
					}
				});    	
    	}
        return interestedMovies;
	}
    public void setInterestedMovies(ArrayList interestedMovies)
	{
        this.interestedMovies = interestedMovies;
	}
    public boolean isRemoveOld()
    {
    	return removeOld;
    }
	public void setRemoveOld(boolean removeOld)
	{
		this.removeOld = removeOld;
	}
	public int getRemoveOldMonth()
	{
		return removeOldMonth;
	}
	public void setRemoveOldMonth(int removeOldMonth)
	{
		this.removeOldMonth = removeOldMonth;
	}
	public String getFavorite()
	{
		return favorite;
	}
	public void setFavorite(String favorite)
	{
		this.favorite = favorite;
	}
	public boolean isLookForFavoriteAfterDownload()
	{
		return lookForFavoriteAfterDownload;
	}
	public void setLookForFavoriteAfterDownload(boolean lookForFavoriteAfterDownload)
	{
		this.lookForFavoriteAfterDownload = lookForFavoriteAfterDownload;
	}
	public int getSearchProductionYear()
	{
		return searchProductionYear;
	}
	public void setSearchProductionYear(int searchProductionYear)
	{
		this.searchProductionYear = searchProductionYear;
	}
	public String getPremiereMovieGuideURL()
	{
		return premiereMovieGuideURL;
	}
	public void setPremiereMovieGuideURL(String premiereMovieGuideURL)
	{
		this.premiereMovieGuideURL = premiereMovieGuideURL;
	}
}
