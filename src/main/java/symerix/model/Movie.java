/*
 * Represents one movie parsed from a block of guide text lines, along with the broadcasts it has.
 * create pulls fields out of fixed line positions and label markers. getFiltered checks the movie
 * against text, cast, genre and year filters, then returns the send dates that pass the channel,
 * day and new-month rules. toString variants render the fields as HTML for display. Equality
 * compares title, production year and episode, while ordering uses the title alone.
 */
package symerix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import symerix.presentation.YearButton;

public class Movie implements Comparable, Serializable
{
	private static final long serialVersionUID = 9118841905517961782L;
	
	private String title = "";
	private String episode = "";
	private String genre = "";
	private String productionYear = "";
	private String productionCountry = "";
	private String content = "";
	private String cast = "";
	private String regie = "";
	/**
	 * Filled through addSendDate, which drops entries already contained.
	 */
	private ArrayList sendDates = new ArrayList();

	public String getCast()
	{
		return cast;
	}

	public void setCast(String cast)
	{
		this.cast = cast;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getEpisode()
	{
		return episode;
	}

	public void setEpisode(String episode)
	{
		this.episode = episode;
	}

	public String getProductionCountry()
	{
		return productionCountry;
	}

	public void setProductionCountry(String productionCountry)
	{
		this.productionCountry = productionCountry;
	}

	public String getProductionYear()
	{
		return productionYear;
	}

	public void setProductionYear(String productionYear)
	{
		this.productionYear = productionYear;
	}

	public String getRegie()
	{
		return regie;
	}

	public void setRegie(String regie)
	{
		this.regie = regie;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getGenre()
	{
		return genre;
	}

	public void setGenre(String genre)
	{
		this.genre = genre;
	}

	/**
	 * Identity first; otherwise two movies match when title, production year and episode are all
	 * equal. The argument is cast to Movie.
	 */
	public boolean equals(Object obj)
	{
		boolean boEquals = super.equals(obj);
		if (boEquals)
			return true;

		Movie sec = (Movie) obj;
		if (sec.getTitle().equals(getTitle()) &&
	        sec.getProductionYear().equals(getProductionYear()) &&
	        sec.getEpisode().equals(getEpisode()))
		{
			return true;		    
		}

		return false;
	}
	
	/**
	 * Expects lines in a fixed layout: index 0 is ignored, 1 holds the title, 2 the episode and
	 * genre, 3 the country, year and director, and 5 the cast. Index 4 is skipped and 6 is
	 * optional content. A missing marker makes indexOf return -1, and the substring call then
	 * throws.
	 */
	public static Movie create(Vector lines)
	{
	    Movie m = new Movie();
	    String strTitle = (String)lines.elementAt(1);
	    strTitle = strTitle.substring("Titel:".length()).trim();
	    m.setTitle(strTitle);
	    
	    String strLine = (String)lines.elementAt(2);
	    // For "Episode: Pilot - Genre: Drama - Länge: 90", the episode is chars 9 to 14, "Pilot".
	    // The genre starts 8 after the marker at 15, at " Drama", and trim removes the space.
	    m.setEpisode(strLine.substring("Episode: ".length(),strLine.indexOf(" - ")).trim());
	    int iIndex = strLine.indexOf("- Genre: ");
	    m.setGenre(strLine.substring(iIndex+8, strLine.indexOf(" - Länge")).trim());
	    
	    strLine = (String)lines.elementAt(3);
	    m.setProductionCountry(strLine.substring("Produktionsland: ".length(),strLine.indexOf(" - ")).trim());
	    iIndex = strLine.indexOf("- Produktionsjahr: ");
	    // The offsets 19 and 9 are the lengths of the year and director markers, so each value
	    // starts right after its label.
	    m.setProductionYear(strLine.substring(iIndex+19, strLine.indexOf(" - Regie")).trim());
	    iIndex = strLine.indexOf("- Regie: ");
	    m.setRegie(strLine.substring(iIndex+9).trim());
	    
	    strLine = (String)lines.elementAt(5);
	    m.setCast(strLine.substring("Darsteller: ".length()).trim());

	    // Content is set only when a seventh line exists; otherwise it stays empty.
	    if(lines.size() > 6)
	    {
			strLine = (String)lines.elementAt(6);
			m.setContent(strLine.trim());	        
	    }

	    return m;
	}

	/**
	 * Renders an HTML snippet for display; the episode row appears only when an episode is set.
	 */
	public String toString()
	{
		StringBuffer b = new StringBuffer("<html><body>");
		if(getEpisode() != null && getEpisode().length() > 0)
		{
		    b.append("<b>Episode:</b> "+getEpisode()+"<br>");		    
		}
		b.append("<b>Genre:</b> "+getGenre()+"<br>");		
		b.append("<b>Produktionsland:</b> "+getProductionCountry()+" <b>Jahr:</b> "+getProductionYear()+"<br>");
		b.append("<b>Regie:</b> "+getRegie()+"<br>");
		b.append("<b>Darsteller:</b> "+getCast()+"<br>");
		b.append("<b>Inhalt:</b><br>"+getContent()+"<br>");
	    
		return b.toString();
	}
	
    /**
     * Like toString, but also adds the video and audio settings of the given broadcast and ends
     * without a trailing break.
     */
    public String toString(MovieSendDate send)
    {
        StringBuffer b = new StringBuffer("<html><body>");
        if(getEpisode() != null && getEpisode().length() > 0)
        {
            b.append("<b>Episode:</b> "+getEpisode()+"<br>");            
        }
        b.append("<b>Genre:</b> "+getGenre()+"<br>");        
        b.append("<b>Produktionsland:</b> "+getProductionCountry()+" <b>Jahr:</b> "+getProductionYear()+"<br>");
        b.append("<b>Regie:</b> "+getRegie()+"<br>");
        b.append("<b>Video/Audio:</b>"+send.getVideo_audioSettings()+"<br>");
        b.append("<b>Darsteller:</b> "+getCast()+"<br>");
        b.append("<b>Inhalt:</b><br>"+getContent());
        
        return b.toString();
    }
    
    /**
     * Duplicates are found with contains, so MovieSendDate's equals decides what counts as the
     * same broadcast.
     */
    public void addSendDate(MovieSendDate movSend)
    {
        if(!sendDates.contains(movSend))
        {
            sendDates.add(movSend);
        }
    }

    public ArrayList getSendDates()
    {
        return sendDates;
    }

    public void setSendDates(ArrayList sendDates)
    {
        this.sendDates = sendDates;
    }
    
    /**
     * Returns null when the movie itself fails the title, cast, genre or year filter. Otherwise it
     * returns a new list of the send dates that pass the channel and day rules, which may be
     * empty. With boOnlyNewMovies, that list may also be emptied when the movie is not new.
     */
    public ArrayList getFiltered(Date day, boolean boOnlyOneDay, String strChannel, 
            String strGenre,String strTitle, boolean boAlsoContent,String strCast, Vector vSelChannels,
			boolean boOnlyNewMovies, int year, int yearButtonState)
    {
        // All text filters are case-insensitive substring tests; an empty or null filter is
        // skipped. With boAlsoContent, a match in the content is enough even if the title does not
        // match.
        if(strTitle != null && strTitle.length() > 0)
        {
        	boolean boText = true;
		    if(getTitle().toLowerCase().indexOf(strTitle.toLowerCase()) == -1)
            {
		    	boText = false;
            }
            if(boAlsoContent)
            {
                if(getContent().toLowerCase().indexOf(strTitle.toLowerCase()) != -1)
                {
                	boText = true;
                }
            }
            if(!boText)
            {
            	return null;
        }
        }
        
		if(strCast != null && strCast.length() > 0)
        {
		    if(getCast().toLowerCase().indexOf(strCast.toLowerCase()) == -1)
		    {
				return null;
		    }
        }
	    
        // nach Genre filtern
        if(strGenre != null && strGenre.length() > 0)
        {
            if(getGenre().toLowerCase().indexOf(strGenre.toLowerCase()) == -1)
            {
                return null;
            }
        }
        
        // A production year of 0, or one that cannot be parsed, passes the year filter.
        // yearButtonState GE means from, LE up to, EQ exactly. Any other state passes.
        if(year > 0)
        {
        	try
        	{
        		int cYear = Integer.parseInt(getProductionYear());
        		if(cYear != 0)
        		{
	        		if(yearButtonState == YearButton.GE)
	        		{
	        			if(cYear < year)
	        				return null;        			
	        		}
	        		else
	        		if(yearButtonState == YearButton.LE)
	        		{
	        			if(cYear > year)
	        				return null;
	        		}
	        		else
	        		if(yearButtonState == YearButton.EQ)
	        		{
	        			if(cYear != year)
	        				return null;        			
	        		}
        		}
        	}
        	catch (Exception e)
        	{        	    
        	}        	
        }
        
        ArrayList filteredList = new ArrayList();
	    ArrayList list = getSendDates();
		Iterator it = list.iterator();
		// The day is cut to midnight so send dates can be compared by calendar day only.
		Calendar dayCal = null;
		if(day != null)
		{
			dayCal = Calendar.getInstance();
			dayCal.setTimeInMillis(day.getTime());
			dayCal.set(Calendar.MINUTE, 0);
			dayCal.set(Calendar.HOUR, 0);
			dayCal.set(Calendar.SECOND, 0);
			dayCal.set(Calendar.HOUR_OF_DAY, 0);
			dayCal.set(Calendar.MILLISECOND, 0);
		}
		Vector vMonth = new Vector();
		while(it.hasNext())
		{
			MovieSendDate element = (MovieSendDate) it.next(); 
				
			// The key joins the year with the 0-based month, so September 2005 becomes "20058".
			String strMonth = element.getTime().get(Calendar.YEAR)+""+element.getTime().get(Calendar.MONTH);
			if(!vMonth.contains(strMonth))
			{
				// Only months up to the current month of the year are recorded; the year is not
				// compared. Every send date counts here, before the channel and day filters.
				if(element.getTime().get(Calendar.MONTH) <= Calendar.getInstance().get(Calendar.MONTH))
				{
					vMonth.addElement(strMonth);
				}
			}
			
			// A send date is skipped when its channel name lacks the channel text, or when a
			// non-empty selection list does not contain that exact name.
			if((strChannel != null && strChannel.length() > 0 && 
					element.getChannelName().toLowerCase().indexOf(strChannel.toLowerCase()) == -1) ||
				(vSelChannels != null && vSelChannels.size() > 0 && 
						!vSelChannels.contains(element.getChannelName())))
			{
				continue;
			}
			if(dayCal != null)
			{
				Calendar cal = (Calendar)element.getTime().clone();
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// Send dates before the chosen day are dropped; with boOnlyOneDay, only dates on
				// exactly that day remain.
				if(cal.getTime().compareTo(dayCal.getTime()) < 0 ||
					(boOnlyOneDay && cal.getTime().compareTo(dayCal.getTime()) != 0))
				{
					continue;
				}				
			}
			filteredList.add(element);
		}
		// A movie counts as new unless its recorded months span more than one month, or it has a
		// single month earlier than the current one. In September, dates in August and September
		// clear the list, and September alone keeps it.
		if(boOnlyNewMovies)
		{
			if(vMonth.size() > 1)
			{
				filteredList.clear();
			}
			else
			if(vMonth.size() == 1)
			{
				String strMonth = (String)vMonth.firstElement();
				// substring(4) skips a four-digit year and leaves the 0-based month.
				int iMonth = Integer.parseInt(strMonth.substring(4));
				if(iMonth < Calendar.getInstance().get(Calendar.MONTH))
				{
					filteredList.clear();
				}
			}
		}
		
	    return filteredList;
    }
    
    // only compare the title
    public int compareTo(Object arg0)
    {
        // Uses String's case-sensitive order on titles, so movies with the same title compare as 0
        // even when equals tells them apart.
        return getTitle().compareTo(((Movie)arg0).getTitle());
    }

}
