/*
 * Holds the per-column data a table column carries: its TableViewer, the sort option it stands
 * for, its cell tooltip and its minimum width.
 */
package com.ti.uia.sessionmgr.view.ui;

import com.ti.uia.sessionmgr.view.enums.EnumSortOptions;

import org.eclipse.jface.viewers.TableViewer;

public class SmvTableColumnTag
{
	
	public SmvTableColumnTag(TableViewer tv, EnumSortOptions so, String tooltip, int minWidth)
 	{
		viewer = tv;
		sortOption = so;
		columnCellTooltip = tooltip;
		this.minWidth = minWidth;
	    }


	private TableViewer viewer;
	
	public TableViewer getViewer()
	    {
	          return viewer; 
	    }


    private EnumSortOptions sortOption;

    public EnumSortOptions getSortOption()
    {
          return sortOption; 
    }


    private String columnCellTooltip = "";

    public String getColumnCellTooltip()
    {
          return columnCellTooltip; 
    }

    public void setColumnCellTooltip(String value)
    {
    	columnCellTooltip = value; 
    }

    
	/**
	 * The constructor always assigns this, so the initial 60, like the empty tooltip above, is
	 * replaced as soon as an instance is built.
	 */
	private int minWidth = 60;

	public int getMinWidth()
 		{
    	    return minWidth; 
 		}

	public void setMinWidth(int value)
 	{
    	minWidth = value; 
 	}

}
