/*
 * Encodes requests for a control unit proxy peer into byte messages and decodes its replies and
 * events. Each create...Message method fills a fresh Message buffer, starting with writeHeader
 * (the request id string, then one type byte) and then that request's fields. readMessage reads
 * the same header, then an optional error block through readError, then branches on the type byte
 * to parse the body. The parsed result, together with any error, goes to the CUProxyImpl or its
 * application object. When the cup.debug.bytes system property is true, readMessage and
 * readIconMessage first drain the whole input, hex-dump it to standard output and parse a copy, so
 * the stream must reach its end before parsing starts.
 */
package com.zalnoren.mprm.admin.impl.cup;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.welnetra.services.cup.data.CUEvent;
import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.HEvent;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEvent;
import org.welnetra.services.cup.data.SVEventSubscription;

/**
 * 
 * Class for data serialization of CUProxyImpl
 * 
 *
 */
public class DataSerialization {
	
	
	/**
	 * An error block that fails to parse becomes the error itself. In the reply cases the body is
	 * parsed only when no error was read, and a body that fails to parse is logged and passed on
	 * as the error. In most cases the handler is still called, with a null result and the error.
	 */
	public static void readMessage(DataInputStream in, CUProxyImpl msgProcessor) throws Exception {
		if (debugOn()) {
			// The copy lets the bytes be printed and still parsed, since the original stream has
			// been read to its end.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte buff[] = new byte[8192];
			int c = 0;
			try {
				while ((c = in.read(buff)) != -1) {
					bOut.write(buff,0,c);
					// Each chunk is dumped as it arrives, so row numbering starts again at zero
					// for every chunk of up to 8192 bytes.
					dump(buff,c);
				}
				byte bytes[] = bOut.toByteArray();
				in = new DataInputStream(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String requestId = StringStreamer.readString(in);
		// read() returns 0 to 255, or -1 at end of stream; -1 matches no case and ends in the
		// default throw.
		int msgType = in.read();
		Exception error =null;
		try {
			error = readError(in);
		}
		catch(Exception e) {
			error = e;
		}
		
		switch (msgType) {
			case 255: {
				String version = null;
				msgProcessor.log.debug("cu proxy version is: "+version);
				if(error == null) {
					try {
						version = StringStreamer.readString(in);
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.log.debug("cu proxy version is: "+version);
			}
			break;
			case 253 : {
				ControlUnitInfo[] cunits = null;
				if (error == null) {
					try {
						// A false presence flag leaves cunits null rather than making an empty
						// array.
						if (in.readBoolean()) {
							int count = in.readInt();
							if (count < 0) {
								throw new IOException("Invalid control units count: " + count);
							}
							msgProcessor.log.debug("READING cunits.length -> " + count);
							Vector units = new Vector();
							for (int unitsRead = 0; unitsRead < count; unitsRead++) {
								ControlUnitInfo info = new ControlUnitInfo();
								// A false result from info.read ends the loop early, and the array
								// is sized by what was actually read: with a count of 5 and false
								// on the third unit, two units are delivered.
								boolean eof = !info.read(in);
								if (eof) {
									break;
								}
								units.addElement(info);
							}
							cunits = new ControlUnitInfo[units.size()];
							units.copyInto(cunits);
						}
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.getCuApplication().processReceiveControlUnits(requestId, cunits, error);
			}
			break;
			case 252: {
				Object result = null;
				if(error == null) {
					try {
						result = ObjectStreamer.readValue(in);
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.getCuApplication().processInvokeActionResult(requestId, result, error);
			}
			break;
			case 251: {
				String cuId = null;
				if(error == null) {
					try {
						cuId = StringStreamer.readString(in);
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.getCuApplication().processCreateControlUnitReply(requestId, cuId, error);
			}
			break;
			case 250: {
				msgProcessor.getCuApplication().processDestroyControlUnitReply(requestId, error);
			}
			break;
			case 254 : {
				String[][] types_versions = null;
				if(error == null) {
					try {
						if(in.readBoolean()) {
							// The count is an unsigned short (0 to 65535), and each entry is
							// itself a string array.
							types_versions = new String[in.readUnsignedShort()][];
							for(int i=0; i<types_versions.length; i++) {
								types_versions[i] = StringStreamer.readStringArray(in);
							}
						}
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.getCuApplication().processControlUnitTypes(requestId, types_versions, error);
			}
			break;
			case 249: {
				String cuType = null;
				byte[] xml = null;
				MetaTypeProviderInfo mtp = null;
				if(error == null) {
					try {
						cuType = StringStreamer.readString(in);
						if(in.readBoolean()) {
							// The XML block is present only when its flag is true and is read as
							// an int length followed by that many bytes.
							xml = readBytes(in, in.readInt());
						}
						if(in.readBoolean()) {
							mtp = new MetaTypeProviderInfo();
							mtp.readObject(in);
						}						
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				// Meta type replies go to the proxy itself rather than to its application object.
				msgProcessor.processControlUnitMetaType( requestId, cuType, mtp, xml, error);
			}
			break;
			case 248: {
				InputStream icon = null;
				if(error == null) {
					try {
						icon = readIcon(in);
					}
					catch(Exception e) {
						msgProcessor.log.error(e);
						error = e;
					}
				}
				msgProcessor.getCuApplication().processGetIcon(requestId, icon, error);
			}
			break;
			case 246: {
				// The event type byte and the unit info are read whether or not an error block was
				// present.
				int eventType = in.read();
				ControlUnitInfo cu = new ControlUnitInfo();
				cu.read(in);
				// The exact values 4, 8 and 16 each produce one unit event; any other value is
				// tested bit by bit in the default branch.
				switch (eventType) {
					case 4:
						CUEvent cuEvent = new CUEvent(
								requestId,
								2,
								cu, null);
						msgProcessor.getCuApplication().processControlUnitEvent(cuEvent);
						break;
					case 8:
						// Only type 8 carries an extra string, read after the unit info.
						String version = StringStreamer.readString(in);
						cuEvent = new CUEvent(
								requestId,
								3,
								cu, version);
						msgProcessor.getCuApplication().processControlUnitEvent(cuEvent);
						break;
					case 16:
						cuEvent = new CUEvent(
								requestId,
								4,
								cu, null);
						msgProcessor.getCuApplication().processControlUnitEvent(cuEvent);
						break;
					default: {
						// the event type is a bit mask of the remaining change kinds
						if ((eventType & 0x40) != 0) {
							// Only the first parent is used, so the unit info must carry at least
							// one parent entry.
							ControlUnitInfo parentInfo = cu.getParentsInfo()[0];
							HEvent hEvent = new HEvent(requestId, 1, cu.getType(), cu.getId(), parentInfo.getType(), parentInfo.getId());
							msgProcessor.getCuApplication().processHierarchyChanged(hEvent);
						}
						// Bit 2 takes precedence over bit 1: when both are set, a single unit
						// event is sent and no state variable events are sent.
						if ((eventType & 2) != 0) {
							cuEvent = new CUEvent(
									requestId,
									1,
									cu, null);
							msgProcessor.getCuApplication().processControlUnitEvent(cuEvent);
						} else if ((eventType & 1) != 0) {
							Dictionary stateVars = cu.getStateVaraibles();
							Enumeration e = stateVars.keys();
							while (e.hasMoreElements()) {
								String key = (String)e.nextElement();
								Object value = stateVars.get(key);
								// The "<<NULL>>" marker string is turned back into a null value
								// for listeners.
								value = "<<NULL>>".equals(value) ? null : value;														
								SVEvent svEvent = new SVEvent(requestId, cu.getType(), cu.getId(), key, value);
								msgProcessor.getCuApplication().processStateVariableChanged(svEvent);
							}
							// This break leaves the inner switch, so the 0x20 test is skipped
							// after state variable events. For example, 0x41 gives a hierarchy
							// event with code 1 and then the state events, while 0x62 gives
							// hierarchy code 1, unit event code 1 and then hierarchy code 2.
							break;
						}
						if ((eventType & 0x20) != 0) {
							ControlUnitInfo parentInfo = cu.getParentsInfo()[0];
							HEvent hEvent = new HEvent(requestId, 2, cu.getType(), cu.getId(), parentInfo.getType(), parentInfo.getId());
							msgProcessor.getCuApplication().processHierarchyChanged(hEvent);
						}
					}
				}
			}
			break;
			case 247 : {
				msgProcessor.getCuApplication().processEventSubscriptionReply(requestId, error);
			}
			break;
			default: 
				// An unknown type byte, including -1 at end of stream, is reported as an exception
				// to the caller.
				throw new Exception("Unkown cu protocol message. msg type: " + msgType);
		}//END SWITCH
	}

	
	
	/**
	 * A handshake is only the header, with type 1.
	 */
	public static Message createHandshakeMessgae(String requsetId) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requsetId, 1);
		return result;
	}
	
	public static Message createCreateControlUnitMessage(String requestId, String cuType, String constructorId, Object constructorArgs) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 6);
		StringStreamer.writeString(out, cuType);
		StringStreamer.writeString(out, constructorId);
		ObjectStreamer.writeValue(out, constructorArgs);		
		return result;
	}
	public static Message createInvokeActionMessage(String requestId, String cuType, String cuId, String actionId, Object actionArgs) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 5);
		StringStreamer.writeString(out, cuType);
		StringStreamer.writeString(out, cuId);
		StringStreamer.writeString(out, actionId);		
		ObjectStreamer.writeValue(out, actionArgs);		
		return result;
	}
	public static Message createDestroyControlUnitMessage(String requestId, String cuType, String cuId) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 7);
		StringStreamer.writeString(out, cuType);
		StringStreamer.writeString(out, cuId);		
		return result;
	}
	public static Message createGetSubControlUnitsMessage(String requestId, String cuType, String parentType, String parentId, int cuMode, String[] svNamesList, boolean parentInfo) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 4);
		// The request mode byte is written last by writeGetCommon and tells the peer which
		// trailing fields follow, here the parent type and parent id.
		int reqMode = 66;
		writeGetCommon(out, reqMode, cuType, cuMode, parentInfo, svNamesList);
		StringStreamer.writeString(out, parentType);		
		StringStreamer.writeString(out, parentId);
		return result;
	}
	
	public static Message createFindControlUnitsMessage(String requestId, String cuType, String finderId, Object finderArgs, int cuMode, String[] svNamesList, boolean parentInfo) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 4);
		int reqMode = 68;
		writeGetCommon(out, reqMode, cuType, cuMode, parentInfo, svNamesList);
		StringStreamer.writeString(out, finderId);
		ObjectStreamer.writeValue(out, finderArgs);		
		return result;
	}
	
	public static Message createGetControlUnitsMessage(String requestId, String cuType, String[] cuIds, int cuMode, String[] svNamesList, boolean parentInfo) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 4);
		// Mode 65 is used when no ids are given, and then no id array follows; otherwise mode 67
		// is followed by the id array.
		int reqMode = cuIds == null ? 65 : 67;
		writeGetCommon(out, reqMode, cuType, cuMode, parentInfo, svNamesList);
		if(cuIds != null) {
			StringStreamer.writeStringArray(out, cuIds);
		}
		return result;
	}
	
	/**
	 * Unlike readMessage, this method throws an error read from the reply instead of passing it
	 * on, and it ignores the request id and type byte.
	 */
	public static InputStream readIconMessage(DataInputStream in) throws IOException {
		if (debugOn()) {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte buff[] = new byte[2048];
			int c = 0;
			try {
				while ((c = in.read(buff)) != -1) {
					bOut.write(buff,0,c);
				}
				byte bytes[] = bOut.toByteArray();
				dump(bytes, bytes.length);
				in = new DataInputStream(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// skip request id and message type
		StringStreamer.readString(in);
		in.read();
		CUPException error =null;
		error = readError(in);
		if(error != null) {
			throw error;
		}
		return readIcon(in);		
	}
	
	/**
	 * Icon data is a presence flag, an int length and the bytes; an absent icon gives null.
	 */
	private static InputStream readIcon(DataInputStream in) throws IOException {
		InputStream result = null;
		if(in.readBoolean()) {
			byte[] iconBytes = readBytes(in, in.readInt());
			result = new ByteArrayInputStream(iconBytes);
		}
		return result;
	}

	/**
	 * The buffer is at most 8192 bytes. For a length of 20000, reads that fill the buffer take
	 * 8192, 8192 and then 3616 bytes. End of stream before the length is reached throws
	 * EOFException, and a length of 0 returns an empty array.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		byte[] buff = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(buff.length);
		int remaining = length;
		while (remaining > 0) {
			int c = in.read(buff, 0, Math.min(remaining, buff.length));
			if (c == -1) {
				throw new EOFException();
			}
			bOut.write(buff, 0, c);
			remaining -= c;
		}
		return bOut.toByteArray();
	}
	
	private static void writeGetCommon(DataOutputStream out, int reqMode,
			String cuType, int cuMode, boolean parentInfo,
			String[] svNamesList) throws IOException {
		StringStreamer.writeString(out, cuType);
		// write() keeps only the low 8 bits, so a cuMode of 257 goes out as 1.
		out.write(cuMode);
		out.writeBoolean(parentInfo);
		StringStreamer.writeStringArray(out, svNamesList);
		
		out.write(reqMode);
	}

	public static Message createGetControlUnitTypesMessage(String requestId) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 3);
		return result;
	}

	public static Message createGetMetaTypeMessage(String requestId, String cuType) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 8);
		StringStreamer.writeString(out, cuType);
		return result;
	}

	public static Message createGetIconMessage(String requestId, String cuType, String ocdId, int size) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 9);
		// false: icon requested by object class definition id and size
		out.writeBoolean(false);
		StringStreamer.writeString(out, cuType);
		StringStreamer.writeString(out, ocdId);
		out.writeInt(size);
		return result;
	}

	public static Message createGetIconMessage(String requestId, String cuType, String url) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 9);
		// true: icon requested by url
		out.writeBoolean(true);
		StringStreamer.writeString(out, cuType);
		StringStreamer.writeString(out, url);
		return result;
	}

	/**
	 * Each optional part is preceded by a presence flag, in a fixed order (unit, state variable,
	 * hierarchy, state interfaces) that the reader must follow.
	 */
	public static Message createSubscribeMessage(String requestId, String subscriptionId, CUEventSubscription cuSubscription, SVEventSubscription svSubscription, HEventSubscription hSubscription, Dictionary stateInterfaces) throws IOException {
		Message result = new Message();
		DataOutputStream out = result.getOutput();
		writeHeader(out, requestId, 2);
		StringStreamer.writeString(out, subscriptionId);
		out.writeBoolean(cuSubscription != null);
		if(cuSubscription != null) {
			cuSubscription.write(out);
		}
		out.writeBoolean(svSubscription != null);
		if(svSubscription != null) {
			svSubscription.write(out);
		}
		out.writeBoolean(hSubscription != null);
		if(hSubscription != null) {
			hSubscription.write(out);
		}
		out.writeBoolean(stateInterfaces != null);
		if(stateInterfaces != null) {
			DictionaryStreamer.writeDictionary(out, stateInterfaces);
		}
		return result;
	}

	private static void writeHeader( DataOutputStream out, String requestId, int msgType) throws IOException {
		StringStreamer.writeString(out, requestId);
		// Only the low byte of msgType is written, which readMessage reads back as 0 to 255.
		out.write(msgType);
	}
	
	/**
	 * Layout: a presence flag, the message string, an unsigned short length and exactly that many
	 * stack trace bytes; readFully throws EOFException if fewer arrive.
	 */
	private static CUPException readError(DataInputStream in) throws IOException {
		if(in.readBoolean()) {
			String message = StringStreamer.readString(in);
			byte[] stackTrace = new byte[in.readUnsignedShort()];
			in.readFully(stackTrace);
			return new CUPException(message, stackTrace);
		}
		return null;
	}
	
	/**
	 * Prints 16 bytes per row: a four-digit hex row index (only its last four digits beyond 0xffff
	 * rows), the hex values, then the printable characters. The remainder is printed as one padded
	 * final row.
	 */
	public static final synchronized void dump(byte buf[], int len) {
		System.out.println();
		int p = 0;
		int rows = len / 16;
		for (int i = 0; i < rows; i++) {
			String lineNumber = Long.toHexString(i);
			if(lineNumber.length() > 4) {
				lineNumber = lineNumber.substring(lineNumber.length() - 4);
			}
			else {
				while(lineNumber.length() <4) {
					lineNumber = '0' + lineNumber;
				}
			}
			System.out.print(lineNumber + "  ");
			int ptemp = p;
			for (int j = 0; j < 16; j++) {
				// Negative bytes sign-extend to eight hex digits, so -1 gives "ffffffff", which is
				// cut to "ff".
				String HexVal = Integer.toHexString(buf[ptemp]);
				if (HexVal.length() == 1) {
					HexVal = "0" + HexVal;
				}	
				else if (HexVal.length() == 8) {
					HexVal = HexVal.substring(6);
				}
				System.out.print(HexVal + " ");
				ptemp++;
			}
			System.out.print("    ");
			for (int j = 0; j < 16; j++) {
				// Only bytes 32 to 126 print as characters; all others show as a dot.
				if ((buf[p] > 31) && (buf[p] < 127)) {
					System.out.print((char)buf[p] + "");
				} else {
					System.out.print(".");
				}
				p++;
			}
			System.out.println();
		}
		if (p < len) {
			String lineNumber = Long.toHexString(rows);
			if(lineNumber.length() > 4) {
				lineNumber = lineNumber.substring(lineNumber.length() - 4);
			}
			else {
				while(lineNumber.length() <4) {
					lineNumber = '0' + lineNumber;
				}
			}
			System.out.print(lineNumber + "  ");
		}
		int n = 0;
		for (int i = p; i < len; i++) {
			String HexVal = Integer.toHexString(buf[i]);
			if (HexVal.length() == 1) {
				HexVal = "0" + HexVal;
			}
			else if (HexVal.length() == 8) {
				HexVal = HexVal.substring(6);
			}
			System.out.print(HexVal + " ");
			n++;
		}
		// Pads the short last row so its character column lines up: 5 leftover bytes get 11 blank
		// three-space cells.
		for (int i = n; i < 16; i++) {
			System.out.print("   ");
		}
		System.out.print("    ");
		for (int i = p; i < len; i++) {
			if ((buf[i] > 31) && (buf[i] < 127)) {
				System.out.print((char)buf[i] + "");
			} else {
				System.out.print(".");
			}
		}
		System.out.println();
	}



	public static boolean debugOn() {
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case.
		return Boolean.getBoolean("cup.debug.bytes");
	}
	
}
