/*
 * Each status's caption is its constant name, and fromString matches it exactly and
 * case-sensitively, so fromString("Connected") returns Connected while "connected" throws
 * IndexOutOfBoundsException.
 */
package com.ti.uia.sessionmgr.view.enums;

/**
 * The possible status values for Platform and Endpoint List items.
 **/
public enum EnumItemStatus {

  Unknown("Unknown"),
  Disabled("Disabled"),
  Disconnected("Disconnected"),
  Connected("Connected");
  
  private String caption = "";
  
  EnumItemStatus(String _caption)
  {
    caption = _caption;
  }

  public String getString()
  {
    return caption;
  }

  public static EnumItemStatus fromString(String inputValue)
  {
    for (EnumItemStatus value: EnumItemStatus.values()) {
      if (value.caption.contentEquals(inputValue)) {
        return value;
      }
    }
    throw new IndexOutOfBoundsException("EnumItemStatus.fromString(" + inputValue + "): Invalid String value for EnumItemStatus");
  }
  
}
