/*
 * Maps each event transport choice to an integer code and a caption taken from Session, converting
 * back from either by scanning the constants in declaration order; a lookup that matches nothing
 * throws IndexOutOfBoundsException.
 */
package com.ti.uia.sessionmgr.view.enums;

import com.ti.uia.host.core.Session;

/**
 * This enumeration declares the list of  Event Transport Types.
 */
public enum EnumEventTransportTypes {

  /**
   * Codes run 0 to 7 in declaration order, so fromInt(3) returns JTAG and fromInt(8) throws.
   */
  NONE(0,Session.TRANSPORT_NONE),
  UDP(1,Session.TRANSPORT_UDP),
  TCP(2,Session.TRANSPORT_TCPIP),
  JTAG(3,Session.TRANSPORT_JTAG),
  UART(4,Session.TRANSPORT_UART),
  USB(5,Session.TRANSPORT_USB),
  STM(6,Session.TRANSPORT_STM),
  FILE(7,Session.TRANSPORT_FILE);

  
  private String caption = "";
  int transportType = -1;
  
  EnumEventTransportTypes(int value, String _caption)
  {
    transportType = value;
    caption = _caption;
  }

  public String getString()
  {
    return caption;
  }

  public static EnumEventTransportTypes fromString(String inputValue)
  {
    for (EnumEventTransportTypes value: EnumEventTransportTypes.values()) {
      // Returns the first constant whose caption equals the input exactly, so matching follows the
      // text of the Session constants.
      if (value.caption.contentEquals(inputValue)) {
        return value;
      }
    }
    throw new IndexOutOfBoundsException("EnumEventTransportTypes.fromString(" + inputValue + "): Invalid String value for EnumEventTransportTypes");
  }
  
  public int getTransportType()
  {
      return transportType;
  }
  
  @Override
  public String toString() {
    return caption;
  }

  /**
   * Same code as getTransportType.
   */
  public int getInt()
  {
      return transportType;
  }
  
  public static EnumEventTransportTypes fromInt(int i)
  {
    EnumEventTransportTypes connTypes[] = EnumEventTransportTypes.values();
    for (EnumEventTransportTypes connTypeValue : connTypes)
    {
      if (connTypeValue.getTransportType() == i)
        return connTypeValue;
    }
    throw new IndexOutOfBoundsException("EnumEventTransportTypes.fromInt: Invalid integer value (" + Integer.toString(i) + ")");
  }
    
}
