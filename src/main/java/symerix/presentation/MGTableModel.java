/*
 * Shows a list of Movie objects as a read-only table with one column of titles. setMovieList swaps
 * the backing list and fires a full data change. Row count and cells are then read straight from
 * that list.
 */
package symerix.presentation;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

import symerix.model.Movie;

public class MGTableModel extends DefaultTableModel
{
	private ArrayList movieList;
	
	public void setMovieList(ArrayList movieList) {
		this.movieList = movieList;
		fireTableDataChanged();
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 1;
	}
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// A null list reports zero rows, so the table is empty until a list is set.
		if (movieList != null)
		{
			return movieList.size();
		}
		return 0;
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column)
	{
		return "Filmname";
	}
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
		Movie m = (Movie)movieList.get(row);
		return m.getTitle();
	}
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public ArrayList getMovieList() {
		return movieList;
	}

}
