package stubs.gatewayhost;

import com.zalnoren.mbs.services.http.HttpHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in for the maker's HttpHelper: sends the raw request to the framework's HTTP service on
 * this machine and copies its raw response back.
 */
public class HostHttpHelper implements HttpHelper {

	private final int port;

	public HostHttpHelper(int port) {
		this.port = port;
	}

	public void process(DataInputStream rawRequest, OutputStream rawResponse, boolean keepAlive)
			throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		try {
			OutputStream to = socket.getOutputStream();
			int length = 0;
			String line;
			// request line and headers, up to the blank line; one request per connection
			while ((line = rawRequest.readLine()) != null && line.length() > 0) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
				if (!lower.startsWith("connection:")) {
					to.write((line + "\r\n").getBytes("ISO-8859-1"));
				}
			}
			to.write("Connection: close\r\n\r\n".getBytes("ISO-8859-1"));
			byte[] body = new byte[length];
			rawRequest.readFully(body);
			to.write(body);
			to.flush();
			InputStream from = socket.getInputStream();
			byte[] buffer = new byte[2048];
			int n;
			while ((n = from.read(buffer)) != -1) {
				rawResponse.write(buffer, 0, n);
			}
		} finally {
			socket.close();
		}
	}
}
