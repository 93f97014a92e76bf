/*
 * Hosts an Eclipse view in which a UIA session is edited as a table of rows: an event transport, a
 * control and status transport, and target endpoints. The nested SessionManager composite builds
 * the table, its actions, the toolbar and the context menu when setParent is called. On the
 * table's first paint it loads a config, either from the host's CCS_DVT session or from the
 * session the plug-in already holds. Dialogs edit the rows in the content provider's display list,
 * which is pushed into the shared SmvSession with populate and written to settings.txt in the
 * plug-in state folder. Configs are saved and loaded as .usmxml files, and setConfig followed by
 * refreshViewFromCfg rebuilds every row from a config; most display updates are queued with
 * Display.asyncExec.
 */
package com.ti.uia.sessionmgr.view.ui;

import com.ti.uia.host.core.ITransferAgent;
import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.dialogs.SmvAddConnectionDialog;
import com.ti.uia.sessionmgr.view.dialogs.SmvAddEndpointDialog;
import com.ti.uia.sessionmgr.view.dialogs.SmvPlatformDialog;
import com.ti.uia.sessionmgr.view.enums.EnumControlTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumEventTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;
import com.ti.uia.sessionmgr.view.eventhandlers.ISmvRefreshRequiredEventHandler;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;
import com.ti.uia.sessionmgr.view.model.SmvControlConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvEndpointItem;
import com.ti.uia.sessionmgr.view.model.SmvEventConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvPlatformItem;
import com.ti.uia.sessionmgr.view.model.SmvSession;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

///
/// The view used to display endpoint data in the session manager content packaged plug-in
/// 
public class SmvView extends ViewPart implements ISmvRefreshRequiredEventHandler {

	/**
	 * True when the JVM was started with the uia.host.Engineering system property set, whatever
	 * its value; it is evaluated once, when the class loads.
	 */
	public static boolean isEngineering = System.getProperty("uia.host.Engineering") != null; //$NON-NLS-1$
	

    //
    // Inner Session Manager Class
    //
       public static class SessionManager extends Composite
                                          implements IPropertyChangeListener,
                                                     PaintListener {



        //
        // Class variables
        //
    	private ImageRegistry jfaceImageRegistry = null;
    	/**
    	 * Created in setParent, so it is null before then, and getTable and every action that
    	 * touches the table throw NullPointerException if called earlier.
    	 */
    	TableViewer viewer;
    	/**
    	 * Holds the display list behind the table. Edit and delete use a table row's index as the
    	 * index into this list, so rows and list entries must be kept in the same order.
    	 */
    	SmvTableContentProvider contentProvider;
    	/**
    	 * Path of the config file last saved or opened, stored as given. While it is empty, the
    	 * Save As dialog proposes DefaultSession.usmxml instead.
    	 */
    	String defaultXmlFileName = ""; //$NON-NLS-1$
    	/**
    	 * Name passed to populate and written to settings.txt; setDefaultXmlFileName replaces it
    	 * with the base name of a .usmxml or .xml path.
    	 */
    	String sessionName = "Default"; //$NON-NLS-1$
    	/**
    	 * The plug-in's SmvSession, fetched in setParent; the session and connection actions all
    	 * go through this reference.
    	 */
    	SmvSession session;

        /**
         * The last* fields record the values from the most recent accepted dialog or loaded
         * config, and they prefill the next add or edit dialog.
         */
        String lastEndpointName = ""; //$NON-NLS-1$
        /**
         * Starts at -1. The add endpoint dialog proposes this plus one, but only once the file
         * history below has an entry.
         */
        int lastEndpointAdrs = -1;
        /**
         * The three file histories are always pushed together with add(0, ...), so index 0 of each
         * list belongs to the same, most recent endpoint.
         */
        ArrayList<String> lastOutFileName = new ArrayList();
        ArrayList<String> lastRtaFileName = new ArrayList();
        ArrayList<String> lastUiaFileName = new ArrayList();

        /**
         * Initial ports offered by the control and event transport dialogs until a dialog or a
         * loaded config replaces them.
         */
        int lastMsgPortNumber = 1234;
        int lastEventPortNumber = 1235;
        String lastEventTransportAdrs = "127.0.0.0";//$NON-NLS-1$
        String lastMsgTransportAdrs = "127.0.0.0";//$NON-NLS-1$
        EnumEventTransportTypes lastEventTransportType = EnumEventTransportTypes.UDP;
        EnumControlTransportTypes lastMsgTransportType = EnumControlTransportTypes.TCP;
        /**
         * Null means no capture file is proposed in the event transport dialog.
         */
        String lastEventCapFile = null;

        /**
         * Frequency 0 and one cycle per tick are what the add endpoint dialog shows until an
         * endpoint is accepted or loaded.
         */
        long lastEndpointFreq = 0;
        long lastEndpointCycPerTick = 1;
        boolean lastJtagMonitor = false;
        boolean lastOSProcess = false;

        /**
         * Filled by createActions; enableActions and disableActions toggle exactly the actions in
         * this list.
         */
        private ArrayList<Action> listOfActions = null;
        private Action actionRefresh;
        private Action actionSaveAsXml;
        private Action actionOpenXml;
        private Action actionAddEventConnection;
        private Action actionAddControlConnection;
        Action actionEditItem;
        Action actionDeleteItem;
        Action actionAddEndpoint;
        Action actionConnect;
        private Action actionDisconnect;
        private Action actionTerminate;
        private Action actionAutoUpdate;
        Action actionStart;
        /**
         * Set only by a successful Connect and cleared by a failed Connect, a disconnect or
         * Terminate; it drives the Connect check mark and whether Start is enabled.
         */
        protected boolean isConnected;
        /**
         * Mirrors the Start action's checked state after the last Start or Stop command was sent.
         */
        boolean isStarted;
        
        /**
         * @return the isPinned
         */
        private boolean isPinned() {
                return isPinned;
        }

        /**
         * @param value
         *            the isPinned to set
         */
        final void setIsPinned(boolean value) {
                this.isPinned = value;
        }

        /**
         * Read only by contextActivated, where both branches give the same result.
         */
        private boolean isPinned = false;

        //
        // Constructors
        //
        public SessionManager(Composite parent) {
                // Only creates the bare composite. The table, actions and toolbar do not exist
                // until setParent is called, as createPartControl does right after construction.
                super(parent, SWT.NONE);
        }

        /**
         * Builds the whole view rather than only reparenting. It wraps this composite in a new
         * ViewForm under the given parent, builds the table and listeners inside this composite,
         * creates the actions, then adds the toolbar and context menu. It returns true whatever
         * happens.
         */
        @Override
        public boolean setParent(Composite parent) {
                ViewForm viewForm = new ViewForm(parent, SWT.FLAT | SWT.BORDER);
                viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                // From here on, parent names this composite, so the table and its layout go inside
                // SessionManager while the ViewForm becomes its frame.
                parent = this;
                // Moves this composite under the ViewForm; setContent at the end makes it the
                // form's main area.
                super.setParent(viewForm);

                session = SmvPlugin.getDefault().getSmvSession();

                listOfActions = new ArrayList<Action>();

                // Connect to the jFace image, font and colour registries
                if (jfaceImageRegistry == null) {
                        jfaceImageRegistry = JFaceResources.getImageRegistry();
                }
                // Both registries outlive the view, so the listeners are removed again by the
                // dispose listener below; propertyChange takes no action on the events.
                JFaceResources.getFontRegistry().addListener(this);
                JFaceResources.getColorRegistry().addListener(this);
                // The registries outlive the view, so the listeners go when the view is disposed.
                addDisposeListener(new DisposeListener() {
                	@Override
                	public void widgetDisposed(DisposeEvent e) {
                		JFaceResources.getFontRegistry().removeListener(SessionManager.this);
                		JFaceResources.getColorRegistry().removeListener(SessionManager.this);
                	}
                });

                parent.setLayout(new FillLayout());

                FormData formData = new FormData();
                formData.top = new FormAttachment(0, 1);
                formData.left = new FormAttachment(0, 1);
                formData.right = new FormAttachment(1280, 0);

                // SWT.MULTI lets several rows be selected at once, and the edit and delete actions
                // loop over every selected row.
                viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
                contentProvider = new SmvTableContentProvider(viewer);
                SmvTableLabelProvider labelProvider = new SmvTableLabelProvider();
                viewer.setLabelProvider(labelProvider);
                viewer.setContentProvider(contentProvider);
                // Headers are set up after the label provider is attached to the viewer, and
                // before the input is set.
                labelProvider.initTableHeaders(viewer);
                viewer.setInput(this);
                Table table = getTable();
                table.setLinesVisible(true);
                table.setHeaderVisible(true);
                // Delays the initial load until the table first paints; paintControl removes this
                // listener so the load runs only once.
                table.addPaintListener(this);
                // Double-clicking a row runs the edit action on the current selection, so it
                // depends on createActions having run, as it has by the time a user can click.
                table.addMouseListener(new MouseListener() {

                        @Override
                        public void mouseDoubleClick(MouseEvent e) {
                                actionEditItem.run();
                        }
                        @Override
                        public void mouseDown(MouseEvent e) {
                        }
                        @Override
                        public void mouseUp(MouseEvent e) {
                        }
                });

                // Each selection event sets the table selection to the row the event names;
                // Table.setSelection(TableItem) replaces any earlier selection with that single
                // row.
                table.addSelectionListener(new SelectionListener() {

                        @Override
                        public void widgetDefaultSelected(SelectionEvent e) {
                                TableItem item = (TableItem) e.item;
                                if (item != null) {
                                        Table table = getTable();
                                        table.setSelection(item);
                                }
                        }

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                                TableItem item = (TableItem) e.item;
                                if (item != null) {
                                        Table table = getTable();
                                        table.setSelection(item);
                                }
                        }
                });
                
                table.addKeyListener(new KeyListener() {
					
					@Override
					public void keyReleased(KeyEvent e) {
						
					}
					
					@Override
					public void keyPressed(KeyEvent e) {
						// Insert opens the add endpoint dialog and Delete removes the selected
						// rows, the same actions the toolbar and context menu use.
						if (e.keyCode == SWT.INSERT) {
							actionAddEndpoint.run();							
						} else if (e.keyCode == SWT.DEL) {
							actionDeleteItem.run();
						}
					}
				});

                // Sizes the table to the current display list, which the later config load clears
                // and refills.
                table.setItemCount(contentProvider.getDisplayList().size());
                table.pack();
                // The actions must exist before the context menu and toolbar are built, since
                // those add the action objects directly.
                createActions();
                createContextMenu();
                hookDoubleClickAction();
                contributeToActionBars(viewForm);
                // Makes this composite the ViewForm's content, with the toolbar placed at its top
                // right by contributeToActionBars.
                viewForm.setContent(this);

                return true;
        }

        /**
         * Asks the host config layer for the session named CCS_DVT and installs its config through
         * setConfig, which rebuilds the table. It returns true only when that session and its
         * config both exist, so paintControl knows whether to fall back to
         * readSavedDialogSettings.
         */
        boolean updateWithDVTsession(){
        	// Get the DVT session from the config manager.
    		// If one exists, repopulate the session with that info. 
        	Session dvtSession = com.ti.uia.host.config.SessionManager.getDefault().getSession("CCS_DVT");
        	if (dvtSession != null && dvtSession.getConfig() != null){
    			setConfig(dvtSession.getConfig());
    			return true;
    		}
        	return false;
        }
        
        protected String getSessionName() {
        	return sessionName;
        }
        
        protected void setSessionName(String value) {
        	sessionName = value;        	
        }
        
        public String getDefaultXmlFileName(){
        	return defaultXmlFileName;        	
        }
        public void setDefaultXmlFileName(String value){
        	// Derives the session name from the file's base name. For C:\cfg\board.usmxml there is
        	// no forward slash, so the backslash at index 6 is used, the extension starts at 12,
        	// and the name becomes "board". With no slash at all the index stays -1 and the name
        	// starts at 0.
        	int lastSlashIndex = 0; 
        	String sessionName = ""; //$NON-NLS-1$
        	lastSlashIndex = value.lastIndexOf('/');
        	
        	if (lastSlashIndex < 0) {
        		lastSlashIndex = value.lastIndexOf('\\');
        	}

        	// The full path is stored whatever its extension, even when no session name can be
        	// derived from it.
        	this.defaultXmlFileName = value;
        	int idxExt = value.lastIndexOf(UIACFG_EXT);
        	// The check is idxExt > 0, so a value that is only an extension, or that has neither
        	// extension, leaves the session name unchanged.
        	if (idxExt > 0) {// .usmxml
		    	sessionName = value.substring(lastSlashIndex+1, idxExt);
        	}
        	else {// .xml
            	idxExt = value.lastIndexOf(SMVCFG_EXT);
            	if (idxExt > 0) {
            	    sessionName = value.substring(lastSlashIndex+1, idxExt);
            	}
        	}

        	if (sessionName.length() > 0) {
        		setSessionName(sessionName);        		
        	}
        }
        
        /**
         * Receives font and color registry changes because setParent registers this object; the
         * events are not acted on.
         */
        @Override
        public void propertyChange(PropertyChangeEvent event) {

        }

        //
        // Protected functions
        //
        protected Table getTable() {
                // Valid only after setParent has created the viewer.
                return viewer.getTable();
        }

        /**
         * The table's first paint marks the point where initialization is complete. Removing the
         * listener first keeps later repaints from reloading the config; then the CCS_DVT config
         * is used if one exists, otherwise the view is rebuilt from the plug-in session.
         */
        @Override
        public void paintControl(PaintEvent arg0) {
        	// This control has finished its initialization. Remove the listener.
        	getTable().removePaintListener(this);
        	
        	// Get the DVT session from the config manager.
    		// If one exists, repopulate the session with that info. 
        	if (!updateWithDVTsession()) {
                readSavedDialogSettings();
        	} 

        }

        /**
         * Written by the Save As action: the chosen path, or null when the dialog was cancelled.
         */
        String actionSaveAsXmlFileName = null;
        /**
         * Runs Save As synchronously, since FileDialog.open blocks until the user chooses, and
         * returns the path that was chosen. It returns null if the actions have not been created
         * yet or the dialog was cancelled.
         */
        public String onSaveAs(){
        	if (actionSaveAsXml == null) 
        		return null;
        	actionSaveAsXml.run();
        	return (actionSaveAsXmlFileName);
        }


        //
        // Internal functions
        //
        protected void createActions() {
                // Clearing the list first keeps enable and disable from reaching actions left over
                // from an earlier call.
                listOfActions.clear();
                actionSaveAsXml = new Action("Save As...") {
            		@Override
            		public void run() {
						Shell shell = null;
						// Nothing happens when the composite has no shell to parent the file
						// dialog.
						if (getShell() != null) {
							shell = getShell();
							
							  // chooses a filename
							FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
							String[] filterExtensions = {"*" +UIACFG_EXT}; //$NON-NLS-1$
							fileDialog.setFilterExtensions(filterExtensions);
							String[] filterNames = {"UIA Config Files (*" + UIACFG_EXT + ")"}; //$NON-NLS-1$
							fileDialog.setFilterNames(filterNames);
							// Proposes the last saved or opened file, or DefaultSession.usmxml
							// when there has been none.
							String defaultFileName = defaultXmlFileName;
							if (defaultFileName.length() == 0) {
								defaultFileName = "DefaultSession" + UIACFG_EXT; //$NON-NLS-1$
							}
							fileDialog.setFileName(defaultFileName);
		
							// FileDialog.open returns null when the user cancels, which skips the
							// save.
							String userFileName = fileDialog.open();
        					
							if (userFileName != null) {
								// The order matters: saveSessionConfig installs the written config
								// in the session, and storeLastCfg then copies that same config to
								// lastSession.usmxml in the plug-in state folder.
								saveSessionConfig(userFileName);
								storeLastCfg();
							}
            				actionSaveAsXmlFileName = userFileName;
        	    		}
                	}
                };
                actionSaveAsXml.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/save_edit.gif")); //$NON-NLS-1$
                actionSaveAsXml.setToolTipText("Save the contents of this view to an XML file"); //$NON-NLS-1$
				
				listOfActions.add(actionSaveAsXml);

				actionOpenXml = new Action("Open...") {
            		@Override
            		public void run() {
						Shell shell = null;
						if (getShell() != null) {
							shell = getShell();
							
							  // chooses a filename
							FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
							String[] filterExtensions = {"*" +UIACFG_EXT}; //$NON-NLS-1$
							fileDialog.setFilterExtensions(filterExtensions);
							String[] filterNames = {"UIA Config Files (*" + UIACFG_EXT + ")"}; //$NON-NLS-1$
							fileDialog.setFilterNames(filterNames);
							String defaultFileName = defaultXmlFileName;
							if (defaultFileName.length() == 0) {
								defaultFileName = "DefaultSession" + UIACFG_EXT; //$NON-NLS-1$
							}
								
							String userFileName = fileDialog.open();									

							if (userFileName != null) {
								// Loading and installing the config are queued on the UI thread by
								// openUiaCfgFile, so the table updates after this action returns.
								openUiaCfgFile(userFileName);
							}
        	    		}
                	}
                };
                actionOpenXml.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/openfile.gif")); //$NON-NLS-1$
                actionOpenXml.setToolTipText("Open a session XML file"); //$NON-NLS-1$
				
				listOfActions.add(actionOpenXml);
                

                actionAddEventConnection = new Action("Add an Event Transport") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        Shell shell = getShell();
                        SmvAddConnectionDialog dialog = new SmvAddConnectionDialog(shell, EnumItemTypes.EVENT_CONNECTION, "Add an Event Connection"); //$NON-NLS-1$
                        // Prefills the dialog from the last event transport that was accepted or
                        // loaded from a config.
                        dialog.setPortNumber(lastEventPortNumber);
                        dialog.setConnectionAdrs(lastEventTransportAdrs);
                        dialog.setEventConnectionType(lastEventTransportType);
                        dialog.setCapFile(lastEventCapFile);

                        int dialogResult = dialog.open();

                        if (dialogResult == Window.OK) {
                                Table table = getTable();
                                // The row is added both to the table and to the content provider's
                                // list; viewer.refresh then redraws the rows from that list.
                                TableItem item = new TableItem(table, SWT.NONE);
                                lastEventTransportType = dialog.getEventTransportType();
                                lastEventTransportAdrs = dialog.getTransportAdrs(); 
                                lastEventPortNumber = dialog.getPortNumber();
                                lastEventCapFile = dialog.getCapFile();

                                SmvTableContentProvider contentProvider = (SmvTableContentProvider) viewer.getContentProvider();
                                SmvEventConnectionItem eventItem = new SmvEventConnectionItem("Event Transport", lastEventTransportType, lastEventTransportAdrs, lastEventPortNumber, lastEventCapFile); //$NON-NLS-1$
                                item.setData(eventItem);
                                contentProvider.addItem(eventItem);
                                viewer.refresh();
                                refreshDisplay();
                                // Persists the new row list to settings.txt; unlike the control
                                // transport and endpoint actions, this one does not call populate.
                                writeSavedDialogSettings();
                        }
                }
                };
                actionAddEventConnection.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/add_event.png")); //$NON-NLS-1$
                actionAddEventConnection.setToolTipText("Add an event transport to the target"); //$NON-NLS-1$

                
                listOfActions.add(actionAddEventConnection);

                actionAddControlConnection = new Action("Add a Control && Status Transport") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        Shell shell = getShell();
                        SmvAddConnectionDialog dialog = new SmvAddConnectionDialog(shell, EnumItemTypes.CONTROL_CONNECTION, "Add a Control & Status Transport"); //$NON-NLS-1$
                        dialog.setPortNumber(lastMsgPortNumber);
                        dialog.setConnectionAdrs(lastMsgTransportAdrs);
                        dialog.setControlConnectionType(lastMsgTransportType);

                        int dialogResult = dialog.open();

                        if (dialogResult == Window.OK) {
                                Table table = getTable();
                                TableItem item = new TableItem(table, SWT.NONE);
                                lastMsgTransportType = dialog.getControlConnectionType();
                                lastMsgTransportAdrs = dialog.getTransportAdrs();
                                lastMsgPortNumber = dialog.getPortNumber();
                                
                                SmvTableContentProvider contentProvider = (SmvTableContentProvider) viewer.getContentProvider();
                                SmvControlConnectionItem controlItem = new SmvControlConnectionItem("Control & Status Transport", lastMsgTransportType, lastMsgTransportAdrs, lastMsgPortNumber); //$NON-NLS-1$
                                item.setData(controlItem);
                                contentProvider.addItem(controlItem);
                                viewer.refresh();
                                refreshDisplay();
                                writeSavedDialogSettings();

                        	try {
                        		// Pushes the whole display list into the session under the current
                        		// session name. An InvalidTransportException is only printed, and
                        		// the new row stays in the table.
                        		session.populate(sessionName, contentProvider.getDisplayList());
							} catch (ITransferAgent.InvalidTransportException e) {
								e.printStackTrace();
							}
        				}
                }
                };
                actionAddControlConnection.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/add_control.png")); //$NON-NLS-1$
                actionAddControlConnection.setToolTipText("Add a bidirectional control connection to the target"); //$NON-NLS-1$
                
                listOfActions.add(actionAddControlConnection);

                actionEditItem = new Action("Edit the selected item") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        Shell shell = getShell();

                        int dialogResult = 0;

                        // Each selected row's table index is also its index in the display list;
                        // for each row the item type picks which dialog to open.
                        Table tbl = getTable();
                        TableItem[] selectedItems = tbl.getSelection();

                        for (TableItem item : selectedItems) {
                                int index = tbl.indexOf(item);
                                if (index < tbl.getItemCount()) {
                                    ISmvSessionItem smvItem = contentProvider.getDisplayList().get(index);
                                    if (smvItem != null) {
                                    	if (smvItem.getItemType() == EnumItemTypes.ENDPOINT ) {
                                    		SmvEndpointItem endptItem = (SmvEndpointItem) smvItem;
                                    		
	                                		SmvAddEndpointDialog epDialog = new SmvAddEndpointDialog(shell, "Edit an endpoint");
	                                		
	                                        // The dialog is prefilled only when the endpoint has
	                                        // an out file name; otherwise it opens with its own
	                                        // defaults.
	                                        if (endptItem.getOutFileName().length() > 0) {
	                                                epDialog.setOutFileName(endptItem.getOutFileName());
	                                                epDialog.setRtaFileName(endptItem.getRtaFileName());
	                                                epDialog.setUiaFileName(endptItem.getUiaFileName());
	                                                // Address, frequency and cycles per tick are stored
	                                                // as strings, and parseInt throws
	                                                // NumberFormatException on any that is not a decimal
	                                                // int.
	                                                epDialog.setEndpointAdrs(Integer.parseInt(endptItem.getAdrsStr()));
	                                                epDialog.setName(endptItem.getNameStr());
	                                                epDialog.setEndpointFreq(Integer.parseInt(endptItem.getFreqStr()));
	                                                epDialog.setEndpointCycPerTick(Integer.parseInt(endptItem.getCycPerTickStr()));
	                                                epDialog.setEndpointJtagMonitor(endptItem.isJtagMonitor());
	                                                // With a JTAG event transport, the monitor option is
	                                                // switched off and disabled in the dialog, whatever
	                                                // the endpoint held.
	                                                if (isJtagEventTransport()) {
	                                                	epDialog.setEnableJtagMonitor(false);
	                                                	epDialog.setEndpointJtagMonitor(false);
	                                                }
	                                                epDialog.setEndpointProcess(endptItem.isOSProcess());
	                                        }
	
	                                        dialogResult = epDialog.open();
	
	                                        if (dialogResult == Window.OK) {
	                                                // Accepted values go to the front of the history
	                                                // lists and the last* fields, so the next add
	                                                // endpoint dialog starts from this endpoint.
	                                                lastOutFileName.add(0, epDialog.getOutFileName());
	                                                lastUiaFileName.add(0, epDialog.getUiaFileName());
	                                                lastRtaFileName.add(0, epDialog.getRtaFileName());
	                                                lastEndpointAdrs = epDialog.getEndpointAdrs();
	                                                lastEndpointName = epDialog.getName();
	
	                                                endptItem.setOutFileName(lastOutFileName.get(0));
	                                                endptItem.setRtaFileName(lastRtaFileName.get(0));
	                                                endptItem.setUiaFileName(lastUiaFileName.get(0));
	                                                endptItem.setAdrsStr(String.valueOf(lastEndpointAdrs));
	                                                endptItem.setNameStr(lastEndpointName);
	                                                lastEndpointFreq = epDialog.getEndpointFreq();
	                                                endptItem.setFreqStr(String.valueOf(lastEndpointFreq));
	                                                lastEndpointCycPerTick = epDialog.getEndpointCycPerTick();
	                                                endptItem.setCycPerTickStr(String.valueOf(lastEndpointCycPerTick));
	                                                lastJtagMonitor = epDialog.isEndpointJtagMonitor();
	                                                endptItem.setJtagMonitor(lastJtagMonitor);
	                                                lastOSProcess = epDialog.isEndpointProcess();
	                                                endptItem.setOSProcess(lastOSProcess);
	                                                // Called after all setters, so it sees the
	                                                // endpoint's complete new values.
	                                                endptItem.validate();
	                                                
	                                        	    contentProvider.getDisplayList().set(index, smvItem);
	
	                                        }
                                    	}
                                    	else if (smvItem.getItemType() == EnumItemTypes.EVENT_CONNECTION) {
                                    		SmvEventConnectionItem eventConnItem = (SmvEventConnectionItem) smvItem;

	                                		SmvAddConnectionDialog ecDialog = new SmvAddConnectionDialog(shell, EnumItemTypes.EVENT_CONNECTION, "Edit an Event Transport");
	                                		
	                                        // The dialog starts from the row's own values, not
	                                        // from the last* fields; on OK both the row and the
	                                        // last* fields get the new values.
	                                        ecDialog.setPortNumber(eventConnItem.getPortNumber());
	                                        ecDialog.setEventConnectionType(eventConnItem.getConnectionType());
	                                        ecDialog.setConnectionAdrs(eventConnItem.getTransportAdrs());
	                                        ecDialog.setCapFile(eventConnItem.getCapFile());

	                                        dialogResult = ecDialog.open();
	
	                                        if (dialogResult == Window.OK) {
                                        		lastEventTransportType = ecDialog.getEventTransportType();
                                        		lastEventTransportAdrs = ecDialog.getTransportAdrs(); 
                                        		lastEventPortNumber = ecDialog.getPortNumber();
                                        		lastEventCapFile = ecDialog.getCapFile();
                                        		
	                                        	eventConnItem.setConnectionType(lastEventTransportType);
	                                        	eventConnItem.setTransportAdrs(lastEventTransportAdrs);
	                                        	eventConnItem.setPortNumber(lastEventPortNumber);
	                                        	eventConnItem.setCapFile(lastEventCapFile);

	                                        	eventConnItem.validate();
	                                        	contentProvider.getDisplayList().set(index, smvItem);
	
	                                        }
                                    	}
                                    	else if (smvItem.getItemType() == EnumItemTypes.CONTROL_CONNECTION) {
                                    		SmvControlConnectionItem ctrlConnItem = (SmvControlConnectionItem) smvItem;

	                                		SmvAddConnectionDialog ccDialog = new SmvAddConnectionDialog(shell, EnumItemTypes.CONTROL_CONNECTION, "Edit a Control Transport");
                                			
	                                		ccDialog.setPortNumber(ctrlConnItem.getPortNumber());
	                                		ccDialog.setControlConnectionType(ctrlConnItem.getConnectionType());
	                                		ccDialog.setConnectionAdrs(ctrlConnItem.getTransportAdrs());

	                                        dialogResult = ccDialog.open();
	
	                                        if (dialogResult == Window.OK) {
                                        		lastMsgTransportType = ccDialog.getControlConnectionType();
                                        		lastMsgTransportAdrs = ccDialog.getTransportAdrs();
                                        		lastMsgPortNumber = ccDialog.getPortNumber();
                                        		
	                                        	ctrlConnItem.setConnectionType(lastMsgTransportType);
	                                        	ctrlConnItem.setTransportAdrs(lastMsgTransportAdrs);
	                                        	ctrlConnItem.setPortNumber(lastMsgPortNumber);

	                                        	ctrlConnItem.validate();
	                                        	contentProvider.getDisplayList().set(index, smvItem);
	
	                                        }
                                    		
                                    	}
                                    	else if (smvItem.getItemType() == EnumItemTypes.PLATFORM) {
                                    		// The platform dialog is given the session's config
                                    		// object and edits it directly; on OK the whole table
                                    		// is rebuilt from that config.
                                    		Session.Config cfg = session.getSession().getConfig();
                                    		SmvPlatformDialog pfDialog = new SmvPlatformDialog(shell, cfg);
                                    		
                                    		dialogResult = pfDialog.open();
	                                        if (dialogResult == Window.OK) {
                                        		refreshViewFromCfg();
	                                        }
	                            			
                                    	}
                                    }
                                }
                        }
                    	// Runs after the loop even when every dialog was cancelled, pushing the
                    	// current list into the session under the session's own name.
                    	try {
							session.populate(session.getName(), contentProvider.getDisplayList());
						} catch (ITransferAgent.InvalidTransportException e) {
							e.printStackTrace();
						}
                        writeSavedDialogSettings();
                        refreshDisplay();
                }
                };
                actionEditItem.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/prop_edt.gif")); //$NON-NLS-1$
                actionEditItem.setToolTipText("Edit the properties of the selected item"); //$NON-NLS-1$
                
                listOfActions.add(actionEditItem);

                actionDeleteItem = new Action("Delete the selected item") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        Table tbl = getTable();
                        TableItem[] selectedItems = tbl.getSelection();

                        // Each selected row is removed from the table and from the display list at
                        // the index the table reports at that moment.
                        for (TableItem item : selectedItems) {
                                int index = tbl.indexOf(item);
                                if (index < tbl.getItemCount()) {
                                        tbl.remove(index);
                                        contentProvider.getDisplayList().remove(index);
                                }
                        }

                        viewer.refresh();
                        refreshDisplay();
                        writeSavedDialogSettings();
                }
                };
                actionDeleteItem.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/remove.gif")); //$NON-NLS-1$
                actionDeleteItem.setToolTipText("Delte the selected item"); //$NON-NLS-1$
                
                listOfActions.add(actionDeleteItem);

                actionAddEndpoint = new Action("Add an endpoint") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        Shell shell = getShell();
                        SmvAddEndpointDialog dialog = new SmvAddEndpointDialog(shell, "Add an endpoint"); //$NON-NLS-1$
                        // The history is empty until an endpoint has been added or loaded; after
                        // that the proposed address is one past the last one, so a last address of
                        // 2 proposes 3.
                        if (lastOutFileName.size() > 0) {
                                dialog.setOutFileName(lastOutFileName.get(0));
                                dialog.setRtaFileName(lastRtaFileName.get(0));
                                dialog.setUiaFileName(lastUiaFileName.get(0));
                                dialog.setEndpointAdrs(1 + lastEndpointAdrs);
                                dialog.setName(lastEndpointName);
                        }
                        // With a JTAG event transport, the dialog disables the monitor option and
                        // clears it.
                        if (isJtagEventTransport()) {
                        	dialog.setEnableJtagMonitor(false);
                        	dialog.setEndpointJtagMonitor(false);
                        }
                        // Frequency and cycles per tick are always prefilled, from the defaults 0
                        // and 1 until an endpoint is accepted or loaded.
                        dialog.setEndpointFreq(lastEndpointFreq);
                        dialog.setEndpointCycPerTick(lastEndpointCycPerTick);


                        int dialogResult = dialog.open();

                        if (dialogResult == Window.OK) {
                                // The three file names are pushed together so that index 0 of each
                                // history belongs to this endpoint.
                                lastOutFileName.add(0, dialog.getOutFileName());
                                lastRtaFileName.add(0, dialog.getRtaFileName());
                                lastUiaFileName.add(0, dialog.getUiaFileName());
                                lastEndpointAdrs = dialog.getEndpointAdrs();
                                lastEndpointName = dialog.getName();
                                lastEndpointFreq = dialog.getEndpointFreq();
                                lastEndpointCycPerTick = dialog.getEndpointCycPerTick();

                                Table table = getTable();
                                TableItem item = new TableItem(table, SWT.NONE);

                                int endpointAdrs = dialog.getEndpointAdrs();
                                String endpointName = dialog.getStrNameField();
                                
								SmvTableContentProvider contentProvider = (SmvTableContentProvider) viewer.getContentProvider();
								// The row is built from the dialog's values, with the name from
								// getStrNameField, and not from the last* fields.
								SmvEndpointItem endpointItem = new SmvEndpointItem(endpointName, endpointAdrs, dialog.getOutFileName(), dialog.getRtaFileName(), dialog.getUiaFileName(), dialog.getEndpointFreq(), dialog.getEndpointCycPerTick(), dialog.isEndpointJtagMonitor(), dialog.isEndpointProcess());
                                item.setData(endpointItem);
                                contentProvider.addItem(endpointItem);
                                viewer.refresh();
                                refreshDisplay();
                                writeSavedDialogSettings();

                            	try {
                            		// The new row goes into the session at once; an
                            		// InvalidTransportException is printed and the row stays in
                            		// the table.
                            		session.populate(sessionName, contentProvider.getDisplayList());
								} catch (ITransferAgent.InvalidTransportException e) {
									e.printStackTrace();
								}
                        }
                }
                };
                actionAddEndpoint.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/add_endpoint.gif")); //$NON-NLS-1$
                actionAddEndpoint.setToolTipText("Add an endpoint"); //$NON-NLS-1$
                
                
                listOfActions.add(actionAddEndpoint);

                // Works as a toggle: when not connected it sets up and starts the session from the
                // display list, and when connected it closes the session.
                actionConnect = new Action("Connect") { //$NON-NLS-1$

					@Override
					public void run() {
						if (!isConnected) {
							try {
								// setup must come before startup. If either throws, the session is
								// closed, the flag stays false and the error message is shown.
								session.setup(getSessionName(), 
										contentProvider.getDisplayList());
								session.startup();
								isConnected = true;
							} catch (Exception e) {
								session.close();
								isConnected = false;	
								MessageBox mb = new MessageBox(SessionManager.this.getShell(), SWT.ICON_ERROR);
								mb.setMessage(e.getMessage());
								mb.setText("Error connecting to target"); //$NON-NLS-1$
								mb.open();
							}
						}
						else {
							try {
								session.close();
								isConnected = false;	
							} catch (Exception e) {
								MessageBox mb = new MessageBox(SessionManager.this.getShell(), SWT.ICON_ERROR);
								mb.setMessage(e.getMessage());
								mb.setText("Error disconnecting from target"); //$NON-NLS-1$
								mb.open();
							}
						}

						// The check mark, tooltip and Start's enabled state are all taken from
						// isConnected, so they match the outcome of the attempt.
						actionConnect.setChecked(isConnected);
						if (isConnected) {
                    		actionConnect.setToolTipText("Disconnect from target"); //$NON-NLS-1$
                    	}
						else {
                    		actionConnect.setToolTipText("Connect to target using the selected connection settings"); //$NON-NLS-1$
						}
						
						actionStart.setEnabled(isConnected);
					}
                };
                actionConnect.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/connect.gif")); //$NON-NLS-1$
                actionConnect.setToolTipText("Connect to target using the selected connection settings"); //$NON-NLS-1$
				actionConnect.setChecked(isConnected);
                actionConnect.setId("connect"); //$NON-NLS-1$
                
                
                listOfActions.add(actionConnect);

				actionDisconnect = new Action("Disconnect") { //$NON-NLS-1$

					@Override
                    public void run() {
						// Copies the field once so the null check and the call see the same
						// session; cmdStopAll is sent only when a session exists.
						SmvSession lastSession = session;
						if (lastSession != null) {
							lastSession.cmdStopAll();
						}
					}
				};

                actionStart = new Action("Start/Stop") { //$NON-NLS-1$

					@Override
					public void run() {
						// Start and Stop commands are sent only while connected and while a
						// session exists.
						if (!isConnected) {return;}

						SmvSession lastSession = session;
						if (lastSession == null) {return;}

						// isChecked gives the toggled state: when checked, ChangePeriod with the
						// argument "100" is sent before Start; when unchecked, Stop is sent.
						if (isChecked()) {
							lastSession.getSession().sendCommand(null, 3, "ChangePeriod", //$NON-NLS-1$
									new String[] { "100" }); //$NON-NLS-1$
							lastSession.getSession().sendCommand(null, 3, "Start", null); //$NON-NLS-1$
							isStarted = true;
							actionStart.setToolTipText("Stop"); //$NON-NLS-1$
						} else {
							lastSession.getSession().sendCommand(null, 3, "Stop", null); //$NON-NLS-1$
							isStarted = false;	
							actionStart.setToolTipText("Start"); //$NON-NLS-1$
						}
					}
                };

                actionStart.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/run.gif")); //$NON-NLS-1$
                actionStart.setToolTipText("Start/Stop collecting data"); //$NON-NLS-1$
				// The initial state comes from isStarted and isConnected at the time the actions
				// are built, so Start is disabled until Connect succeeds.
				actionStart.setChecked(isStarted);
				actionStart.setEnabled(isConnected);
                actionStart.setId("start"); //$NON-NLS-1$
                

                listOfActions.add(actionStart);



                
                actionDisconnect.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/disconnect.gif")); //$NON-NLS-1$
                actionDisconnect.setToolTipText("Disconnect from target"); //$NON-NLS-1$
                
                listOfActions.add(actionDisconnect);

                actionTerminate = new Action("Terminate all active connections") { //$NON-NLS-1$
                	@Override
                    public void run() {

                		// Resets only the view's connected flag and the Connect check mark; no
                		// session method is called here.
                		isConnected = false;
                        actionConnect.setChecked(false);
                	}
                };
                actionTerminate.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/terminate_all_co.gif")); //$NON-NLS-1$
                actionTerminate.setToolTipText("Terminate all active connections."); //$NON-NLS-1$
                
                
                listOfActions.add(actionTerminate);

                actionRefresh = new Action("Refresh View") { //$NON-NLS-1$
                	@Override
                    public void run() {
                        // Queues a redraw of the table from the display list.
                        refreshDisplay();
                }
                };
                actionRefresh.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/refresh.gif")); //$NON-NLS-1$
                actionRefresh.setToolTipText("Refresh view"); //$NON-NLS-1$
                
                
                listOfActions.add(actionRefresh);

                actionAutoUpdate = new Action("Auto Update") { //$NON-NLS-1$
                	@Override
                    public void run() {
                    }
                };
                actionAutoUpdate.setImageDescriptor(SmvPlugin.getImageDescriptor("icons/view16/refresh.gif")); //$NON-NLS-1$
                actionAutoUpdate.setToolTipText("Configure the view to be updated upon target halt automatically"); //$NON-NLS-1$
				// Starts checked; running the action has no effect.
				actionAutoUpdate.setChecked(true);
                
                
                listOfActions.add(actionAutoUpdate);

        }

        /**
         * With setRemoveAllWhenShown, the menu is emptied and fillContextMenu rebuilds it each
         * time it opens, so edit and delete follow the current selection.
         */
        private void createContextMenu() {
        	// Create menu manager.
                MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
                menuMgr.setRemoveAllWhenShown(true);
                menuMgr.addMenuListener(new IMenuListener() {
                	@Override
                    public void menuAboutToShow(IMenuManager manager) {
                        fillContextMenu(manager);
                }
                });

                // Create menu.
                Menu menu = menuMgr.createContextMenu(this.viewer.getControl());
                this.viewer.getControl().setMenu(menu);
        }

        private void hookDoubleClickAction() {
        }

        /**
         * The parent must be the ViewForm built in setParent, because the toolbar is placed as its
         * top-right control; update(true) creates the toolbar buttons.
         */
        private void contributeToActionBars(Composite parent) {
                ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
                toolBar.setBackground(getBackground());
                ToolBarManager toolBarManager = new ToolBarManager(toolBar);
                ((ViewForm) parent).setTopRight(toolBar);
                configureToolBar(toolBarManager);
                toolBarManager.update(true);
        }

        /**
         * Clears the list and the table, then rebuilds them from the session config when one
         * exists. It returns without clearing anything if the plug-in has no session; settings.txt
         * is not read here.
         */
        private void readSavedDialogSettings() {
                SmvSession smvSession = SmvPlugin.getDefault().getSmvSession();
                
                if (smvSession == null) {
                	return;
                }

                Table table = getTable();
                SmvTableContentProvider contentProvider = (SmvTableContentProvider) viewer.getContentProvider();
                contentProvider.getDisplayList().clear();
                table.removeAll();

        		// This check uses the session field, not the plug-in session fetched above.
        		if( (session.getSession() != null) && (session.getSession().getConfig() != null)) {
        			refreshViewFromCfg();
        			return;
        		}
        }

        /**
         * Writes settings.txt in the plug-in state folder: SessionName, xmlFileName, NumItems,
         * then each row's XML under keys counted from 1. With two rows the keys are NumItems=2,
         * "1" and "2". Any exception, including a failed write, is swallowed.
         */
        final void writeSavedDialogSettings() {
                IPath path = SmvPlugin.getDefault().getStateLocation();
                String filename = path.append("settings.txt").toOSString(); //$NON-NLS-1$
                DialogSettings settings = new DialogSettings("Smv"); //$NON-NLS-1$

                settings.put("SessionName", this.getSessionName()); //$NON-NLS-1$
                settings.put("xmlFileName", this.getDefaultXmlFileName()); //$NON-NLS-1$

                int itemNumber = 1;
                try {
                        settings.put("NumItems", contentProvider.getDisplayList().size()); //$NON-NLS-1$
                        for (ISmvSessionItem item : contentProvider.getDisplayList()) {
                                settings.put(String.valueOf(itemNumber++), item.getXmlStr());
                        }
                        settings.save(filename);
                }
                catch (Exception e) {
                }
        }

        

        //This string identifies the UIA session files
        static String UIACFG_EXT = ".usmxml"; //$NON-NLS-1$
        /**
         * These two extensions are what the filename helpers swap between and what
         * setDefaultXmlFileName strips to get a session name.
         */
        static String SMVCFG_EXT = ".xml"; //$NON-NLS-1$
        /*
         * Return the SMV session config filename. 
         * If file is null or empty, return null.
         */
        public String getSmvSessionCfgFilename(String uiaCfgFilename) {
        	// Null or empty gives null. For example, board.usmxml becomes board.xml, board.xml is
        	// returned as is, and board becomes board.xml. The contains and replace calls match
        	// the extension anywhere in the path, not only at the end.
        	if ((uiaCfgFilename == null) || (uiaCfgFilename.length() == 0)) 
        		return null;
        	
        	String smvFilename = null;
        	if (uiaCfgFilename.contains(UIACFG_EXT)) {
        		smvFilename = uiaCfgFilename.replace(UIACFG_EXT, SMVCFG_EXT);
        	}
        	else if (uiaCfgFilename.contains(SMVCFG_EXT)) {
        		smvFilename = uiaCfgFilename;
        	}
        	else {
        		smvFilename = uiaCfgFilename + SMVCFG_EXT;
        	}
        	
        	return smvFilename;
        }

        /*
         * Return the UIA session config filename. 
         * If file is null or empty, return null.
         */
        public String getUiaSessionCfgFilename(String sessionFilename) {
        	// The reverse mapping: a.xml becomes a.usmxml, a.usmxml is returned unchanged because
        	// ".xml" does not occur in it, and a becomes a.usmxml.
        	if ((sessionFilename == null) || (sessionFilename.length() == 0)) 
        		return null;
        	
        	String cfgFilename = null;
        	if (sessionFilename.contains(SMVCFG_EXT)) {
        		cfgFilename = sessionFilename.replace(SMVCFG_EXT, UIACFG_EXT);
        	}
        	else if (sessionFilename.contains(UIACFG_EXT)) {
        		cfgFilename = sessionFilename;
        	}
        	else {
        		cfgFilename = sessionFilename + UIACFG_EXT;
        	}
        	
        	return cfgFilename;
        }
        
        
        public void saveSessionConfig(String fileName){
        	// A null or empty name saves nothing.
        	if ((fileName == null) || (fileName.length() == 0)) 
        		return;
        	
           	// Whatever extension the user typed, the config is written to a .usmxml path:
           	// C:/s/board becomes C:/s/board.usmxml.
           	String uiaCfgFile = getUiaSessionCfgFilename(fileName);

           	SmvSession smvSession = session;

           	if (smvSession == null) {
           		// Without a session, a temporary SmvSession only builds the config to write, and
           		// it is not installed afterwards.
           		smvSession = new SmvSession();
           	}

           	// Built with the session name in force before this save; setDefaultXmlFileName changes
           	// the name only after the file is stored.
           	Session.Config cfg = smvSession.fillConfig(getSessionName(), contentProvider.getDisplayList());
        	// Save the session configuration.
        	try {
				cfg.store(uiaCfgFile, null);
                setDefaultXmlFileName(uiaCfgFile);
                // The saved config becomes the session's, which Save As then stores as the last session.
                if (smvSession == session) {
                	// Installing the config also runs refreshViewFromCfg, so the table is rebuilt
                	// from what was just written.
                	setConfig(cfg);
                }
			} catch (FileNotFoundException e) {
				// A file that cannot be created is reported in an error box naming the .usmxml
				// path.
				e.printStackTrace();
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR);
				mb.setMessage(e.getMessage());
				mb.setText("Error writing to file " + uiaCfgFile); //$NON-NLS-1$
				mb.open();
			}
        	
        }
    
        public void storeLastCfg(){
        	// Skipped unless the session, its inner session and a config all exist.
        	if ((session != null) && (session.getSession() != null) && (session.getSession().getConfig() != null)) {
        		IPath path = SmvPlugin.getDefault().getStateLocation();
        		String filename = path.append("lastSession" + UIACFG_EXT).toOSString(); //$NON-NLS-1$
        		try {
        			// Overwrites lastSession.usmxml in the plug-in state folder; a
        			// FileNotFoundException is only printed.
        			session.getSession().getConfig().store(filename, null);
        		} catch (FileNotFoundException e1) {
        			e1.printStackTrace();
        		}        		
        	}
        }
        
        public void saveToXmlFile(final String fileName) {
                // The write is queued on the UI thread, so this method returns before the file
                // exists and errors show only as a message box.
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                        FileWriter writer = null;
                        try {
                                writer = new FileWriter(fileName);

                                SmvTableContentProvider cp = (SmvTableContentProvider) viewer.getContentProvider();

                                // Writes a Session element holding one tab-indented line of XML
                                // per row, the one-element-per-line layout that openXmlFile
                                // parses.
                                writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"); //$NON-NLS-1$
                                writer.write("<!-- UIA Session Configuration -->\n"); //$NON-NLS-1$
                                writer.write("<Session name=\"" + SessionManager.this.getSessionName() + "\">\n"); //$NON-NLS-1$
                                for (ISmvSessionItem item : cp.getDisplayList()) {
                                        writer.write("\t" + item.getXmlStr() + "\n"); //$NON-NLS-1$
                                }
                                writer.write("</Session>\n"); //$NON-NLS-1$
                                // Closed here on success; closeQuietly in the finally block also
                                // covers the failure path.
                                writer.close();
                        }
                        catch (IOException e) {
                                MessageBox mb = new MessageBox(SessionManager.this.getShell(), SWT.ICON_ERROR);
                                mb.setMessage(e.getMessage());
                                mb.setText("Error writing to file " + fileName); //$NON-NLS-1$
                                mb.open();
                        }
                        finally {
                                closeQuietly(writer);
                        }
                }
                });
        }
        
        protected void openUiaCfgFile(final String fileName) {
        		// The path and session name are updated at once, before the queued load runs and
        		// even if it fails.
        		setDefaultXmlFileName(fileName);
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                    	Session.Config newCfg;
						try {
							// Load, session creation, install and storing the last config all run
							// later on the UI thread; only FileNotFoundException is caught and
							// shown.
							newCfg = Session.Config.load(fileName, null);
                            if(session.getSession() == null){
                            	// A missing session is created under the view's session name,
                            	// before setConfig checks again.
                            	session.createSession(sessionName);
                            }
                            setConfig(newCfg);
                            storeLastCfg();
						} catch (FileNotFoundException e) {
                            MessageBox mb = new MessageBox(SessionManager.this.getShell(), SWT.ICON_ERROR);
                            mb.setMessage(e.getMessage());
                            mb.setText("Error opening file " + fileName); //$NON-NLS-1$
							mb.open();
						}
                	}
                });
                
        }

        public void setConfig(Session.Config cfg) {
        	// When no session exists yet, one is created under the name SmvDefault before the
        	// config is attached.
        	if(session.getSession() == null){
        		session.createSession("SmvDefault");
        	}
        	// Attaching the config comes first, because refreshViewFromCfg reads it back from the
        	// session.
        	session.getSession().setConfig(cfg);
        	
        	// Update the GUI view with the configuration info...
        	refreshViewFromCfg();
        	
        }

        
        /**
         * Rebuilds every row from the session config in a fixed order: event transport, control
         * transport, then each endpoint. Along the way it sets the last* fields, so the next
         * dialogs are prefilled from the loaded values. If there is no session, the view is left
         * empty.
         */
        void refreshViewFromCfg(){
        	
        	// Get the lists and then refresh the display....
                SmvTableContentProvider cp = (SmvTableContentProvider) viewer.getContentProvider();
                cp.getDisplayList().clear();
                getTable().removeAll();

        		if( session.getSession() == null) {
        			// no session present...
        			return;
        		}
            	Session.Config cfg = session.getSession().getConfig();
            	
            	Boolean platformEnabled = false;
            	if (platformEnabled) {
            	String deviceName = cfg.customProperties.getProperty(SmvSession.propDeviceName);

            	String deviceKey = cfg.customProperties.getProperty(SmvSession.propDeviceKey);
        		
        		SmvPlatformItem sessionItem = new SmvPlatformItem(deviceName, deviceKey); 
                TableItem item = new TableItem(getTable(), SWT.NONE);
                item.setData(sessionItem);
                cp.addItem(sessionItem);
            	}
            	
            		Session.Config.Transport cfgEventTransport = cfg.getEventTransport();
            	
                	if(cfgEventTransport != null){
                        // Each transport found in the config also becomes the default for the next
                        // add transport dialog.
                        lastEventTransportType = EnumEventTransportTypes.fromString(cfgEventTransport.getType());
                        lastEventTransportAdrs = cfgEventTransport.getAddress();
                        lastEventPortNumber = cfgEventTransport.getPort();
                        lastEventCapFile = cfgEventTransport.getFile();
                        ISmvSessionItem sessionItem = new SmvEventConnectionItem("Event Transport", lastEventTransportType, lastEventTransportAdrs, lastEventPortNumber, lastEventCapFile); //$NON-NLS-1$
                        TableItem item = new TableItem(getTable(), SWT.NONE);
                        item.setData(sessionItem);
                        cp.addItem(sessionItem);
                	}
                	Session.Config.Transport cfgMsgTransport = cfg.getMsgTransport();
            	
                	if(cfgMsgTransport != null){
	                        lastMsgTransportType = EnumControlTransportTypes.fromString(cfgMsgTransport.getType());
	                        lastMsgTransportAdrs = cfgMsgTransport.getAddress();
	                        lastMsgPortNumber = cfgMsgTransport.getPort();
	                        
	                        ISmvSessionItem sessionItem = new SmvControlConnectionItem("Control & Status Transport", lastMsgTransportType, lastMsgTransportAdrs, lastMsgPortNumber); //$NON-NLS-1$
	                        TableItem item = new TableItem(getTable(), SWT.NONE);
	                        item.setData(sessionItem);
	                        cp.addItem(sessionItem);
	                	}
            	
            		
	                	ArrayList<Session.Config.Endpoint> endpoints = cfg.getEndpoints();
		                if(endpoints != null)
		                {
		                    for (Session.Config.Endpoint endpoint : endpoints) {
		                		// Every loaded endpoint is pushed onto the front of the histories,
		                		// so after loading, index 0 holds the config's last endpoint.
		                		lastOutFileName.add(0, endpoint.getOutFile());
		                		lastRtaFileName.add(0, endpoint.getRtaFile());
		                		lastUiaFileName.add(0, endpoint.getUiaFile());

		                        lastEndpointAdrs = endpoint.getDestID();

		                        lastEndpointName = endpoint.getName();
		                        lastEndpointFreq = endpoint.getClockFreq();
		                        lastEndpointCycPerTick = endpoint.getCyclePerTick();

		        				// Clock frequency and cycles per tick are narrowed to int by the
		        				// cast, so a value of 4294967296 becomes 0.
		        				ISmvSessionItem sessionItem = new SmvEndpointItem(endpoint.getName(), endpoint.getDestID(), endpoint.getOutFile(), 
		        				endpoint.getRtaFile(), endpoint.getUiaFile(), (int)endpoint.getClockFreq(), (int)endpoint.getCyclePerTick(), 
		        				endpoint.isJtagMonitor(), endpoint.isOSProcess());
		        				
		        				TableItem item = new TableItem(getTable(), SWT.NONE);
		        				item.setData(sessionItem);
		                        cp.addItem(sessionItem);

		        			}
		        	}
                // The rebuilt list is redrawn and persisted to settings.txt.
                refreshDisplay();
                writeSavedDialogSettings();
    }

        protected void openXmlFile(final String fileName) {
                // Reads the older line-based format on the UI thread: each trimmed line that
                // begins with an endpoint, event connection or control connection tag becomes a
                // row, and every other line is ignored.
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                        FileReader fr = null;
                        try {
                                SmvTableContentProvider cp = (SmvTableContentProvider) viewer.getContentProvider();
                                // The old rows are cleared before the file is opened, so a read
                                // error leaves the view empty.
                                cp.getDisplayList().clear();
                                getTable().removeAll();

                                fr = new FileReader(fileName);
                                BufferedReader br = new BufferedReader(fr);
                                String s;

                                SmvEndpointItem endpointItem = null;
                                SmvEventConnectionItem eventConnItem = null;
                                SmvControlConnectionItem controlConnItem = null;
                                ISmvSessionItem sessionItem = null;
                                Vector<ISmvSessionItem> listOfItems = new Vector<ISmvSessionItem>();
                                
                                while ((s = br.readLine()) != null) {
                                        
                                        // Reset per line so that a line with no known tag adds no
                                        // row.
                                        sessionItem = null;

                                        // Trimming lets the tab-indented lines written by
                                        // saveToXmlFile match the tag tests at index 0.
                                        s = s.trim();

                                        if (s.indexOf("<UiaEndpoint") == 0) { //$NON-NLS-1$
                                                endpointItem = new SmvEndpointItem(s);
                                                lastOutFileName.add(0, endpointItem.getOutFileName());
                                                lastRtaFileName.add(0, endpointItem.getRtaFileName());
                                                lastUiaFileName.add(0, endpointItem.getUiaFileName());

                                                // The stored address must be a decimal int;
                                                // otherwise parseInt throws NumberFormatException,
                                                // which the IOException handler does not catch.
                                                lastEndpointAdrs = Integer.parseInt(endpointItem.getAdrsStr());
                                                lastEndpointName = endpointItem.getNameStr();
                                                sessionItem = endpointItem;
                                        }
                                        else if (s.indexOf("<UiaEventConnection") == 0) { //$NON-NLS-1$
                                        	eventConnItem = new SmvEventConnectionItem(s);
                                                lastEventTransportType = eventConnItem.getConnectionType();
                                        		lastEventTransportAdrs = eventConnItem.getTransportAdrs(); 
                                        		lastEventPortNumber = eventConnItem.getPortNumber();
                                        		lastEventCapFile = eventConnItem.getCapFile();
                                        	sessionItem = eventConnItem;
                                        }
                                        else if (s.indexOf("<UiaControlConnection") == 0) { //$NON-NLS-1$
                                        	controlConnItem = new SmvControlConnectionItem(s);
                                                lastMsgTransportType = controlConnItem.getConnectionType();
                                        		lastMsgTransportAdrs = controlConnItem.getTransportAdrs(); 
                                        		lastMsgPortNumber = controlConnItem.getPortNumber();
                                        	sessionItem = controlConnItem;
                                        }
                                        
                                        if (sessionItem != null) {
                                                TableItem item = new TableItem(getTable(), SWT.NONE);
                                                item.setData(sessionItem);
                                                cp.addItem(sessionItem);
                                                // Collected separately so that populate receives
                                                // only the rows read from this file.
                                                listOfItems.add(sessionItem);
                                        }
                                }
                                fr.close();
                                refreshDisplay();
                                writeSavedDialogSettings();
                                
			        	// Add a session.
				        try {
							// The last config is stored only if populate succeeds; an
							// InvalidTransportException is printed and the rows stay in the table.
							session.populate(sessionName, listOfItems);
					        	storeLastCfg();
						} catch (ITransferAgent.InvalidTransportException e1) {
							e1.printStackTrace();
						}
                                
                        }
                        catch (IOException e) {
                                MessageBox mb = new MessageBox(SessionManager.this.getShell(), SWT.ICON_ERROR);
                                mb.setMessage(e.getMessage());
                                mb.setText("Error writing to file " + fileName); //$NON-NLS-1$
                                mb.open();
                        }
                        finally {
                                closeQuietly(fr);
                        }
                }
                });
        }

        /**
         * Closes a file that a read or write left open after a failure; closing it twice does nothing.
         */
        private static void closeQuietly(java.io.Closeable file) {
                // Null-safe, and any IOException from close is dropped.
                try {
                        if (file != null) {
                                file.close();
                        }
                } catch (IOException e) {
                }
        }

        private void configurePullDown(IMenuManager menuManager) {
        }

        

		public void fillContextMenu(IMenuManager menuManager) {
                
                // The three add actions are always offered; edit and delete appear only when at
                // least one row is selected.
                menuManager.add(new Separator("additions")); //$NON-NLS-1$
                menuManager.add(actionAddEventConnection);
                menuManager.add(actionAddControlConnection);
                menuManager.add(actionAddEndpoint);
                

                TableItem[] items = getTable().getSelection();
                if ((items != null) && (items.length > 0)) {
	                menuManager.add(new Separator("additions")); //$NON-NLS-1$
	                menuManager.add(actionEditItem);
	                menuManager.add(actionDeleteItem);
                }
        }

        protected void configureToolBar(IToolBarManager toolBarManager) {
                // The cast requires a ToolBarManager. The toolbar's help context is the plug-in ID
                // followed by .smv_help, and the buttons are added in this order.
                ToolBar toolbar = ((ToolBarManager) toolBarManager).getControl();
                PlatformUI.getWorkbench().getHelpSystem().setHelp(toolbar, SmvPlugin.getID() + ".smv_help"); //$NON-NLS-1$
                toolBarManager.add(actionAddEndpoint);
                toolBarManager.add(actionAddEventConnection);
                toolBarManager.add(actionAddControlConnection);
                toolBarManager.add(new Separator("additions")); //$NON-NLS-1$
                toolBarManager.add(actionSaveAsXml);
                toolBarManager.add(actionOpenXml);
        }

        protected void enableActions() {
        	// Skips null entries and sets every other listed action enabled.
        	for (Action action : listOfActions) {
        		if (action != null) {
	                action.setEnabled(true);
        		}
            }
        }

        protected void disableActions() {
        	// Skips null entries and sets every other listed action disabled.
        	for (Action action : listOfActions) {
        		if (action != null) {
	                action.setEnabled(false);
        		}
            }
        }



        public void setTableContext() {
                // Queued on the UI thread: it reattaches the content provider, refreshes the
                // viewer and redraws the table.
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                        viewer.setContentProvider(contentProvider);
                        viewer.refresh();
                        getTable().redraw();
                }
                });
        }

        public void refreshDisplay() {
                // The work is queued on the display thread, so this can be called from other
                // threads. It does nothing once the table is disposed or while this composite is
                // not visible; otherwise it validates the items, sets the item count from the list
                // and refreshes the labels.
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                        if (getTable().isDisposed()) {
                                return;
                        }
                        // isVisible here is the composite's own Control.isVisible, not the view's
                        // shell check.
                        if ((isAvailable())&&(isVisible())) {
                        	TableViewer tableViewer = viewer;
                        	
                        	SmvTableContentProvider contentProvider = (SmvTableContentProvider) tableViewer.getContentProvider();
                        	contentProvider.validateItems();

                            tableViewer.setItemCount(contentProvider.getDisplayList().size());
                            tableViewer.refresh(true);
                        }
                }
                });

        }

        public void updateSmvTableValues() {
                // Sets the table's item count to zero and empties the display list, without
                // refreshing the viewer.
                Table table = getTable();

                table.setItemCount(0);

                SmvTableContentProvider contentProvider = (SmvTableContentProvider) viewer.getContentProvider();
                if (contentProvider != null) {
                        contentProvider.getDisplayList().clear();
                }
        }

        /*
         * Returns true if the configured event transport is JTAG.
         * In this case, event message monitoring is disabled in the endpoint dialogs.
         */
        Boolean isJtagEventTransport(){
        	// Returns true only when a session, its config and an event transport all exist and
        	// the transport type equals Session.TRANSPORT_JTAG, ignoring case; the endpoint
        	// dialogs then switch the JTAG monitor option off.
        	Session.Config cfg= null;
        	if(this.session.getSession() != null){
        		cfg = this.session.getSession().getConfig();
        	}
        	
       		if(cfg != null){
               	if(cfg.getEventTransport() != null){
               		String type = cfg.getEventTransport().getType();
               		if(type.compareToIgnoreCase(Session.TRANSPORT_JTAG) == 0)
               		   return true;
               	}
            	return false;
            }
        	return false;
        }
        
        public void showTableIfItemCountGTZ() {
                // Does nothing once the table is disposed; otherwise it enables every listed
                // action and does not change the table itself.
                if (viewer.getControl().isDisposed()) {
                        return;
                }

                enableActions();
        }

        public void hideTable() {
                // Does nothing once the table is disposed; otherwise it disables every listed
                // action and leaves the table as it is.
                if (viewer.getControl().isDisposed()) {
                        return;
                }

                disableActions();
        }

        public boolean isAvailable() {
                // True only when the viewer exists and its control exists and is not disposed.
                return ((viewer != null) && (viewer.getControl() != null) && (!viewer.getControl().isDisposed()));
        }

        protected boolean isContextEnabled = false;
       
        public void contextActivated(ISelection selection, IWorkbenchPart part) {
                if (!isPinned()) {
                        isContextEnabled = true;
                }
                else {
                        isContextEnabled = true;
                }

                // The check and the action enabling run later on the UI thread.
                Display.getDefault().asyncExec(new Runnable() {
                	@Override
                    public void run() {
                        if (isContextEnabled) {
                                showTableIfItemCountGTZ();
                        }
                        else {
                                if (!isDisposed()) {
                                        try {
                                        	setIsPinned(false);
                                        }
                                        catch (Exception e) {
                                        }
                                }
                        }
                }
                });

        }
    } // End of inner class

	@Override
	public void createPartControl(Composite parent) {
		// Construction must come before setParent, which builds the table, actions and toolbar
		// inside a ViewForm under the workbench parent.
		m_sessionManager = new SessionManager(parent);
		m_sessionManager.setParent(parent);
		// Set the content description to the default session
		this.setContentDescription(m_sessionManager.defaultXmlFileName);
		this.setPartName("UIA Session Mgr - " + m_sessionManager.sessionName); //$NON-NLS-1$
	}

	/**
	 *  Returns whether the shell of this view is visible.
	 */
	public boolean isVisible() {
		// Checks the visibility of the view site's shell, giving false when the site or its shell
		// is missing.
		boolean result = false;
		if(this.getViewSite() != null)
		{
			IViewSite viewSite = this.getViewSite();
			if(viewSite.getShell() != null)
				result = viewSite.getShell().isVisible();
		}
		return result;
	}

	public boolean isDisposed() {
		return isDisposed;
	}
	/**
	 * Declared volatile, so a read from any thread sees the latest write.
	 */
	private volatile boolean isDisposed = false;

	/**
	 * Null until createPartControl runs; handleRefreshRequiredEvent and setFocus dereference it.
	 */
	private SessionManager m_sessionManager;
		

	public SmvView() {
	}

	@Override
	public void handleRefreshRequiredEvent(EventObject sourceObj) {
		// Ignores the event's source and queues a table refresh on the UI thread.
		m_sessionManager.refreshDisplay();		
	}

	/**
	 *  Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		// Puts focus on the table, which exists only after createPartControl.
		m_sessionManager.getTable().setFocus();
	}

	public void connect() {
		
	}
	
	public void disconnect() {
		
	}

}
