package com.zalnoren.mprm.gateway.impl.application.plugin.osgibundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * OSGi Manifest
 */
class OSGiManifest extends Hashtable {
    private static final long serialVersionUID = 1L;
    public static final String MAN = "META-INF/MANIFEST.MF";
    private String name;

    /**
     * Reads until the stream ends or the first blank line, then closes the stream. A null stream
     * leaves the map empty. name is cleared so it does not outlive parsing.
     */
    public OSGiManifest(InputStream inStream) throws IOException {
        super(30);
        if (inStream != null) {
            try {
                parseMeta(inStream);
            } finally {
                inStream.close();
            }
            name = null;
        }
    }


    /**
     * Lines end at CR, LF or CRLF. Bytes are decoded with the platform default charset. A line cut
     * by the 500-byte read is carried over as bytes. pendingCr keeps a CR at the end of one read
     * and an LF at the start of the next from counting as two line ends.
     */
    private void parseMeta(InputStream inStream) throws IOException {
        StringBuffer gbuff = new StringBuffer(31);
        //Split value for key from previous stage, it will be added to the beginning of the given line

        StringBuffer strBuff = new StringBuffer(31);
        byte[] buff = new byte[500]; // Preliminary buffer

        int len = 0;
        int i = 0;
        int begin = 0;
        boolean pendingCr = false;
        ByteArrayOutputStream carry = new ByteArrayOutputStream();

        while ((len = inStream.read(buff, 0, buff.length)) != -1) {
            pendingCr = pendingCr && buff[0] == '\n';
            while (true) {
                if (i == len) { //end of the buffer
                    if (i != begin)
                        carry.write(buff, begin, i - begin);
                    begin = 0;
                    i = 0;
                    break;
                }
                if (buff[i] == '\n') {
                    if (pendingCr) { //LF following a CR at the end of the previous read

                        pendingCr = false;
                        i += 1;
                        begin = i;
                    } else if (!check(gbuff, strBuff, decode(carry, buff, begin, i))) {
                        if (name != null)
                            super.put(name, gbuff.toString());
                        return;
                    } else {
                        i += 1;
                        begin = i;
                    }
                } else if (buff[i] == '\r') {
                    if (!check(gbuff, strBuff, decode(carry, buff, begin, i))) {
                        if (name != null)
                            super.put(name, gbuff.toString());
                        return;
                    } else {
                        if (++i == len) {
                            pendingCr = true;
                            begin = 0;
                            i = 0;
                            break;
                        }
                        begin = buff[i] == '\n' ? ++i : i;
                    }
                } else
                    i++;
            }
        }
        check(gbuff, strBuff, decode(carry, buff, begin, i));

        if (name != null)
            super.put(name, gbuff.toString());
    }

    private static String decode(ByteArrayOutputStream carry, byte[] buff, int begin, int end) {
        if (carry.size() == 0)
            return new String(buff, begin, end - begin);
        carry.write(buff, begin, end - begin);
        String s = carry.toString();
        carry.reset();
        return s;
    }

    /**
     * Returns false for an empty or whitespace-only line, which ends parsing. A line starting with
     * a character above ' ' is a header whose colon must be followed by a space. Any other line
     * continues the previous value with its first character dropped: "A: xy" followed by " z"
     * gives "xyz".
     */
    private boolean check(StringBuffer gbuff, StringBuffer strBuff, String line) throws IOException {

        char[] lineChars = null;

        if (strBuff.length() == 0) {
            lineChars = line.toCharArray();
        } else {
            lineChars = new char[strBuff.length() + line.length()];
            strBuff.getChars(0, strBuff.length(), lineChars, 0);
            line.getChars(0, line.length(), lineChars, strBuff.length());

            strBuff.setLength(0); // cleanup
        }

        if (lineChars.length == 0)
            return false;

        int i = 0;
        boolean empty = true;       // line is empty
        boolean isName = (lineChars[0] > ' '); // true if current interval is name of the manifest header, false otherwise

        while (i < lineChars.length) {
            if (lineChars[i] > ' ') {
                empty = false;
                if (!isName)
                    break;
                if (lineChars[i] == ':') {
                    if (i != lineChars.length - 1 && (lineChars[i + 1] == ' '))
                        break;
                    else
                        throw new IOException("Wrong Manifest Format");
                }
            }
            i++;
        }

        if (empty) {
            return false;
        } else {
            if (isName) {
                // A header line with no colon at all.
                if (i == lineChars.length)
                    throw new IOException("Wrong Manifest Format");

                // A new header flushes the previous name and value, so only the last header is
                // pending at the end.
                if (this.name != null) {
                    super.put(name, gbuff.toString());
                    gbuff.setLength(0);
                }
                this.name = new String(lineChars, 0, i);
                // "X: " leaves nothing after the skip and gives an empty value.
                i += 2; //skip ": "
                int length = lineChars.length - i;
                if (length > 0) {
                    gbuff.append(lineChars, i, lineChars.length - i);
                }
            } else {
                gbuff.append(lineChars, 1, lineChars.length - 1);
            }
        }
        return true;
    }

}
