/*
 * Maps each control transport choice to an integer code and a caption, and converts back from
 * either by scanning the constants in declaration order. A lookup that matches nothing throws
 * IndexOutOfBoundsException rather than returning null.
 */
package com.ti.uia.sessionmgr.view.enums;

import com.ti.uia.host.core.Session;

/**
 * This enumeration declares the list of Transport Types available for Control Connections.
 */
public enum EnumControlTransportTypes {

  NONE(0,"None"),
  /**
   * These codes differ from EnumEventTransportTypes, where UDP is 1 and TCP is 2, so an integer
   * must be converted with the enum that produced it.
   */
  TCP(1,Session.TRANSPORT_TCPIP),
  UDP(2,Session.TRANSPORT_UDP);
  
  private String caption = "";
  int transportType = -1;
  
  EnumControlTransportTypes(int value, String _caption)
  {
    transportType = value;
    caption = _caption;
  }

  public String getString()
  {
    return caption;
  }

  public static EnumControlTransportTypes fromString(String inputValue)
  {
    for (EnumControlTransportTypes value: EnumControlTransportTypes.values()) {
      // Requires an exact, case-sensitive match on the caption.
      if (value.caption.contentEquals(inputValue)) {
        return value;
      }
    }
    throw new IndexOutOfBoundsException("EnumControlTransportTypes.fromString(" + inputValue + "): Invalid String value for EnumControlTransportTypes");
  }
  
  public int getTransportType()
  {
      return transportType;
  }
  
  @Override
  public String toString() {
    return caption;
  }

  public int getInt()
  {
      return transportType;
  }
  
  public static EnumControlTransportTypes fromInt(int i)
  {
    EnumControlTransportTypes connTypes[] = EnumControlTransportTypes.values();
    for (EnumControlTransportTypes connTypeValue : connTypes)
    {
      if (connTypeValue.getTransportType() == i)
        return connTypeValue;
    }
    throw new IndexOutOfBoundsException("EnumControlTransportTypes.fromInt: Invalid integer value (" + Integer.toString(i) + ")");
  }
    
}
