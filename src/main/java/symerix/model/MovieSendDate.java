/*
 * Holds one broadcast of a movie: channel, start time, video/audio settings and length, parsed
 * from a guide text block. Two instances are equal when their start time and channel match, and
 * the container relies on that when it removes send dates.
 */
package symerix.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Class that holds infos about the sending date and channel
 */
public class MovieSendDate implements Serializable {
   
	private String channelName;
	
	private Calendar time;
	
	private String video_audioSettings;
	
	private String length;
	
	public MovieSendDate() {
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public Calendar getTime() {
		return time;
	}
	
	public void setTime(Calendar time) {
		this.time = time;
	}
	
	public String getVideo_audioSettings() {
		return video_audioSettings;
	}
	
	public void setVideo_audioSettings(String video_audioSettings) {
		this.video_audioSettings = video_audioSettings;
	}
	
	public static MovieSendDate create(Vector lines, int year) throws ParseException {

	   MovieSendDate d = new MovieSendDate();
	   
	   String strLine = (String) lines.elementAt(0);
	   
	   Calendar cal = null;
	   
	   String strChannelName = null;
	   String strDate = null;
	   String strTime = null;
	   
	   int iDateIndex = strLine.indexOf(": ");
       strChannelName = strLine.substring(0, iDateIndex).trim();
       strDate = strLine.substring(iDateIndex+2, strLine.indexOf("./") + 1);
       strTime = strLine.substring(strLine.indexOf("./") + 2);
       
       strDate += year + " ";
       strDate += strTime;
       
       // A parse failure throws ParseException to the caller, which skips the block; the result
       // uses the default time zone.
       SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
       cal = Calendar.getInstance();
       cal.setTime(df.parse(strDate.trim()));
	   
	   d.setChannelName(strChannelName);
	   d.setTime(cal);
	   
	   strLine = (String) lines.elementAt(4);
	   d.setVideo_audioSettings(strLine.substring(strLine.indexOf(": ") + 2).trim());
	   
	   strLine = (String) lines.elementAt(2);
	   int iIndex = strLine.indexOf("- L\u00e4nge: ");
	   // The 9 skips "- Länge: "; if that marker is missing, indexOf returns -1 and the text
	   // starts at position 8.
	   d.setLength(strLine.substring(iIndex+9).trim());
	   
	   return d;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// obj must be a non-null MovieSendDate; identity is checked first, then time and channel.
		boolean boEq = super.equals(obj);

		if (boEq)
			return true;

		MovieSendDate d = (MovieSendDate) obj;

		if (d.getTime().equals(this.getTime())
				&& d.getChannelName().equals(this.getChannelName()))
			return true;

		return false;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
