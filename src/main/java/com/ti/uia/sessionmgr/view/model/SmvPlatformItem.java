/*
 * Describes a platform entry by a name and a key, and the key is also returned as the address
 * text. The item has no XML form and no icon: it returns null for both and ignores setFromXmlStr.
 */
package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.sessionmgr.view.enums.EnumItemStatus;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;

import org.eclipse.swt.graphics.Image;

public class SmvPlatformItem implements ISmvSessionItem {
	public SmvPlatformItem(String name, String key) {
		this.name = name;
		this.key = key;
		// The status reads "Platform specified" only when both strings are non-null and non-empty.
		if (isStrEmpty(key) || isStrEmpty(name)) {
			statusStr = "Platform not specified";
		} else {
			statusStr = "Platform specified";
		}
	}

	private boolean isStrEmpty(String val) {
		if (val == null || val.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public EnumItemTypes getItemType() {
		return itemType;
	}
	private EnumItemTypes itemType = EnumItemTypes.PLATFORM;

	@Override
	public String getTypeStr() {
		return "Platform";
	}

	@Override
	public String getAdrsStr() {
		return key;
	}

	@Override
	public String getNameStr() {
		return name;
	}

	@Override
	public EnumItemStatus getStatus() {
		return this.status;
	}

	@Override
	public String getXmlStr() {
		return null;
	}

	@Override
	public String getTooltipStr() {
		return null;
	}

	@Override
	public void setFromXmlStr(String value) {
		return;
	}

	@Override
	public Image getIcon() {
		return null;
	}

	@Override
	public Boolean isValid() {
		// Recomputed from name and key on every call rather than cached, so it follows later
		// changes to those package-visible fields directly.
		if (isStrEmpty(key) || isStrEmpty(name)) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public Boolean validate() {

		// Writes the status text only when both strings are present; when either is empty the
		// current text is left as it is.
		if (isStrEmpty(key) || isStrEmpty(name)) {
		} else {
			statusStr = "Platform specified";
		}
		return isValid();
	}

	@Override
	public String getStatusStr() {
		return this.statusStr;
	}
	private String statusStr = "Platform not specified";
	private EnumItemStatus status = EnumItemStatus.Unknown;
	String name = null;
	String key = null;

}
