/*
 * Gives each kind of session list item an integer code from 0 to 4 and a display caption, with
 * lookups from either. toString returns the caption, and a lookup that matches nothing throws
 * IndexOutOfBoundsException.
 */
package com.ti.uia.sessionmgr.view.enums;

/**
 * The types of items shown in the session list.
 **/
public enum EnumItemTypes {
  
  NONE(0,"None"),
  EVENT_CONNECTION(1,"Event Transport"),
  CONTROL_CONNECTION(2,"Control & Status Transport"),
  ENDPOINT(3,"Endpoint"),
  PLATFORM(4,"Platform");
 
  private String caption = "";
  int itemType = -1;
  
  EnumItemTypes(int value, String _caption)
  {
    itemType = value;
    caption = _caption;
  }

  public String getString()
  {
    return caption;
  }

  public int getItemType()
  {
      return itemType;
  }

  @Override
  public String toString() {
    return caption;
  }
  
  public int getInt()
  {
      return itemType;
  }
  
  /**
   * Scans in declaration order, so fromInt(3) returns ENDPOINT and fromInt(5) throws.
   */
  public static EnumItemTypes fromInt(int i)
  {
    EnumItemTypes itemTypes[] = EnumItemTypes.values();
    for (EnumItemTypes itemTypeValue : itemTypes)
    {
      if (itemTypeValue.getItemType() == i)
        return itemTypeValue;
    }
    throw new IndexOutOfBoundsException("itemTypeValue.fromInt: Invalid integer value (" + Integer.toString(i) + ")");
  }

  public static EnumItemTypes fromString(String inputValue)
  {
    for (EnumItemTypes value: EnumItemTypes.values()) {
      // Matches the full caption, so CONTROL_CONNECTION is found only by "Control & Status
      // Transport", not by its constant name.
      if (value.caption.contentEquals(inputValue)) {
        return value;
      }
    }
    throw new IndexOutOfBoundsException("EnumItemTypes.fromString(" + inputValue + "): Invalid String value for EnumItemTypes");
  }

}
