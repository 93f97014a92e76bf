package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.enums.EnumControlTransportTypes;
import com.ti.uia.sessionmgr.view.enums.EnumItemStatus;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;
import com.ti.uia.sessionmgr.view.util.SmvUtils;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * SmvControlConnectionItem is a ISmvSessionItem that represents a control connection.
 *
 */
public class SmvControlConnectionItem implements ISmvSessionItem {
	
	
	// These are static variables so they will only be initialized once even if multiple instances of 
	//  SmvControlConnectionItem are used across different Session objects.
	private static final Image CONTROLENDPOINT_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/connection.gif").createImage();
	/**
	 * Shared by every instance. getIcon picks one of these from the isValid value cached by the
	 * last validate().
	 */
	private static final Image ERROR_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/connection_error.gif").createImage();

	public SmvControlConnectionItem(			String strNameField				// The name to display with this item
			,	EnumControlTransportTypes transportType			// The Connection type.  Use NONE to disable control connections.
			, 	String transportAdrs				// The transport address.  For IP based transports this is an IP address like 127.0.0.1, for UART (serial, USB, etc) this is typically a COM port like COM7.
			,	int portNumber							// The transport port number for IP based transports or the baud rate for UART (serial, USB, etc) based transports.
			
			) {
		// The setters below do not revalidate, so call validate() after changing any field to
		// refresh isValid, statusStr and the icon.
		strName				= strNameField;
		this.transportType	= transportType;
		// Assigned directly, so adrsByteArray keeps its default {127,0,0,0} until setTransportAdrs
		// or setFromXmlStr runs.
		this.transportAdrs	= transportAdrs;
		this.portNumber		= portNumber			;
		
		validate();
	}
	
	@Override
	public Image getIcon() {
		if (isValid) {
			return CONTROLENDPOINT_IMAGE;
		} else {
			return ERROR_IMAGE;
		}
	}
	
	/**
	 * Does not call validate(), so isValid stays false and getIcon returns ERROR_IMAGE until
	 * validate() is called.
	 */
	public SmvControlConnectionItem(String strXml) {
		
		setFromXmlStr(strXml);
		
	}
	
	@Override
	public String getAdrsStr() {
		String result = "";
		
		if (transportType != EnumControlTransportTypes.NONE) {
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
	 * Stores the text as given, then fills adrsByteArray one octet at a time. If parsing fails
	 * (a non-numeric part, or more than four parts), the exception is swallowed and the array
	 * keeps its previous bytes, as it does for a null address.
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
					
					// Values 128..255 become negative signed bytes. Example: 192 gives ~192 & 0x7f
					// = 63, and -(63+1) = -64, the same bits as (byte)192.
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
					// A plain cast gives the same bits for 0..255, so the last octet needs no
					// special case.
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
	private String strName = "Control & Status Connection";
	
	public int getPortNumber() {
		return portNumber;
	}
	public void setPortNumber(int value) {
		portNumber = value;
	}
	private int portNumber = 1235; // Default control port.
	
	@Override
	public EnumItemStatus getStatus() {
		return itemStatus;
	}
	public void setStatus(EnumItemStatus value) {
		itemStatus = value;
	}
	private EnumItemStatus itemStatus = EnumItemStatus.Unknown; 
	
	public EnumControlTransportTypes getConnectionType() {
		return transportType;
	}
	public void setConnectionType(EnumControlTransportTypes value) {
		transportType = value;
	}
	private EnumControlTransportTypes transportType = EnumControlTransportTypes.UDP;
	
	@Override
	public String getTypeStr() {
		return transportType.getString();
	}
	
	public void setTypeStr(String value) {
		transportType = EnumControlTransportTypes.fromString(value);
	}
	
	@Override
	public EnumItemTypes getItemType() {
		return itemType;
	}
	private EnumItemTypes itemType = EnumItemTypes.CONTROL_CONNECTION;
	
	@Override
	public String getTooltipStr() {
		return null;
	}

	@Override
	public String getXmlStr() {
		// Attribute names must match the tokens read in setFromXmlStr.
		String result	=	"<UiaControlConnection name=\"" 			+	strName 					+ "\"" +
							" adrs=\"" 				+	transportAdrs						+ "\"" +
							" port=\"" 			+	String.valueOf(portNumber) 			+ "\"" + 
							" transport_type=\""	+	transportType.getString()			+ "\"" + 
							" />"
			;
		
		return result;
	}
	
	@Override
	/*
	 * @see ISmvSessionItem
	 */
	public void setFromXmlStr(String value) {
		// The address goes through setTransportAdrs so the byte array is refreshed. If the port is
		// not a number, Integer.parseInt throws and transportType keeps its old value. This does
		// not call validate().
		strName 		= SmvUtils.getTokenValue("name", value);
		setTransportAdrs(SmvUtils.getTokenValue("adrs", value));
		portNumber		= Integer.parseInt(SmvUtils.getTokenValue("port", value));
		transportType	= EnumControlTransportTypes.fromString(SmvUtils.getTokenValue("transport_type", value));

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

		if (transportType == EnumControlTransportTypes.NONE) {
			// if the connection type is none, the status is always valid.
			isValid = true;
			statusStr = "No Control Transport";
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

			if (numDots != 3) {
				statusStr = "Improperly formatted address (should be of the form 127.0.0.0)"; 
				isValid = false;
			} else {
				statusStr = "Configured.";
				isValid = true;
			}
			
		}
		
		return isValid;
	}
	
	/**
	 * State before the first validate() call.
	 */
	private Boolean isValid = false;
	private String statusStr = "No address specified.";
	
}
