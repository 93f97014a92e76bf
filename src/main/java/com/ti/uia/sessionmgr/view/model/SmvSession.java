package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.ITransferAgent;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.util.CRC16;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps one host Session built from a list of UI session items. Apart from getName and the setup
 * path, the methods use the session directly, so createSession, setup or populate must have run
 * first.
 */
public class SmvSession
{

//////////////////////////////////////////////////////////////////////////////////////////////
//  FIELDS
//////////////////////////////////////////////////////////////////////////////////////////////
	public static String propDeviceName = "DeviceName";  
	public static String propDeviceKey   = "DeviceKey";

	/** context information */
	protected Session session;

	int  rtaServiceId = 3;
	int tagId = 0;

    /**
     * Returns "Default" until a session has been created.
     */
    public String getName(){
    	String result  = "Default";
    	if (this.session != null){result = this.session.getName();}
    	 return result;
    	}

	/** context information */
	public Session getSession()
	{
 		return session;
	}

	
	/**
	 * An empty list returns before anything is created, so the session may still be null
	 * afterwards. Otherwise populate must set the config before session.config() runs.
	 */
	public void setup(String sessionName, Vector<ISmvSessionItem> listOfItems) throws ITransferAgent.InvalidTransportException{
		if (listOfItems.size() == 0){return;} // no UI items were provided to create the connection record
		populate(sessionName, listOfItems);   // set the config information based on the given UI items
		session.config();                     // now that we have populated the configuration for the session, configure the session
	}
	

	public Session createSession(String sessionName){
		session = SessionManager.getDefault().createSession(sessionName);
		return session;
	}
	
	/**
	 * Reuses an existing session. A new one is created under sessionName only when none exists
	 * yet.
	 */
	public void populate(String sessionName, Vector<ISmvSessionItem> listOfItems) throws ITransferAgent.InvalidTransportException{
		
		if (listOfItems.size() == 0){return;} // no UI items were provided to create the connection record
		if (session == null){
		  // Create a new session context instance.
		  session = SessionManager.getDefault().createSession(sessionName);
		}

		// extract the config information from the view data from the session data model
		Session.Config cfg = fillConfig(sessionName, listOfItems);  

		// now that we have populated the configuration for the session, configure the session
		session.setConfig(cfg);

	}


   /**
    * Builds a fresh config from the items. A NumberFormatException from an endpoint's address,
    * frequency or cycles-per-tick string propagates to the caller.
    */
   public Session.Config fillConfig(String sessionName, Vector<ISmvSessionItem> listOfItems)
      {
	  // Create a Session.Config instances, which cache the config info.
      Session.Config cfg = new Session.Config();

      // initialize the values in the session config instance
      cfg.setMsgTransport(null);
      // Both transports stay null unless the list holds a matching connection item.
      cfg.setEventTransport(null);

      // iterate through the list of session items and fill in the corresponding config information based on their types
      for (ISmvSessionItem item : listOfItems)
      {
      switch(item.getItemType())
        {
        case CONTROL_CONNECTION:
        		SmvControlConnectionItem msgConnItem = (SmvControlConnectionItem)item;
                // Each connection item replaces any transport set by an earlier item of the same
                // type, so the last one wins.
                cfg.setMsgTransport(new Session.Config.Transport());
                cfg.getMsgTransport().setType(msgConnItem.getConnectionType().getString());
                cfg.getMsgTransport().setAddress(msgConnItem.getTransportAdrs());
                cfg.getMsgTransport().setPort(msgConnItem.getPortNumber());
             break;

        case EVENT_CONNECTION:
        		SmvEventConnectionItem eventConnItem = (SmvEventConnectionItem)item;
                cfg.setEventTransport(new Session.Config.Transport());
                cfg.getEventTransport().setType(eventConnItem.getConnectionType().getString());
                cfg.getEventTransport().setAddress(eventConnItem.getTransportAdrs());
                cfg.getEventTransport().setPort(eventConnItem.getPortNumber());
                //  set the capture file name
                cfg.getEventTransport().setFile(eventConnItem.getCapFile());

        		// The address and port are also copied into the transport's custom properties
        		// under "Address" and "Port".
        		cfg.getEventTransport().getCustomProperties().put("Address",eventConnItem.getTransportAdrs());
        		cfg.getEventTransport().getCustomProperties().put("Port", eventConnItem.getPortNumber());

        		break;

        case ENDPOINT:
        		SmvEndpointItem endptItem = (SmvEndpointItem)item;
        		
    		    Session.Config.Endpoint newep = new Session.Config.Endpoint();
  		    	newep.setName(endptItem.getNameStr());
	    	   	newep.setType(Session.ENDPOINT_XDC);
  		    	newep.setDestID(Integer.parseInt(endptItem.getAdrsStr()));
  		    	newep.setOutFile(endptItem.getOutFileName());
  		    	newep.setRtaFile(endptItem.getRtaFileName());
  		    	newep.setUiaFile(endptItem.getUiaFileName());
  		    	newep.setServiceType(Session.SERVICE_RTA);
  		    	// Every endpoint gets the same service ID, rtaServiceId (3).
  		    	newep.setServiceID(rtaServiceId);
  		    	newep.setClockFreq(Long.parseLong(endptItem.getFreqStr()));
  		    	newep.setCyclePerTick(Long.parseLong(endptItem.getCycPerTickStr()));
  		    	newep.setJtagMonitor(endptItem.isJtagMonitor());
  		    	// if the endpoint item is associated with an OS process, then we compute the process ID from the name
  		    	// if it is not, then we simply set the process endpoint ID to zero
                int processEndpointID = 0;
            	if (endptItem.isOSProcess())
            	{
            		// get the file name and compute the unique endpoint ID
            		String outFileName = endptItem.getOutFileName();
            		if (outFileName  != null)
            		{
            		  // Only the base name counts: the directory and last extension are dropped
            		  // before the checksum, so "out/app.x64" becomes "app".
            		  File file = new File(outFileName);
            	      outFileName = file.getName();
            		  // if there is any extension then remove it
            		  int lastDot = outFileName.lastIndexOf('.');
            		  // lastDot > 0 keeps a leading dot, so ".app" is hashed whole.
            		  if (lastDot > 0){outFileName = outFileName.substring(0, lastDot);}  
            		  // compute the 16-bit truncated ccitt check sum
            		  processEndpointID = CRC16.getCCITT(outFileName);
            		  // Masking keeps the ID within 0..65535 whatever sign getCCITT returns.
            		  processEndpointID = processEndpointID & 0x0000FFFF;
            		}
            	}
            	// Zero is used when the item is not an OS process or has no out file name.
            	newep.setProcessEndpointID(processEndpointID);

    		    cfg.getEndpoints().add(newep);

        		break;
        		
        	case PLATFORM:
        	   SmvPlatformItem platformItem =  (SmvPlatformItem)item;
        	   // Stored under propDeviceName and propDeviceKey, so readers must look them up with
        	   // these same static keys.
        	   cfg.customProperties.setProperty(propDeviceName, platformItem.name);
        	   cfg.customProperties.setProperty(propDeviceKey, platformItem.key);
        	   break;
        default:
        	break;
        }
      }
      
		
      return cfg;

      }	
	
	
///////////////////////////////////////////////////////////////////////////////
// METHODS: Standard Session Management Methods
///////////////////////////////////////////////////////////////////////////////
	/** Starts up the underlying session */
	public void startup()
	{
	session.startup();
	}


	/** Closes the underlying session */
	public void close()
	{
		session.close();
	}


	


  /** Connects the session's transports and starts its agents */
  public void cmdStartAll() throws ITransferAgent.InvalidTransportException
  {
	    // Transports are connected before agents start. If connecting throws, no agent is started.
	    session.connectTransports();
	    session.startAgents(null);
  }


  /** Stops everything by closing the session */
  public void cmdStopAll()
  {
	// Just close the session now
	session.close();
  }


  /** Handler for command acknowledgements; does nothing */
  public void onAck(Object sender, String serviceName, String cmd, String[] args, int tagId)
	  {


	  }


  /** Handler for command errors; does nothing */
  public void onError(Object sender, String serviceName, String cmd, String[] args, int tagId, String errorMsg)
  {


}

}
