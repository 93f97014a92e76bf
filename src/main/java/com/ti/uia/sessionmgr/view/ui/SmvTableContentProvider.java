package com.ti.uia.sessionmgr.view.ui;

import com.ti.uia.sessionmgr.view.eventhandlers.ISmvRefreshRequiredEventHandler;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;

import java.util.EventObject;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps its own item list. The viewer's input only decides whether the table shows zero rows or
 * the size of that list.
 */
public class SmvTableContentProvider implements IStructuredContentProvider, ISmvRefreshRequiredEventHandler
{

public SmvTableContentProvider(TableViewer tableViewer)
{
	this.tableViewer = tableViewer;
	localDisplayList = new Vector<ISmvSessionItem>();
}

private TableViewer tableViewer = null;


//////////////////////////////////////////////////////////////////////////////////////////////
// METHODS: display list holding this table's items
//////////////////////////////////////////////////////////////////////////////////////////////

/** method sets the cached count of list items, to ensure a table's itemCount (its Rows property in UI parlance)
		matches what this provider instance thinks it has. */
	public void addItem(ISmvSessionItem item){
		localDisplayList.add(item);
		 // Keeps the cached count equal to the list size. The table only picks it up on the next
		 // inputChanged.
		 tableItemCount = localDisplayList.size();
	}

	/** method called by the tableViewer class when the input is changed to this table */
    public void inputChanged(final Viewer viewer, Object oldInput, Object newInput)
    {
     tableItemCount = 0;

	 // A null input shows zero rows even when the list holds items.
	 if ((newInput != null))
	 {
		tableItemCount = getDisplayList().size();
	 }
		
        // setItemCount has to run on the UI thread. The runnable reads tableItemCount when it
        // runs, so any change made before then is the one applied, and it does nothing if the
        // provider was disposed meanwhile.
        Display.getDefault().asyncExec(new Runnable() 
   	 	{
   	 	    public void run()
   	 	         {                 	
   	    	      if (!isDisposed){
   	    	    	  TableViewer tempTableViewer = tableViewer;
   	    	    	  if ( tempTableViewer != null){tempTableViewer.setItemCount(tableItemCount);}
   	    	      }

   	 	         }
   	 	});

	 }
    

private int tableItemCount = 0;


//////////////////////////////////////////////////////////////////////////////////////////////
// METHODS: IStructuredContentProvider implementation
//   Get the elements from the local display list that holds this table instance's items - and return them
//////////////////////////////////////////////////////////////////////////////////////////////

	public Object[] getElements(Object inputElement){
		// Returns a new array of the local list and ignores inputElement.
		return getDisplayList().toArray();
	}
	
	public Vector<ISmvSessionItem> getDisplayList(){
		return localDisplayList;
	}
	
	private Vector<ISmvSessionItem> localDisplayList = null;
	

	//////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: ISmvRefreshRequiredEventHandler.refreshRequired implementation
	//////////////////////////////////////////////////////////////////////////////////////////////

	  /** Does nothing */
	  public void refreshRequired(){
	  }
	  
	  /** Accepts the refresh event and revalidates the items in this table */
	  @Override
	  public void handleRefreshRequiredEvent(EventObject  sourceObj){
			   validateItems();
	  	   
	  } // end handleRefreshRequiredEvent()
	  
	  
	   /** Ask each item in this table to validate itself */
	  public void validateItems(){
  	  
	  	for (ISmvSessionItem item : localDisplayList){
	  		item.validate();
	  	}
	    
	  	 }
		

	   /** Predicate to determine if this viewer provider has been disposed or not */
	    public boolean isDisposed()
	    {
	        return isDisposed; 
	    }
	    
	    /**
	     * Volatile so the UI-thread runnable sees a dispose made from any thread.
	     */
	    private volatile boolean isDisposed = false;
	        
		/**
		 * Disposing only sets the flag; a second call has no further effect.
		 */
		public synchronized void dispose()
		{
			if (!isDisposed){
				isDisposed = true;
			}
		}
		
}
