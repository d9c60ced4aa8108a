package com.zalnoren.mprm.net.impl.event;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.impl.rpc.FilteredObjectInputStream;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;

/**
 * <p>Marshalling related operations.</p>
 *
 */

public class EventMarshaller {
  static final int NULL = 0x00;
  static final int NOT_NULL = 0x01;
  static final int NULL_OBJECT = 0x00;
  static final int IMPLICIT_TYPE = 0x01;
  static final int EXPLICIT_TYPE = 0x02;


  //PROTOCOL METHODS
  /**
   * <p>Sends the filter trough the network.</p>
   *  
   * @param connection the connection to which the filter(s) are applied.
   * @param eventType the type of the events, this filter listens for.
   * @param filterType the type of the provided filter (filtration in/out).
   * @param filters here comes the filter string.
   * 
   * @throws IOException if the filter cannot be send
   * due to network connection failure.
   */
  protected void sendRACListenerTypeRegistration(final P2PConnection connection, final String eventType, final int filterType,
                                        final String[] filters) throws IOException {
    try {
      final NetService eventService = connection.getNetService("event");
      final MultiplexedConnection multiplexedConnection = eventService.openConnection();
      try {
        final DataOutputStream dataOutputStream = multiplexedConnection.openDataOutputStream();
        dataOutputStream.write(2);
        dataOutputStream.writeUTF(eventType);
        dataOutputStream.writeInt(filterType);
        StringStreamer.writeStringArray(dataOutputStream, filters);
        dataOutputStream.close();
      } catch (final IOException e) {
        multiplexedConnection.close();
        throw e;
      }
    } catch (final IOException e) {
      //If it's not closed, let the higher layers know
      if (!connection.isClosed()) {
        throw e;
      }
    }
    //No action if the connection is already closed
  }

  /**
   * <p>Unregisters listenerType.</p>
   *  
   * @param connection here comes the connection.
   * @param eventType here comes the event type.
   */
  protected void sendRACListenerTypeUnregistration(final P2PConnection connection, final String eventType) {
    try {
      final NetService eventService = connection.getNetService("event");
      final MultiplexedConnection multiplexedConnection = eventService.openConnection();
      try {
        final DataOutputStream dataOutputStream = multiplexedConnection.openDataOutputStream();
        dataOutputStream.write(3);
        dataOutputStream.writeUTF(eventType);
        dataOutputStream.close();
      } catch (final IOException e) {
        Log.error("SYSTEM.NET.EVENT", e);
        multiplexedConnection.close();
      }
    } catch (final IOException e) {
      //If it's not closed, log the failure
      if (!connection.isClosed()) {
         Log.error("SYSTEM.NET.EVENT", e);
      }
    }
     //No action if the connection is already closed
  }

  /**
   * <p>Marshals the given event.</p>
   *  
   * @param dataOutputStream the stream in which the marshalled
   * data will be written.
   * @param event the event that will be marshalled.
   * @param targetUsers the users the event is for, or null for all users.
   * 
   * @throws Exception it the marshalling cannot be done.
   */
  public void marshallEvent(final DataOutputStream dataOutputStream, final EventImpl event, final String[] targetUsers) throws Exception {
    dataOutputStream.write(1);
    // EVENT WRITING
    dataOutputStream.writeUTF(event.getEventType());
    DictionaryStreamer.writeDictionary(dataOutputStream, event.getEventProperties());
    writeAsciiString(dataOutputStream, event.getTargetUserRole());
    if (event.isExternalized()) {
      dataOutputStream.write((byte[])event.getEventData());
    } else {
      writeObject(dataOutputStream, event.getEventData());
    }
    dataOutputStream.writeShort(targetUsers == null ? 0 : targetUsers.length);
    for (int i = 0; targetUsers != null && i < targetUsers.length; i++) {
      dataOutputStream.writeUTF(targetUsers[i]);
    }
  }

  //OBJECT/ARRAY READING/WRITING
  /**
   * <p>Writes an object to the underlying stream.</p>
   * 
   * @param dataOutputStream the stream to which the object will be
   * written.
   * @param object the object that will be marshalled.
   * 
   * @throws Exception it the object cannot was written properly.
   */
  public static void writeObject(final DataOutputStream dataOutputStream, final Object object) throws Exception {
    if (object == null) {
      dataOutputStream.write(NULL_OBJECT);
    } else {
      dataOutputStream.write(EXPLICIT_TYPE);
      writeAsciiString(dataOutputStream, object.getClass().getName());
      writeGenericObject(dataOutputStream, object);
    }
  }

  /**
   * <p>Handles the object's writing.</p>
   * 
   * @param dataOutputStream the stream to which the object will be
   * written.
   * @param object the object that will be written to the stream.
   * 
   * @throws Exception it the object cannot was written properly.
   */
  public static void writeGenericObject(final DataOutputStream dataOutputStream, final Object object) throws Exception {
    final Class type = object.getClass();
    if (type.isArray()) {
      writeArray(dataOutputStream, object, type);
    } else {
      writeNonPrimitive(dataOutputStream, object, type);
    }
  }

  /**
   * <p>Writes the object to the underlying stream.</p>
   * 
   * @param dataOutputStream the stream to which the object will be
   * written.
   * @param object the object that will be written to the stream.
   * @param type of the object that will be written.
   * 
   * @throws Exception it the object cannot was written properly.
   */
  public static void writeNonPrimitive(final DataOutputStream dataOutputStream, final Object object, final Class type) throws Exception {
    if (type == String.class) {
      dataOutputStream.writeUTF((String)object);
    } else if (type == Integer.class) {
      dataOutputStream.writeInt(((Integer)object).intValue());
    } else if (type == Boolean.class) {
      dataOutputStream.writeBoolean(((Boolean)object).booleanValue());
    } else if (type == Long.class) {
      dataOutputStream.writeLong(((Long)object).longValue());
    } else if (type == Byte.class) {
      dataOutputStream.writeByte(((Byte)object).byteValue());
    } else if (type == Short.class) {
      dataOutputStream.writeShort(((Short)object).shortValue());
    } else if (type == Character.class) {
      dataOutputStream.writeChar(((Character)object).charValue());
    } else if (type == Float.class) {
      dataOutputStream.writeFloat(((Float)object).floatValue());
    } else if (type == Double.class) {
      dataOutputStream.writeDouble(((Double)object).doubleValue());
    } else if (Externalizable.class.isAssignableFrom(type)) {
      ((Externalizable)object).writeObject(dataOutputStream);
    } else {
      final ObjectOutputStream oos = new ObjectOutputStream(dataOutputStream);
      oos.writeObject(object);
      oos.flush();
    }
  }

  /**
   * <p>Writes the primitive array to the underlying stream.</p>
   * 
   * @param dataOutputStream the stream to which the object will be
   * written.
   * @param object the object that will be written to the stream.
   * @param type the type of the array.
   * 
   * @throws IOException it the object cannot was written properly.
   */
  public static void writePrimitiveArray(final DataOutputStream dataOutputStream, final Object object, final Class type) throws IOException {
    final Class elementType = type.getComponentType();
    final int length = Array.getLength(object);
    dataOutputStream.writeInt(length);

    if (elementType == Byte.TYPE) {
      final byte[] bArray = (byte[])object;
      dataOutputStream.write(bArray);
    } else if (elementType == Integer.TYPE) {
      final int[] intArray = (int[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeInt(intArray[i]);
      }
    } else  if (elementType == Long.TYPE) {
      final long[] longArray = (long[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeLong(longArray[i]);
      }
    } else if (elementType == Boolean.TYPE) {
      final boolean[] booleanArray = (boolean[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeBoolean(booleanArray[i]);
      }
    } else if (elementType == Float.TYPE) {
      final float[] floatArray = (float[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeFloat(floatArray[i]);
      }
    } else if (elementType == Double.TYPE) {
      final double[] doubleArray = (double[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeDouble(doubleArray[i]);
      }
    } else if (elementType == Short.TYPE) {
      final short[] shortArray = (short[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeShort(shortArray[i]);
      }
    } else if (elementType == Character.TYPE) {
      final char[] charArray = (char[])object;
      for (int i = 0; i < length; i++) {
        dataOutputStream.writeChar(charArray[i]);
      }
    }
  }

  /**
   * <p>Writes an array of final-class elements to the underlying stream.</p>
   * 
   * @param dataOutputStream the stream to which the object will be
   * written.
   * @param object the object that will be written to the stream.
   * @param type the type of the array.
   * 
   * @throws Exception it the object cannot was written properly.
   */
  private static void writeFinalArray(final DataOutputStream dataOutputStream, final Object object, final Class type) throws Exception {
    final Class elementType = type.getComponentType();
    final int length = Array.getLength(object);
    dataOutputStream.writeInt(length);


    if (elementType == String.class) {
      final String[] stringArray = (String[])object;
      for (int i = 0; i < length; i++) {
        if (stringArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeUTF(stringArray[i]);
        }
      }
    } else if (elementType == Byte.class) {
      final Byte[] byteArray = (Byte[])object;
      for (int i = 0; i < length; i++) {
        if (byteArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeByte(byteArray[i].byteValue());
        }
      }
    } else if (elementType == Integer.class) {
      final Integer[] integerArray = (Integer[])object;
      for (int i = 0; i < length; i++) {
        if (integerArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeInt(integerArray[i].intValue());
        }
      }
    } else if (elementType == Long.class) {
      final Long[] longArray = (Long[])object;
      for (int i = 0; i < length; i++) {
        if (longArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeLong(longArray[i].longValue());
        }
      }
    } else if (elementType == Boolean.class) {
      final Boolean[] booleanArray = (Boolean[])object;
      for (int i = 0; i < length; i++) {
        if (booleanArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeBoolean(booleanArray[i].booleanValue());
        }
      }
    } else if (elementType == Float.class) {
      final Float[] floatArray = (Float[])object;
      for (int i = 0; i < length; i++) {
        if (floatArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeFloat(floatArray[i].floatValue());
        }
      }
    } else if (elementType == Double.class) {
      final Double[] doubleArray = (Double[])object;
      for (int i = 0; i < length; i++) {
        if (doubleArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeDouble(doubleArray[i].doubleValue());
        }
      }
    } else if (elementType == Short.class) {
      final Short[] shortArray = (Short[])object;
      for (int i = 0; i < length; i++) {
        if (shortArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeShort(shortArray[i].shortValue());
        }
      }
    } else if (elementType == Character.class) {
      final Character[] charArray = (Character[])object;
      for (int i = 0; i < length; i++) {
        if (charArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          dataOutputStream.writeChar(charArray[i].charValue());
        }
      }
    } else if (Externalizable.class.isAssignableFrom(elementType)) {
      final Externalizable[] extArray = (Externalizable[])object;
      for (int i = 0; i < length; i++) {
        if (extArray[i] == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          extArray[i].writeObject(dataOutputStream);
        }
      }
    } else {
      final ObjectOutputStream oos = new ObjectOutputStream(dataOutputStream);
      oos.writeObject(object);
      oos.flush();
    }

  }


  /**
   * <p>Writes an array of non-final strict specified objects or
   * an array of Object type.</p>
   * 
   * @param dataOutputStream the stream to which the array will be
   * written.
   * @param array the array that will be written.
   * 
   * @throws Exception it the array cannot was written properly.
   */
  private static void writeGenericArray(final DataOutputStream dataOutputStream, final Object array) throws Exception {
    final Class elementType = array.getClass().getComponentType();

    int length = Array.getLength(array);
    dataOutputStream.writeInt(length);
    for (int i = 0; i < length; i++) {
      final Object obj = Array.get(array, i);
      if (obj == null) {
        dataOutputStream.write(NULL);
      } else {
        if (elementType == obj.getClass()) {
          dataOutputStream.write(IMPLICIT_TYPE);
        } else {
          dataOutputStream.write(EXPLICIT_TYPE);
          writeAsciiString(dataOutputStream,(obj.getClass().getName()));
        }

        writeNonPrimitive(dataOutputStream, obj, obj.getClass());
      }
    }
  }

  /**
   * <p>Handles the array's writing.</p>
   * 
   * @param dataOutputStream the stream to which the array will be
   * written.
   * @param array the array to be written.
   * @param type the type of the array.
   * 
   * @throws Exception it the array cannot was written properly.
   */
  public static void writeArray(final DataOutputStream dataOutputStream, final Object array, final Class type) throws Exception {
    final Class elementType = type.getComponentType();
    if (elementType.isPrimitive()) {
      writePrimitiveArray(dataOutputStream, array, type);
    } else if (elementType.isArray()) {
      int length = Array.getLength(array);
      dataOutputStream.writeInt(length);
      for (int i = 0; i < length; i++) {
        Object el = Array.get(array, i);
        if (el == null) {
          dataOutputStream.write(NULL);
        } else {
          dataOutputStream.write(NOT_NULL);
          writeArray(dataOutputStream, el, elementType);
        }
      }
    } else if (isFinalClass(elementType)) {
      writeFinalArray(dataOutputStream, array, type);
    } else {
      if (type == array.getClass()) {
        dataOutputStream.write(IMPLICIT_TYPE);
      } else {
        dataOutputStream.write(EXPLICIT_TYPE);
        writeAsciiString(dataOutputStream,(array.getClass().getName()));
      }
      writeGenericArray(dataOutputStream, array);
    }
  }

  //UNWRAP OBJECT/ARRAY READING/WRITING

  /**
   * <p>Handles the objects' reading.</p>
   * 
   * @param dataInputStream the stream from which the object will be read.
   * @param classLoader the cl used while reading to load classes.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readObject(final DataInputStream dataInputStream, final ClassLoader classLoader) throws Exception {
    int objectType = dataInputStream.read();
    if (objectType == NULL_OBJECT) {
      return null;
    } else if (objectType == EXPLICIT_TYPE) {
      String className = readAsciiString(dataInputStream);
      Class clazz = loadClass(classLoader, className);
      return readGenericObject(dataInputStream, clazz, classLoader);
    } else {
      throw new IOException("Uknown object flag: " + objectType);
    }
  }


  /**
   * <p>Handles the objects' reading.</p>
   * 
   * @param dataInputStream the stream from which the object will be read.
   * @param type the class of the read object.
   * @param classLoader the cl used while reading to load classes.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readGenericObject(final DataInputStream dataInputStream, final Class type, final ClassLoader classLoader) throws Exception {
    if (type.isPrimitive()) {
      return readPrimitive(dataInputStream, type);
    } else if (type.isArray()) {
      return readArray(dataInputStream, type, classLoader);
    } else {
      return readNonPrimitive(dataInputStream, type);
    }
  }

  /**
   * <p>Reads the primitive object.</p>
   * 
   * @param dataInputStream the stream from which the object will be read.
   * @param type the class of the read object.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readPrimitive(final DataInputStream dataInputStream, final Class type) throws Exception {
    if (type == Integer.TYPE) {
      return new Integer(dataInputStream.readInt());
    }
    if (type == Boolean.TYPE) {
      return new Boolean(dataInputStream.readBoolean());
    }
    if (type == Long.TYPE) {
        return new Long(dataInputStream.readLong());
    }
    if (type == Byte.TYPE) {
      return new Byte(dataInputStream.readByte());
    }
    if (type == Short.TYPE) {
      return new Short(dataInputStream.readShort());
    }
    if (type == Character.TYPE) {
      return new Character(dataInputStream.readChar());
    }
    if (type == Float.TYPE) {
      return new Float(dataInputStream.readFloat());
    } else if  (type == Double.TYPE) {
      return new Double(dataInputStream.readDouble());
    }

    throw new IOException("Assert exception: Unknown primitive type: " + type);
  }

  /**
   * <p>Reads the object.</p>
   * 
   * @param dataInputStream the stream from which the object will be read.
   * @param type the class of the read object.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readNonPrimitive(final DataInputStream dataInputStream, final Class type) throws Exception {
    if (type == String.class) {
        return dataInputStream.readUTF();
    }
    if (type == Integer.class) {
      return new Integer(dataInputStream.readInt());
    }
    if (type == Boolean.class) {
      return new Boolean(dataInputStream.readBoolean());
    }
    if (type == Long.class) {
        return new Long(dataInputStream.readLong());
    }
    if (type == Byte.class) {
      return new Byte(dataInputStream.readByte());
    }
    if (type == Short.class) {
      return new Short(dataInputStream.readShort());
    }
    if (type == Character.class) {
      return new Character(dataInputStream.readChar());
    }
    if (type == Float.class) {
      return new Float(dataInputStream.readFloat());
    } else  if (type == Double.class) {
      return new Double(dataInputStream.readDouble());
    } else if (Externalizable.class.isAssignableFrom(type)) {
      final Externalizable result = (Externalizable)type.newInstance();
      result.readObject(dataInputStream);
      return result;
    } else {
      final ObjectInputStream ois = new FilteredObjectInputStream(dataInputStream);
      return ois.readObject();
    }
  }

  /**
   * <p>Reads an array of primitive types</p>
   * 
   * @param dataInputStream the stream from which the array will be read.
   * @param type the class of the read array.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readPrimitiveArray(final DataInputStream dataInputStream, final Class type) throws Exception {
    final Class elementType = type.getComponentType();

    int length = dataInputStream.readInt();

    if (elementType == Byte.TYPE) {
      final byte[] byteArray = new byte[length];
      dataInputStream.readFully(byteArray);
      return byteArray;
    }
    if (elementType == Integer.TYPE) {
      final int[] integerArray = new int[length];
      for (int i = 0; i < length; i++) {
        integerArray[i] = dataInputStream.readInt();
      }
      return integerArray;
    }
    if (elementType == Long.TYPE) {
      final long[] longArray = new long[length];
      for (int i = 0; i < length; i++) {
        longArray[i] = dataInputStream.readLong();
      }
      return longArray;
    }
    if (elementType == Boolean.TYPE) {
      final boolean[] booleanArray = new boolean[length];
      for (int i = 0; i < length; i++) {
        booleanArray[i] = dataInputStream.readBoolean();
      }
      return booleanArray;
    }
    if(elementType == Float.TYPE) {
      final float[] floatArray = new float[length];
      for(int i = 0; i < length; i++) {
          floatArray[i] = dataInputStream.readFloat();
      }
      return floatArray;
    }
    if (elementType == Double.TYPE) {
      final double[] doubleArray = new double[length];
      for (int i = 0; i < length; i++) {
        doubleArray[i] = dataInputStream.readDouble();
      }
      return doubleArray;
    }
    if (elementType == Short.TYPE) {
      final short[] shortArray = new short[length];
      for (int i = 0; i < length; i++) {
        shortArray[i] = dataInputStream.readShort();
      }
      return shortArray;
    }
    if (elementType == Character.TYPE) {
      final char[] charArray = new char[length];
      for (int i = 0; i < length; i++) {
        charArray[i] = dataInputStream.readChar();
      }
      return charArray;
    }

    throw new IOException("Assert exception: Unknown primitive array: " + type);
  }

  /**
   * <p>Reads an array of objects</p>
   *
   * @param dataInputStream the stream from which the array will be read.
   * @param type the class of the read array.
   *
   * @throws Exception it the object cannot was read properly.
   */

  private static Object readFinalArray(final DataInputStream dataInputStream, final Class type) throws Exception {
    final Class elementType = type.getComponentType();

    int length = dataInputStream.readInt();
    if (elementType == String.class) {
      final String[] stringArray = new String[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            stringArray[i] = null;
          } else {
            stringArray[i] = dataInputStream.readUTF();
          }
      }
      return stringArray;
  }

    if (elementType == Byte.class) {
      final Byte[] byteArray = new Byte[length];
      for (int i = 0; i < length; i++) {
        if (dataInputStream.read() == NULL) {
          byteArray[i] = null;
        } else {
          byteArray[i] = new Byte(dataInputStream.readByte());
        }
      }
      return byteArray;
    }
    if (elementType == Integer.class) {
      final Integer[] integerArray = new Integer[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            integerArray[i] = null;
          } else {
            integerArray[i] = new Integer(dataInputStream.readInt());
          }
      }
      return integerArray;
    }
    if (elementType == Long.class) {
      final Long[] longArray = new Long[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            longArray[i] = null;
          } else {
            longArray[i] = new Long(dataInputStream.readLong());
          }
      }
      return longArray;
    }
    if (elementType == Boolean.class) {
      final Boolean[] booleanArray = new Boolean[ length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            booleanArray[i] = null;
          } else {
            booleanArray[i] = new Boolean(dataInputStream.readBoolean());
          }
      }
      return booleanArray;
    }
    if (elementType == Float.class) {
      final Float[] floatArray = new Float[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            floatArray[i] = null;
          } else {
            floatArray[i] = new Float(dataInputStream.readFloat());
          }
      }
      return floatArray;
    }
    if (elementType == Double.class) {
      final Double[] doubleArray = new Double[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            doubleArray[i] = null;
          } else {
            doubleArray[i] = new Double(dataInputStream.readDouble());
          }
      }
      return doubleArray;
    }
    if (elementType == Short.class) {
      final Short[] shortArray = new Short[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            shortArray[i] = null;
          } else {
            shortArray[i] = new Short(dataInputStream.readShort());
          }
      }
      return shortArray;
    }
    if (elementType == Character.class) {
      final Character[] charArray = new Character[length];
      for (int i = 0; i < length; i++) {
          if (dataInputStream.read() == NULL) {
            charArray[i] = null;
          } else {
            charArray[i] = new Character(dataInputStream.readChar());
         }
      }
      return charArray;
    }
    if(Externalizable.class.isAssignableFrom(elementType)) {
      final Externalizable[] extArray = new Externalizable[length];
      for (int i = 0; i < length; i++) {
        if (dataInputStream.read() == NULL) {
          extArray[i] = null;
        } else {
          final Externalizable extern = (Externalizable)elementType.newInstance();
          extern.readObject(dataInputStream);
          extArray[i] = extern;
        }
      }
      return extArray;
    }
    final ObjectInputStream ois = new FilteredObjectInputStream(dataInputStream);
    return ois.readObject();
  }

  /**
   * <p>Reads an array of non-final strict specified objects.</p>
   * 
   * @param dataInputStream the stream from which the array will be read.
   * @param type the class of the read array.
   * @param classLoader the cl used while reading to load classes.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  private static Object readGenericArray(final DataInputStream dataInputStream, final Class type, final ClassLoader classLoader) throws Exception {
    final Class elementType = type.getComponentType();

    int length = dataInputStream.readInt();
    final Object array = Array.newInstance(elementType, length);

    for (int i = 0; i < length; i++) {
      int elType = dataInputStream.read();
      if (elType == NULL) {
       Array.set(array, i, null);
      } else if (elType == IMPLICIT_TYPE) {
        Array.set(array, i, readNonPrimitive(dataInputStream, elementType));
      } else {
        final String className = readAsciiString(dataInputStream);
        Class clazz = loadClass(classLoader, className);
        if (!elementType.isAssignableFrom(clazz)) {
          throw new IOException("Unexpected type: " + className);
        }
        Array.set(array, i, readNonPrimitive(dataInputStream, clazz));
      }
    }

    return array;
  }

  /**
   * <p>Handles the array's reading.</p>
   * 
   * @param dataInputStream the stream from which the array will be read.
   * @param type the class of the read array.
   * @param classLoader the cl used while reading to load classes.
   * 
   * @throws Exception it the object cannot was read properly.
   */
  public static Object readArray(final DataInputStream dataInputStream, final Class type, final ClassLoader classLoader) throws Exception {
    final Class elementType = type.getComponentType();
    if (elementType.isPrimitive()) {
      return readPrimitiveArray(dataInputStream, type);
    } else if (elementType.isArray()) {
      int length = dataInputStream.readInt();
      final Object array = Array.newInstance(elementType, length);
      for (int i = 0; i < length; i++) {
        int elType = dataInputStream.read();
        if (elType == NULL) {
         Array.set(array, i, null);
        } else {
          Array.set(array, i, readArray(dataInputStream, elementType,classLoader));
        }
      }
      return array;
    } else if (isFinalClass(elementType)) {
      return readFinalArray(dataInputStream, type);
    } else {
      if (dataInputStream.read() == IMPLICIT_TYPE) {
        return readGenericArray(dataInputStream, type, classLoader);
      } else {
        final String className = readAsciiString(dataInputStream);
        Class clazz = loadClass(classLoader, className);
        if (!type.isAssignableFrom(clazz)) {
          throw new IOException("Unexpected type: " + className);
        }
        return readGenericArray(dataInputStream, clazz, classLoader);
      }
    }
  }

  //COMMON UTIL METHODS
  /**
   * <p>Performs the string writing. The string is preceded by a short
   * value representing its length unlike the implementation of
   * DictionaryStreamer.writeString() in which DataOutput.writeUTF is used.</p>
   * 
   * @param dataOutputStream the stream to which the string will be
   * written.
   * @param string the string that should be written.
   * 
   * @throws IOException it the object cannot was written properly.
   */
  public static void writeAsciiString(final DataOutputStream dataOutputStream, final String string) throws IOException {
    if (string == null) {
      dataOutputStream.writeShort(-1);
    } else {
      final int length = string.length();
      dataOutputStream.writeShort(length);
      dataOutputStream.writeBytes(string);
    }
  }

  /**
   * <p>Performs the string reading. The string is preceded by a short
   * value representing its length; a length of -1 stands for null. Only
   * ascii symbols are supported.</p>
   * 
   * @param dataInputStream the stream from which the string will be read.
   * 
   * @throws IOException it the string cannot be read properly.
   */
  public static String readAsciiString(final DataInputStream dataInputStream) throws IOException {
    final int len = dataInputStream.readShort();
    if(len == -1) {
      return null;
    }

    final byte[] buff = new byte[len];
    dataInputStream.readFully(buff);

    return new String(buff);

  }

  /**
   * <p>Checks if the given class is final or not.</p>
   * 
   * @param clazz the class to check.
   * @return true if the given class is final, false otherwise.
   */
  public static boolean isFinalClass(final Class clazz) {
    return Modifier.isFinal(clazz.getModifiers());
  }

  /**
   * <p>Loads the given class.</p>
   * 
   * @param classLoader the cl used while reading to load classes.
   * @param className the name of the class to load.
   * @return the loaded class.
   * 
   * @throws Exception if the class cannot be loaded.
   */
  public static Class loadClass(final ClassLoader classLoader, final String className) throws Exception {
    if (classLoader != null) {
      return Class.forName(className, false, classLoader);
    } else {
      return Class.forName(className, false, EventMarshaller.class.getClassLoader());
    }
  }

}
