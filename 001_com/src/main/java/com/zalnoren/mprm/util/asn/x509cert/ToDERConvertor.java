/*
 * Converts PEM-style input to DER: input opening with five dashes has the bytes between the tenth
 * dash from the front and the tenth dash from the back Base64-decoded, and anything else is
 * returned as is. A null result means the markers were not found or decoding failed.
 */
package com.zalnoren.mprm.util.asn.x509cert;

import com.zalnoren.util.encode.Base64;

public class ToDERConvertor {
	
    public static byte[] toDERForm (byte[] coded) {
		if (coded[0] == '-' && coded[1] == '-' && coded[2] == '-' && coded[3] == '-' && coded[4] == '-') {
			int start = start(coded);
			int end = end(coded);
			
			if(start < 0 || end < 0)
				return null;
			
			// end is an inclusive index, hence the +1.
			byte[] local = new byte[end-start+1];
			System.arraycopy(coded,start,local,0,local.length);
			try {
				local = Base64.decode (local);
			} catch(Exception e) {
				return null;
			}			
			
			return local;
		} else
		    return coded;		
	}

	private static int start(byte[] ba) {	
	    int count = 0;
		for (int i=0; i<ba.length; i++)	{
		    if (ba[i] == '-')
			    count++;
			if (count == 10)
			    return ++i;
		}
		return -1;
	}

	private static int end(byte[] ba) {
	    int count = 0;
		for (int i=ba.length-1; i>=0; i--) {
		    if (ba[i] == '-')
			    count++;
			if (count == 10)
			    return --i;
		}
		return -1;
	}
	    
}
