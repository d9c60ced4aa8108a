package com.zalnoren.mprm.util.commands;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Helpers of the command beans: script text and the streaming of a nested command.
 */
public class CommandUtils {

    /**
     * Quotes a string for a script, escaping backslashes and quotes: <code>a"b\c</code> becomes
     * <code>"a\"b\\c"</code>. Null gives the empty string <code>""</code>.
     */
    public static String makeScriptString(String s) {
        if (s == null) {
            return "\"\"";
        }
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Reads a command written by writeCommand: its class name, then its data.
     * @return the command, or null if null was written
     */
    public static Command readCommand(DataInputStream in) throws Exception {
        String className = StringStreamer.readString(in);
        if (className == null) {
            return null;
        }
        Command command = (Command) Class.forName(className).newInstance();
        command.readObject(in);
        return command;
    }

    public static void writeCommand(DataOutputStream out, Command command) throws Exception {
        StringStreamer.writeString(out, command == null ? null : command.getClass().getName());
        if (command != null) {
            command.writeObject(out);
        }
    }
}
