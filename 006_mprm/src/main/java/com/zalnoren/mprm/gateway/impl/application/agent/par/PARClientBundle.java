package com.zalnoren.mprm.gateway.impl.application.agent.par;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;

/**
 * Represents client bundle, contained in PAR
 */
public class PARClientBundle extends ApplicationInfo {
	
	/**
	 * File ID/location of the client bundle inside the PAR.
	 */
	private String fileID = null;
	
	private boolean mprmDescriptor;

	public void setFileID(String file) {
		this.fileID = file;
		
		//strip a leading slash
		if((this.fileID != null) && this.fileID.length() > 0 && this.fileID.charAt(0) == '/') {
			this.fileID = this.fileID.substring(1);
		}
	}

	public String getFileID() {
		return this.fileID;
	}
	
	public void setAsMPRMDescriptor() {
		this.mprmDescriptor = true;
	}

	public boolean isMprmDescriptor() {
		return mprmDescriptor;
	}
}
