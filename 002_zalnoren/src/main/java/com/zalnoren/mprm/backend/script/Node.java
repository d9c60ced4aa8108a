package com.zalnoren.mprm.backend.script;

/**
 * A node of the parse tree of a script; the admin side holds only the text it was parsed from.
 */
public class Node {

    private String text;

    public Node(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
