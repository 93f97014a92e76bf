/*
 * Models one endpoint of a session: a node address, the target executable and two metadata file
 * paths, a clock frequency, cycles per tick, and two flags. The field constructor stores its
 * arguments and then runs validate. The XML constructor only parses, so an item built from XML
 * reports invalid with "No files specified." until validate is called. getXmlStr and setFromXmlStr
 * share one attribute set, and getIcon and isValid both read the result cached by the last
 * validate call.
 */
package com.ti.uia.sessionmgr.view.model;

import com.ti.uia.sessionmgr.view.SmvPlugin;
import com.ti.uia.sessionmgr.view.enums.EnumItemStatus;
import com.ti.uia.sessionmgr.view.enums.EnumItemTypes;
import com.ti.uia.sessionmgr.view.util.SmvUtils;

import java.io.File;

import org.eclipse.swt.graphics.Image;

public class SmvEndpointItem implements ISmvSessionItem {

	/**
	 * The nine arguments map one to one onto fields, and validate must run last because it reads
	 * outFileName, rtaFileName and uiaFileName.
	 */
	public SmvEndpointItem(			String strNameField				// The name to display with this item
			, 	int endpointAdrs							// The endpoint node address.
			,	String outFileName								// The executable file name for this Endpoint
			, 	String rtaFileName								// The associated rta.xml metadata file
			,	String uiaFileName								// The associated uia .xml metadata file
			,	long endpointFreq
			,	long endpointCycPerTick
			,	boolean jtagMonitor
			,	boolean osProcess
			) {
		strName				= strNameField;

		this.endpointAdrs		= endpointAdrs;
		this.outFileName		= outFileName;
		this.rtaFileName		= rtaFileName;
		this.uiaFileName		= uiaFileName;
		this.endpointFreq		= endpointFreq;
		this.endpointCycPerTick	= endpointCycPerTick;
		this.jtagMonitor		= jtagMonitor;
		this.osProcess			= osProcess;
		
		validate();
	}
	
	
	// These are static variables so they will only be initialized once even if multiple instances of 
	//  SmvEndpointItem are used across different Session objects.
	private static final Image ENDPOINT_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/endpoint.gif").createImage();
	private static final Image ERROR_IMAGE = SmvPlugin.getImageDescriptor("icons/view16/endpoint_error.gif").createImage();

	@Override
	public Image getIcon() {
		// isValid holds whatever the last validate call left, so changing a file name through a
		// setter does not change the icon until validate runs again.
		if (isValid) {
			return ENDPOINT_IMAGE;
		} else {
			return ERROR_IMAGE;
		}
	}
	
	/**
	 * The name, address, file, number and flag fields come from the XML attributes, but validate
	 * is not called here.
	 */
	public SmvEndpointItem(String strXml) {
		
		setFromXmlStr(strXml);
		
	}
	
	@Override
	/**
	 * @see ISmvSessionItem
	 */
	public String getAdrsStr() {
		return String.valueOf(endpointAdrs);
	}
	public void setAdrsStr(String value){
		// Integer.parseInt throws NumberFormatException for text such as "" or "3a" and leaves the
		// old address in place, while "07" gives 7.
		endpointAdrs = Integer.parseInt(value);
	}
	private int endpointAdrs = 0;
	
	@Override
	public EnumItemTypes getItemType() {
		return EnumItemTypes.ENDPOINT;
	}
	
	@Override
	public String getNameStr() {
		// An empty stored name yields a derived one, so address 3 gives "Endpoint_3". getXmlStr
		// writes the stored empty name, so the derived name is never persisted.
		String result = strName;
		
		// if the user didn't name the node, build a default name from the address.
		if (result.length() == 0) {
			result = "Endpoint_" + getAdrsStr() ;
		}
		
		return result;
	}
	
	public void setNameStr(String value) {
		strName = value;
	}
	
	private String strName = "";
	
	/**
	 * @see ISmvSessionItem
	 */
	@Override
	public EnumItemStatus getStatus() {
		return status;
	}
	private EnumItemStatus status = EnumItemStatus.Unknown; 
	
	public String getOutFileName() {
		return outFileName;
	}
	public void setOutFileName(String value) {
		outFileName = value;
	}
	private String outFileName = "";
	
	public String getRtaFileName() {
		return rtaFileName;
	}
	public void setRtaFileName(String value) {
		rtaFileName = value;
	}
	private String rtaFileName = "";
	
	public String getUiaFileName() {
		return uiaFileName;
	}
	public void setUiaFileName(String value) {
		uiaFileName = value;
	}
	private String uiaFileName = "";
	
	private long endpointFreq		= 0;
	
	public String getFreqStr(){
		return String.valueOf(endpointFreq);
	}
	
	public void setFreqStr(String value){
		// Long.parseLong throws NumberFormatException on non-numeric text, and the field keeps its
		// old value.
		endpointFreq = Long.parseLong(value);
	}
	
	private long endpointCycPerTick	= 1;
	
	
	public String getCycPerTickStr(){
		return String.valueOf(endpointCycPerTick);
	}
	
	public void setCycPerTickStr(String value){
		endpointCycPerTick = Long.parseLong(value);
	}
	
	public boolean jtagMonitor		= false;
	
	public boolean isJtagMonitor(){
		return jtagMonitor;
	}
	
	public void setJtagMonitor(boolean value){
		jtagMonitor	= value;
	}
	
	public boolean osProcess		= false;
	
	public boolean isOSProcess(){
		return osProcess;
	}
	
	public void setOSProcess(boolean value){
		osProcess	= value;
	}
	
	@Override
	public String getTooltipStr() {
		return null;
	}
	
	@Override
	public String getTypeStr() {
		return "Endpoint";
	}
	
	@Override
	public String getXmlStr() {
		// Writes the stored name rather than getNameStr's derived one. Numbers are written in
		// decimal and flags as "true" or "false", which are the forms setFromXmlStr parses back.
		String result	=	"<UiaEndpoint name=\"" 				+	strName 				+ "\"" +
							" adrs=\"" 				+	String.valueOf(endpointAdrs) + "\"" +
							" out_filename=\"" 		+	outFileName					+ "\"" + 
							" rta_filename=\""		+	rtaFileName					+ "\"" + 
							" uia_filename=\""		+	uiaFileName					+ "\"" + 
							" freq=\""				+	String.valueOf(endpointFreq)	+ "\"" +
							" cycPerTick=\""		+	String.valueOf(endpointCycPerTick)	+ "\"" +
							" jtagMonitor=\""		+	Boolean.toString(jtagMonitor)			+ "\"" +
							" osProcess=\""		+	Boolean.toString(osProcess)			+ "\"" +
							"/>"
			;
		
		return result;
	}
	
	@Override
	public void setFromXmlStr(String value) {
		strName 		= SmvUtils.getTokenValue("name", value);
		// The address is parsed outside the try below. A missing or non-numeric adrs attribute
		// therefore throws here, after strName has already been replaced and before any file name
		// is read.
		endpointAdrs	= Integer.parseInt(SmvUtils.getTokenValue("adrs", value));
		outFileName		= SmvUtils.getTokenValue("out_filename", value);
		rtaFileName		= SmvUtils.getTokenValue("rta_filename", value);
		uiaFileName		= SmvUtils.getTokenValue("uia_filename", value);
		
		// A NumberFormatException from either number resets freq to 0 and cycPerTick to 1, even if
		// freq parsed. jtagMonitor and osProcess then keep their previous values. Boolean.parseBoolean
		// does not throw; anything but "true" (any case) gives false.
		try {
			endpointFreq	= Long.parseLong(SmvUtils.getTokenValue("freq", value));
			endpointCycPerTick	= Long.parseLong(SmvUtils.getTokenValue("cycPerTick", value));
			jtagMonitor		= Boolean.parseBoolean(SmvUtils.getTokenValue("jtagMonitor", value));
			osProcess		= Boolean.parseBoolean(SmvUtils.getTokenValue("osProcess", value));
		} catch (NumberFormatException e){
			// ignore, use the default.
			endpointFreq = 0;
			endpointCycPerTick	= 1;
		}
	}
	
	@Override
	public Boolean isValid() {
		return isValid;
	}
	private Boolean isValid = false;

	@Override
	public String getStatusStr() {
		return statusStr;
	}
	private String statusStr = "No files specified.";


	@Override
	public Boolean validate() {
		// Each call starts from the invalid state so that an earlier "OK" cannot survive. The
		// checks stop at the first problem, in the order executable, rta.xml file, UIA file; for
		// example, an existing executable with an empty rtaFileName gives false with "rta.xml
		// metadata file not specified.".
		isValid = false;
		statusStr = "No files specified.";
		
		// An empty executable name keeps the "No files specified." result set above. File.exists
		// resolves relative paths against the process working directory.
		if (outFileName.length() > 0) {
			// first check that this file exists	
			isValid = true;
			
			File f = new File(outFileName);
			
			if (!f.exists()){
				isValid = false;	
				statusStr = "Target executable file does not exist [" + outFileName + "]";
				
			} else if (rtaFileName.length() == 0){
				isValid = false;
				statusStr = "rta.xml metadata file not specified.";
			} else {
				f = new File(rtaFileName);
				
				if (!f.exists()){
					isValid = false;	
					statusStr = "rta.xml metadata file does not exist [" + rtaFileName + "]";
				} else if (uiaFileName.length() == 0){
					isValid = false;
					statusStr = "UIA .xml metadata file not specified.";
				} else {
					f = new File(uiaFileName);
					
					if (!f.exists()){
						isValid = false;	
						statusStr = "UIA .xml metadata file does not exist [" + uiaFileName + "]";
					} else {
						// The item becomes valid with status "OK" only when all three files exist.
						isValid = true;
						statusStr = "OK";
					}
					
				}
				
			}
		}
		
		return isValid;
	}

}
