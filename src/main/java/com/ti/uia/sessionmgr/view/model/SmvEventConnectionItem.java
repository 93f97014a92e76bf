package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.enums.EnumEventTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumItemStatus;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;
import com.ti.uia.sessionmgr.view.util.SmvUtils;

import java.io.File;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * SmvEventConnection is a ISmvSessionItem that represents a connection for live Event transfers.
 *
 */
public class SmvEventConnectionItem implements ISmvSessionItem {
	
	public SmvEventConnectionItem(			String strNameField				// The name to display with this item
			,	EnumEventTransportTypes transportType			// The Connection type.  Use NONE to disable event connections.
			, 	String transportAdrs				// The transport address.  For IP based transports this is an IP address like 127.0.0.1, for UART (serial, USB, etc) this is typically a COM port like COM7.
			,	int portNumber							// The transport port number for IP based transports or the baud rate for UART (serial, USB, etc) based transports.
			,	String capFile							// The event capture file name or null when not used.
			
			) {
		strName				= strNameField;
		this.transportType	= transportType;
		// Goes through setTransportAdrs, so adrsByteArray is filled from the given address.
		setTransportAdrs(transportAdrs );
		this.portNumber		= portNumber			;
		this.capFile		= capFile;
		
		validate();
	}
	
	// These are static variables so they will only be initialized once even if multiple instances of 
	//  SmvEventConnectionItem are used across different Session objects.
	private static final Image EVENTENDPOINT_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/connection.gif").createImage();
	private static final Image ERROR_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/connection_error.gif").createImage();
	
	@Override
	public Image getIcon() {
		if (isValid) {
			return EVENTENDPOINT_IMAGE;
		} else {
			return ERROR_IMAGE;
		}
	}

	
	/**
	 * Does not call validate(), so isValid stays false and the error icon shows until validate()
	 * is called.
	 */
	public SmvEventConnectionItem(String strXml) {
		
		setFromXmlStr(strXml);
		
	}
	
	@Override
	public String getAdrsStr() {
		String result = "";
		
		if (transportType == EnumEventTransportTypes.FILE) {
			result = capFile;
		} else if ((transportType == EnumEventTransportTypes.UART)
				|| (transportType == EnumEventTransportTypes.USB)) {
			result = transportAdrs;
		} else if ((transportType == EnumEventTransportTypes.STM)
				|| (transportType == EnumEventTransportTypes.NONE)
				|| (transportType == EnumEventTransportTypes.JTAG)) {
			// these transports have no address, keep the empty string
			;
		} else {
			result = transportAdrs + " : " + String.valueOf(portNumber);
		}
		
		return result;
	}
	
	/**
	 * Returns the address as a UDP or TCP address byte array.
	 * @return An array of size 4 that represents the 4 bytes needed to store the IP address.
	 */
	public byte[] getAdrsByteArray() {
		return adrsByteArray;
	}
	private byte[] adrsByteArray = new byte[]{127,0,0,0};
	
	/**
	 * Stores the text as given, then fills adrsByteArray one octet at a time. For a port name like
	 * "COM7" there is no dot, so Integer.parseInt throws, the exception is swallowed and the array
	 * keeps its previous bytes.
	 */
	public void setTransportAdrs(String adrs) {
		transportAdrs = adrs;
		
		String strAdrs = adrs;
		
		// convert the dotted adrs to a byte array
		int byteNum  	= 0;
		int index 		= -1;
		String subAdrs = "";
		int iSubAdrs = 0;
		
		try {
			if (strAdrs != null){
				// The octets go to a copy, which replaces the array only once the whole address parsed.
				byte[] bytes = adrsByteArray.clone();
				index = strAdrs.indexOf('.');
	
				while (strAdrs.length() > 0 && index >= 0) {
	
					subAdrs = strAdrs.substring(0, index);
					
					iSubAdrs = Integer.parseInt(subAdrs);
					
					// Values 128..255 become negative signed bytes, e.g. 192 becomes -64, the same
					// bits as (byte)192.
					if (iSubAdrs < 128){
						bytes[byteNum++] = (byte)(iSubAdrs);
					} else {
						// If we make it here, we are trying to created a negatively signed byte.  
						// 1. Take the compliment of the number using only the lower 7 bits (bitwise and with 0x7f)
						// 2. multiply by -1 and then subtract another 1.
						
						bytes[byteNum++] = (byte)(-1*(((~iSubAdrs) & 0x7f) +1));
					}
					strAdrs = strAdrs.substring(index + 1, strAdrs.length());
					index = strAdrs.indexOf('.');
				}
				// the part after the last dot
				if (strAdrs.length() > 0) {
					iSubAdrs = Integer.parseInt(strAdrs);
					bytes[byteNum++] = (byte)(iSubAdrs);
				}
				adrsByteArray = bytes;
			}
		} catch (Exception e) {
			// we'll just swallow any errors here.
		}
	}
	
	public String getTransportAdrs() {
		return transportAdrs;
	}
	private String transportAdrs = "127.0.0.0";
	
	@Override
	/*
	 * @see ISmvSessionItem
	 */
	public String getNameStr() {
		return strName;
	}

	public void setNameStr(String name) {
		this.strName = name;
	}
	private String strName = "Event Transport";
	
	public int getPortNumber() {
		return portNumber;
	}
	public void setPortNumber(int value) {
		portNumber = value;
	}
	private int portNumber = 1234; // Default event port.
	
	public String getCapFile() {
		return capFile;
	}
	public void setCapFile(String capFile) {
		this.capFile = capFile;
	}
	private String capFile = null;
	
	@Override
	public EnumItemStatus getStatus() {
		return itemStatus;
	}
	public void setStatus(EnumItemStatus value) {
		itemStatus = value;
	}
	private EnumItemStatus itemStatus = EnumItemStatus.Unknown; 
	
	public EnumEventTransportTypes getConnectionType() {
		return transportType;
	}
	public void setConnectionType(EnumEventTransportTypes value) {
		transportType = value;
	}
	private EnumEventTransportTypes transportType = EnumEventTransportTypes.UDP;
	@Override
	public String getTypeStr() {
		return transportType.getString();
	}
	
	public void setTypeStr(String value) {
		transportType = EnumEventTransportTypes.fromString(value);
	}
	
	@Override
	public EnumItemTypes getItemType() {
		return itemType;
	}
	private EnumItemTypes itemType = EnumItemTypes.EVENT_CONNECTION;
	
	@Override
	public String getTooltipStr() {
		return null;
	}

	@Override
	public String getXmlStr() {
		String result	=	"<UiaEventConnection name=\"" 			+	strName 					+ "\"" +
							" adrs=\"" 				+	transportAdrs						+ "\"" +
							" port=\"" 				+	String.valueOf(portNumber) 			+ "\"" + 
							" transport_type=\""	+	transportType.getString()			+ "\"" +
							" capture_file=\""		+ ((capFile == null) ? "" : capFile) + "\"" +
							" />"
			;
		
		return result;
	}
	
	@Override
	/*
	 * @see ISmvSessionItem
	 */
	public void setFromXmlStr(String value) {
		strName 		= SmvUtils.getTokenValue("name", value);
		// capture_file is read last. If the port fails to parse, transportType and capFile keep
		// their previous values.
		setTransportAdrs(SmvUtils.getTokenValue("adrs", value));
		portNumber		= Integer.parseInt(SmvUtils.getTokenValue("port", value));
		transportType	= EnumEventTransportTypes.fromString(SmvUtils.getTokenValue("transport_type", value));
		capFile			= SmvUtils.getTokenValue("capture_file", value);
	}
	
	@Override
	public Boolean isValid() {
		return isValid;
	}

	@Override
	public String getStatusStr() {
		return statusStr;
	}

	@Override
	public Boolean validate() {

		if (transportType == EnumEventTransportTypes.NONE) {
			// if the connection type is none, the status is always valid.
			isValid = true;
			statusStr = "No Event Transport";
		} else if (transportType == EnumEventTransportTypes.FILE) {
			
			// The FILE branch needs a non-null capFile, because it is passed straight to the File
			// constructor.
			String filename = getCapFile();			
			File file = new File(filename);
			if (file.exists()) {
				isValid = true;
				statusStr = "File exists";
			} else {
				isValid = false;
				statusStr = "File not exist";
			}			
		} else if ((transportType == EnumEventTransportTypes.UART)
				 ||(transportType == EnumEventTransportTypes.USB)) {
			String strAdrs =  getTransportAdrs();
			// A null result means the port name was accepted. Any other value becomes the status
			// message.
			String errorMsg = SmvUtils.validateCOMPort(strAdrs);
			if (errorMsg != null ) {				
				isValid = false;
				statusStr = errorMsg;
			} else {
				isValid = true;
				statusStr = "Configured.";
			}
			
		} else if ((transportType == EnumEventTransportTypes.STM)
				 ||(transportType == EnumEventTransportTypes.JTAG)) {
			// these transports have no address to check
			isValid = true;
			statusStr = "Configured.";
		} else {
			// check that the address has three dots
			int numDots = 0;
			int index 	= -1;
			isValid = false;
			
			String strAdrs = getTransportAdrs();
	
			if (strAdrs != null){
				index = strAdrs.indexOf('.');
	
				while (strAdrs.length() > 0 && index >= 0) {
					
					strAdrs = strAdrs.substring(index + 1, strAdrs.length());
					index = strAdrs.indexOf('.');
					numDots++;
				}
			}
			// After the loop, strAdrs holds the text after the last dot, which is the whole
			// address when there are no dots.
			if (strAdrs != null && strAdrs.compareToIgnoreCase("localhost") == 0 ) {
				// "localhost" is accepted even though it has no dots
				statusStr = "Configured.";
				isValid = true;
			}			
			else if (numDots != 3) {
				statusStr = "Improperly formatted address (should be of the form 127.0.0.0)"; 
				isValid = false;
			} else {
				statusStr = "Configured.";
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	private Boolean isValid = false;
	private String statusStr = "No address specified.";
	
}
