package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.sessionmgr.view.enums.EnumItemStatus;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;

import org.eclipse.swt.graphics.Image;

/**
 * Common view of every entry in a session: endpoint, control and event connections, and platform.
 * getXmlStr and setFromXmlStr are meant to round-trip one XML element of the same kind.
 */
public interface ISmvSessionItem {
	/**
	 * @return The item's type
	 */
	EnumItemTypes getItemType();
	
	/**
	 * Returns a string that represents the item's type.
	 * @return A string representing the item's type like "Endpoint" or "Control & Status Connection" 
	 */
	String getTypeStr();
	
	/**
	 * @return The address as a string regardless of what concrete type the address field is based on the value of itemType 
	 *         For example, the Endpoint type will be a string representing the node number while the 
	 *         EventConnection type could be a proper IP address or a COM port name.
	 */
	String getAdrsStr();
	
	/**
	 * @return The name of this Item.
	 */
	String getNameStr();
	
	/**
	 * @return This item's status
	 */
	EnumItemStatus getStatus();
	
	/**
	 * Returns an XML String that represents the item.  
	 * @return The XML string
	 */
	String getXmlStr();
	
	/**
	 * Returns a string that should be used as the items tooltip when selected in views like the Session Explorer.
	 * @return The string that should be used as the tooltip.  The string is ignored (no tooltip shown) when null is returned.
	 */
	String getTooltipStr();
	
	/**
	 * Sets the item's values according to an XML String of the same type as returned by getXmlStr.
	 * @param value The value to initialize from.
	 */
	void setFromXmlStr(String value);
	
	/**
	 * @return This items icon image.
	 */
	Image getIcon();
	
	/**
	 * @return Returns true if this Session Manager Item is valid (properly configured).
	 */
	Boolean isValid();
	
	/**
	 * Validates the item's current configuration.  The results of the validation should be reflected by the icon image and colored differently when
	 * displayed in the Session Explorer (when this item is a child of a ISmvSessionNode).
	 * 
	 * @return true when the item is valid, otherwise false.  The return status is essentially the same as the status returned by isValid().
	 * @see isValid()
	 */
	Boolean validate();

	/**
	 * Returns the message from the last validate() call, such as "Configured." or the reason the
	 * item is invalid.
	 */
	String getStatusStr();
}
