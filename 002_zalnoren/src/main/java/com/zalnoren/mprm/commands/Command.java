package com.zalnoren.mprm.commands;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A command that operations send to devices. A command class has a public no-argument constructor,
 * so that it can be read back from its class name and the data writeObject wrote.
 */
public interface Command {

    /**
     * @return the command type, e.g. <code>mprm.basic</code>
     */
    public String getType();

    public void readObject(InputStream in) throws Exception;

    public void writeObject(OutputStream out) throws Exception;
}
