package com.zalnoren.mprm.commands.composite;

import com.zalnoren.mprm.backend.script.Node;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A script filter over control units, kept as the root of its parse tree. It travels as the text
 * of the filter.
 */
public class ControlUnitFilter {

    private Node root;

    public ControlUnitFilter() {
    }

    public ControlUnitFilter(Node root) {
        this.root = root;
    }

    public Node getParseNode() {
        return root;
    }

    public void readObject(InputStream in) throws Exception {
        String text = StringStreamer.readString(in);
        root = text == null ? null : new Node(text);
    }

    public void writeObject(OutputStream out) throws Exception {
        StringStreamer.writeString(out, root == null ? null : root.toString());
    }

    /**
     * @return the text of the filter, empty for none
     */
    public String toString() {
        return root == null ? "" : root.toString();
    }
}
