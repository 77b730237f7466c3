/*
 * A button that steps through year-comparison modes on each click: from year, up to year and exact
 * year. Its label is the name at the current mode's index. switchState advances the mode and wraps
 * back to 0, and setCurrentState restores a mode; both relabel the button.
 */
package symerix.presentation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class YearButton extends JButton
{
	/**
	 * Labels indexed by mode, in the order GE, LE, EQ.
	 */
	private String[] _astrStateNames = new String[]{"ab Jahr","bis Jahr","Jahr"};
	
	/**
	 * Status ist größer Gleich
	 */
	public static final int GE = 0;
	/**
	 * Status ist kleiner gleich
	 */
	public static final int LE = 1;
	/**
	 * Status ist gleich
	 */
	public static final int EQ = 2;
	
	/**
	 * Hier wird der aktuelle Status gespeichert
	 */
	private int _iCurrentState = 0;
	
	public YearButton()
	{
		super();
		setText();
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchState();
			}
		});
	}
	
	protected void switchState()
	{
		// With three labels the mode goes 0, 1, 2 and then back to 0.
		if ( _iCurrentState < _astrStateNames.length-1 )
		{
			_iCurrentState++;
		}
		else // auf null
		{
			_iCurrentState = 0;
		}
		setText();
	}

	private void setText()
	{
		setText(_astrStateNames[_iCurrentState] );
	}

	public int getCurrentState() {
		return _iCurrentState;
	}

	/**
	 * currentState indexes the label array, so it must be GE, LE or EQ.
	 */
	public void setCurrentState(int currentState) {
		this._iCurrentState = currentState;
		this.setText();
	}

}
