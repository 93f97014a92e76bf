/*
 * Names the sort choices by caption. fromString maps a caption back to its constant, for example
 * "Connection Type" to ITEM_TYPE, and throws IndexOutOfBoundsException for text that matches none.
 */
package com.ti.uia.sessionmgr.view.enums;

/**
 *  Enumeration for Sort Option Values
 **/
public enum EnumSortOptions {
  
  NONE("None"),
  ITEM_NAME("Connection Name"),
  ITEM_TYPE("Connection Type"),
  ITEM_ADRS("Connection Address"),
  ITEM_STATUS("Connection Status");
  
  private String caption = "";
  
  EnumSortOptions(String _caption)
  {
    caption = _caption;
  }

  public String getString()
  {
    return caption;
  }

  public static EnumSortOptions fromString(String inputValue)
  {
    for (EnumSortOptions value: EnumSortOptions.values()) {
      if (value.caption.contentEquals(inputValue)) {
        return value;
      }
    }
    throw new IndexOutOfBoundsException("EnumSortOptions.fromString(" + inputValue + "): Invalid String value for EnumSortOptions");
  }
  
}
