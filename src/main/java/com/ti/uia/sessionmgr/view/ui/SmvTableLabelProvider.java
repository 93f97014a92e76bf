package com.ti.uia.sessionmgr.view.ui;

import com.ti.uia.sessionmgr.view.enums.EnumSortOptions;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Builds the table's columns and supplies cell text and icons. The col* index fields must match
 * the order in which columns are created.
 */
public class SmvTableLabelProvider extends LabelProvider implements ITableLabelProvider  
	{
	
//////////////////////////////////////////////////////////////////////////////////////////////
//  PROPERTIES   
//////////////////////////////////////////////////////////////////////////////////////////////


	private ArrayList<TableColumn> listOfColumns; 

	
	/** property returns the number of columns configured by this label provider instance */
	public int getNumColumns(){return listOfColumns.size();}  
	
	
//////////////////////////////////////////////////////////////////////////////////////////////
//   CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////////////////////
			
	public SmvTableLabelProvider(){
		listOfColumns = new ArrayList<TableColumn>();
	}
	

//////////////////////////////////////////////////////////////////////////////////////////////
//   Table Column Specification
//////////////////////////////////////////////////////////////////////////////////////////////

   private TableColumn gridcolIcon; 
   private TableColumn gridcolName;    
   private TableColumn gridcolItemType;
   private TableColumn gridcolAdrs;
   private TableColumn gridcolStatus;
   private TableColumn gridcolSpacer;
    
    //indices of each column in the table
    public short colIcon = 0;
    /**
     * These indices follow creation order in initTableHeaders: icon first, then name, type,
     * address and status.
     */
    public short  colName = 1;
    public short  colType = 2;
    public short  colAdrs = 3;
    public short  colStatus = 4;
    public short  colSpacer = 5;
    
    //The width of each column
    public short colwidth_Icon = 24 + 2;
    public short colwidth_Name = 160;
    public short colwidth_Type = 80;
    public short colwidth_Adrs = 140;
    private short colwidth_Status_MinWidth = 100;
    public short colwidth_Status = 400;
    private short colwidth_Spacer = 1024;


	/** method configures all the grid columns in this table concatenated into one seemless method */
	public void initTableHeaders(TableViewer parent)
 	{
		// The icon column is created first so it lands at index 0 (colIcon).
		Table table = parent.getTable();
		 gridcolIcon = new TableColumn(table, SWT.NONE);
	     String tooltip = "";
		 {
		     setColumnParams(gridcolIcon, colwidth_Icon, EnumSortOptions.ITEM_STATUS, "", "Sort by: " + tooltip, tooltip,
   		   		parent);
		 }
		
   		// Creates columns 1 to 4 in order so their table index equals colName..colStatus. Indices
   		// 0 and 5 add nothing here.
   		for  (int gridColNdx=0; gridColNdx< 6; gridColNdx++){
   			switch (gridColNdx)
   		   	   	{
   		   	   	case 0:
   		   		    break;
   		   		case  1:
	   		        gridcolName = new TableColumn(table, SWT.NONE);
	   		        tooltip = "Name";
  			   		 // Alignment is set after setColumnParams because that call sets CENTER.
  			   		 setColumnParams(gridcolName, colwidth_Name, EnumSortOptions.ITEM_NAME, "Name", "Sort by: " + tooltip, tooltip,
  	   		   		parent);
				 	gridcolName.setAlignment(SWT.LEFT);
   		   		 	break;
   		   		case 2:
   		   		    gridcolItemType = new TableColumn(table, SWT.NONE);
	   		        tooltip = "Type";
 			   		 setColumnParams(gridcolItemType, colwidth_Type, EnumSortOptions.ITEM_TYPE, "Type", "Sort by: " + tooltip, tooltip,
 	   		   		 parent);

   		   			break;
   		   		case 3:
	   		        gridcolAdrs = new TableColumn(table, SWT.NONE);
	   		        tooltip = "Address";
		   		    setColumnParams(gridcolAdrs, colwidth_Adrs, EnumSortOptions.ITEM_ADRS, "Address", "Sort by: " + tooltip, tooltip,
  			  	  		  	   		   		parent);
				 	gridcolAdrs.setAlignment(SWT.LEFT);
   		   			break;
   		   		case 4:
		   		    gridcolStatus = new TableColumn(table, SWT.NONE);
		   		    tooltip = "Status";
		   		        
	   		   		setColumnParams(gridcolStatus, colwidth_Status, EnumSortOptions.ITEM_STATUS, "Status", "Sort by: " + tooltip, tooltip,
		   		   		parent);
				 	gridcolStatus.setAlignment(SWT.LEFT);
   		   			break;
    		  	case 5:
   		   			break;
  		   		}

   		}
        
        //Update the indicator of the status of this column in the table header
        table.setSortColumn(gridcolItemType);

        // The header shows the Type column as the sorted one, descending.
        table.setSortDirection(SWT.DOWN);

 	 }
			

	/** configuring parameters for a specific table column */
	public void setColumnParams(TableColumn col, int width, EnumSortOptions so, String initialText, String tooltip, 
			String cellTooltip,  TableViewer parent)
	    {
	           // The tag records the sort option and requested width; getColumn relies on it.
	           col.setData(new SmvTableColumnTag(parent, so, cellTooltip, width));
	           col.setWidth(width);
	           col.setAlignment(SWT.CENTER);
	           col.setText(initialText);
	           col.setResizable(true);
	           col.setMoveable(true);
	           col.setToolTipText(tooltip);
	           // pack fits the column to its text, then the width is raised back if needed, so the
	           // column is never narrower than width.
	           col.pack();
	           if (col.getWidth() < width){col.setWidth(width);}
	           
	           listOfColumns.add(col);
	           
	    } //end setColumnParams

	
	/** method adjusts the cached column widths to the given total width */
	public void updateColumnWidths(short widthAdjustment)
 	{
		// The sum leaves out the spacer column. With the defaults it is 26+160+80+140+400 = 806,
		// so an adjustment of 900 grows the status column by 94, to 494.
		short currentWidth = (short)(colwidth_Icon + colwidth_Name + colwidth_Type + colwidth_Adrs + colwidth_Status);
        if (currentWidth < widthAdjustment){
        	// the view is wider than the last iteration simply update the status
        	colwidth_Status += (widthAdjustment - currentWidth);
    	   }
        else if (currentWidth > widthAdjustment){
			// the view is thinner than the last iteration
			// shrink the status column, keeping it no narrower than the minimum width
			short newValueWidth = (short)(colwidth_Status - (currentWidth - widthAdjustment));
			if (newValueWidth >= colwidth_Status_MinWidth){
				colwidth_Status = newValueWidth;
			}
			else{
				colwidth_Status = colwidth_Status_MinWidth;
			}
				
   		}
    }
	

	/** Does nothing */
	public void updateColumnTooltips()
 	{

 	 }


	/** helper method provides the caller with the TableColumn that has the given sort option, or null */
	public TableColumn   getColumn(EnumSortOptions newSortOption){
		TableColumn result = null;
		// Returns the first registered column with the option. Icon and status both use
		// ITEM_STATUS, so that lookup gives the icon column.
		for (Iterator<TableColumn> iter = listOfColumns.iterator(); iter.hasNext();)
			{
				TableColumn col = iter.next();
				SmvTableColumnTag tag     = (SmvTableColumnTag)col.getData();
				if (tag.getSortOption() ==  newSortOption){
					result = col;
					break;
				}
			}
		
		return result;
	}

	
	
	
///////////////////   from ITableLabelProvider   /////////////////
	
	public String getColumnText(Object element, int colIndex)
	{
		   	String result = "";
		 	// Non-session elements, and the icon or spacer column, give an empty string.
		 	if ((element != null) && (element instanceof ISmvSessionItem)   ){
		 		// Any exception from an item getter leaves the cell empty instead of failing the
		 		// paint.
		 		try
		 			{  
		 				ISmvSessionItem item = (ISmvSessionItem)element; 
		 				if (item != null){ 
			 				if (colIndex == colName){
			 					result += item.getNameStr();	 					
			 				}
			 				else if (colIndex == colType){
			 					result += item.getTypeStr();	 					
			 				}
			 				else if (colIndex == colAdrs){
			 					result += item.getAdrsStr();	 					
			 				}
						    else if (colIndex == colStatus){
			 					result += item.getStatusStr();	 					
			 				}
		 				}
		 			} 
		 				catch(Exception e){// just don't update the field in this case - this is a table - and the most pressing need is to keep the UI responsive...	
	 				} 
		 			   
		 	}
		   		  
		    return result;
	}
	


	/**
	 * Gives a title only for the type and address columns, whatever the element. Other columns and
	 * a null element give "".
	 */
	public String getColumnText(Object element, int colIndex, boolean prependWithColumnTitle)
	{
		   	String result = "";
		 	if (element != null ){
		 		try
		 			{  
		 				if (colIndex == colType){
		 					result += "Type";	 					
		 				}
		 				else if (colIndex == colAdrs){
		 					result += "Address";	 					
		 				}
		 			} 
		 				catch(Exception e){// just don't update the field in this case - this is a table - and the most pressing need is to keep the UI responsive...	
	 				} 
		 			   
		 	}
		   		  
		    return result;
	}
	
	public Image getColumnImage(Object element, int columnIndex)
	{
			Image result = null;
			if (element != null ){
		 	 try{ 
		 		 // Only the icon column gets an image; an exception from getIcon yields no image.
		 		 if (columnIndex == colIcon)
		 		 	{
		 			if (element instanceof ISmvSessionItem ){
			 			ISmvSessionItem sessionItm= (ISmvSessionItem)element;	
		 				result = sessionItm.getIcon();
		 			}
		 		 }
	        }catch(Exception e){result = null;
        	 }
			}
			return result;
	 }
		





	
///////////////////   selection handlers   /////////////////


	  /** Does nothing */
	  public void widgetSelected(SelectionEvent arg0)
	  {
	  }

	  /** Does nothing */
	  public void widgetDefaultSelected(SelectionEvent arg0)
	  {
	  }


	  
}
