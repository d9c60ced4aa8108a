package com.zalnoren.mprm.commands.composite;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A command given as the text of a script, e.g. <code>INSTALL -smart ("x.jar"); ON (filter);</code>.
 */
public class ScriptCommand implements Command {

    /**
     * Constant denoting script command - <code>mprm.script</code>.
     */
    public static final String SCRIPT_TYPE = "mprm.script";

    private String script;

    public ScriptCommand() {
    }

    public ScriptCommand(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    public String getType() {
        return SCRIPT_TYPE;
    }

    public void readObject(InputStream in) throws Exception {
        script = StringStreamer.readString(in);
    }

    public void writeObject(OutputStream out) throws Exception {
        StringStreamer.writeString(out, script);
    }

    public String toString() {
        return script;
    }
}
