/*
 * Shows a list of MovieSendDate broadcast entries as a read-only table with five columns: channel,
 * date, start, computed end and length. setSendList replaces the list and fires a full refresh.
 * Each cell is formatted on demand from the row's Calendar time and its length string.
 */
package symerix.presentation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.table.DefaultTableModel;

import symerix.model.MovieSendDate;

public class SendTableModel extends DefaultTableModel
{
	private ArrayList sendList;
	
	private String[] _astrCols = new String[]{"Sender","Datum","Beginn","Ende","Länge"};
	
	public void setSendList(ArrayList sendList) {
		this.sendList = sendList;
		fireTableDataChanged();
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		if ( _astrCols != null )
		{
			return _astrCols.length;
		}
		return 0;
	}
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		if (sendList != null)
		{
			return sendList.size();
		}
		return 0;
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column)
	{
		return _astrCols[column];
	}
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
		MovieSendDate  m = (MovieSendDate)sendList.get(row);
		switch(column)
		{
			case 0:
				return m.getChannelName();
			case 1:
			{
				// SimpleDateFormat built from a pattern alone uses the default locale, so weekday
				// and month names follow it.
				DateFormat f = new SimpleDateFormat ("EEEE, dd.MMMM.yyyy");
				return f.format(m.getTime().getTime() );
			}
			case 2:
			{
				DateFormat f = new SimpleDateFormat ("HH:mm");
				return f.format(m.getTime().getTime() );
			}
			case 3: //Ende
			{
				// endDate
				Calendar stop = (Calendar)m.getTime().clone();
				// The end time is the start time plus the length, added to a copy of the calendar
				// so the entry's own time is left unchanged. A length such as 01:45 is read as
				// hours from characters 0-1 and minutes from characters 3-4, so a 20:15 start
				// gives 22:00. A length ending in Minuten adds nothing, so that row's end shows
				// its start.
				int iHour,iMin;
				if ( m.getLength().endsWith ("Minuten") )
				{
					iHour = 0;
					iMin = 0;
				}
				else
				{
					iHour = Integer.parseInt (m.getLength().substring(0,2) );
					iMin = Integer.parseInt (m.getLength().substring(3,5) );
				}
				// addieren
				stop.add(Calendar.HOUR_OF_DAY, iHour);
				stop.add(Calendar.MINUTE, iMin);
				DateFormat f = new SimpleDateFormat ("HH:mm");
				return f.format(stop.getTime() );
			}
			case 4:
				return m.getLength();
				
		}
		// Reached only for a column index outside 0 to 4.
		return "";
	}
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public ArrayList getSendList() {
		return sendList;
	}

}
