package com.ti.uia.sessionmgr.view;

import com.ti.dvt.core.Activator;
import com.ti.uia.host.core.Session;
import com.ti.uia.sessionmgr.view.model.ISmvSessionItem;
import com.ti.uia.sessionmgr.view.model.SmvControlConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvEndpointItem;
import com.ti.uia.sessionmgr.view.model.SmvEventConnectionItem;
import com.ti.uia.sessionmgr.view.model.SmvSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SmvPlugin extends AbstractUIPlugin implements IStartup
{
    /** The plugin ID. */
    public static final String PLUGIN_ID      = "com.ti.uia.sessionmgr.view";

    private static SmvPlugin   plugin;

    /**
     * Constructor: SmvPlugin.
     */
    public SmvPlugin ()
    {
        Activator.getDefault();
    }


    /**
     * Method: start.
     *
     * @param context
     *            The OSGI bundle context
     *
     * @throws Exception
     *             If there are problems that happen during startup of the
     *             plugin
     */
    @Override
    public void start (BundleContext context) throws Exception
    {
        super.start (context);
        // The field is set only after super.start succeeds and cleared before super.stop, so
        // getDefault returns null outside that window.
        plugin = this;
    }


    /**
     * Method: stop.
     *
     * @param context
     *            The OSGI bundle context
     *
     * @throws Exception
     *             If there are problems that happen during stopping of the
     *             plugin
     */
    @Override
    public void stop (BundleContext context) throws Exception
    {
        plugin = null;
        super.stop (context);
    }


    /**
     * Method: getDefault.
     *
     * @return A handle to this plugin.
     */
    public static SmvPlugin getDefault ()
    {
        return (plugin);
    }


    /**
     * Method: getID.
     *
     * @return The plugin ID string.
     */
    public static String getID ()
    {
        return (PLUGIN_ID);
    }


    /**
     * Method: getImageDescriptor.
     *
     * @param path
     *            The name of the image
     *
     * @return An image descriptor for the image
     */
    public static ImageDescriptor getImageDescriptor (String path)
    {
        return imageDescriptorFromPlugin (PLUGIN_ID, path);
    }

    private SmvSession smvSession          = null;

    @Override
    public void earlyStartup()
    {
        // The session is cached here so later getSmvSession calls return this instance without
        // reading files again.
        smvSession = getDefault().getSmvSession();
    }
    
    /**
     * Returns the cached session, otherwise restores it from the last stored
     * session file or, failing that, from the stored settings file.
     *
     * @return The session, or null if the settings could not be read.
     */
    public SmvSession getSmvSession()
    {
        if (smvSession != null)
            return smvSession;
        
        // This goes through the static instance, so it fails if the plugin has not been started.
        IPath path = getDefault().getStateLocation();
        String storedSessionFileName = path.append("lastSession.usmxml").toOSString();
        File storedSessionFile = new File (storedSessionFileName);
        // A stored session file takes precedence over settings.txt. If loading it throws
        // FileNotFoundException, the settings file is tried instead.
        if (storedSessionFile.exists())
        {
            try
            {
                Session.Config _lastCfg = Session.Config.load (storedSessionFileName, null);
                smvSession = new SmvSession();
                String _cfgName = _lastCfg.getName();
                // A config with no name is created under "Default".
                if (_cfgName == null)
                    _cfgName = "Default";
                Session _session = smvSession.createSession (_cfgName);
                _session.setConfig (_lastCfg);
                return smvSession;              
            }
            catch (FileNotFoundException e)
            {
            }
        }
        
        String filename = path.append ("settings.txt").toOSString();
        DialogSettings settings = new DialogSettings ("Smv");

        ISmvSessionItem smvItem = null;
        ArrayList <String> endPointNames = new ArrayList <String>();
        // The field is assigned before loading, so a later call returns this instance even if
        // loading below fails.
        smvSession = new SmvSession ();
        try
        {
            File settingsFile = new File (filename);
            // A missing settings file yields an empty session, not null.
            if (settingsFile.exists())
            {
                settings.load (filename);
                String sessionName = settings.get ("SessionName");
                // A missing or non-numeric NumItems throws, and the method returns null.
                long numItems = settings.getLong ("NumItems");
                // Items are stored under keys "1" to NumItems. For example, NumItems 3 reads keys
                // "1", "2" and "3".
                int itemNumber = 1;

                Vector <ISmvSessionItem> items = new Vector <ISmvSessionItem>();
                while (numItems-- > 0)
                {
                    String strXml = settings.get (String.valueOf (itemNumber++));
                    // The marker must appear after position 0. Any text matching neither marker
                    // becomes a control connection item.
                    if (strXml.indexOf ("UiaEndpoint") > 0)
                    {
                        smvItem = new SmvEndpointItem (strXml);
                        endPointNames.add (((SmvEndpointItem) smvItem).getNameStr ());
                    }
                    else if (strXml.indexOf ("UiaEventConnection") > 0)
                    {
                        smvItem = new SmvEventConnectionItem (strXml);
                    }
                    else
                    {
                        smvItem = new SmvControlConnectionItem (strXml);
                    }
                    items.add (smvItem);
                }
                smvSession.populate (sessionName, items);
            }
            return smvSession;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
}
