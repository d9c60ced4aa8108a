package javax.provisioning;

import java.net.URL;

/**
 * Stand-in for the JSR 124 (Client Provisioning) API type, which no registry serves:
 * the descriptor file of a bundle, a deliverable of its own.
 */
public class DescriptorFile extends Deliverable {

    public DescriptorFile(URL url, String mimeType) {
        super(url, mimeType);
    }
}
