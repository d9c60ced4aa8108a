package stubs.gatewayhost;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the maker's DB service: each node is a directory under the root, named by its
 * URL-encoded path element; a node's value is the file "=value" in it, its type byte first.
 */
public class HostDB implements DB {

	private static final String VALUE = "=value";
	private final File root;

	public HostDB(File root) {
		this.root = root;
	}

	private File node(String[] path) throws IOException {
		File f = root;
		// a path ends at its first null element
		for (int i = 0; i < path.length && path[i] != null; i++) {
			f = new File(f, URLEncoder.encode(path[i], "UTF-8"));
		}
		return f;
	}

	private byte[] read(String[] path) throws IOException {
		return Files.readAllBytes(new File(node(path), VALUE).toPath());
	}

	public boolean isPresent(String[] path) throws IOException {
		return node(path).isDirectory();
	}

	/**
	 * @param mode 1: the names of the node's children
	 */
	public String[] list(String[] path, byte mode) throws IOException {
		File[] children = node(path).listFiles();
		int n = 0;
		String[] names = new String[children == null ? 0 : children.length];
		for (int i = 0; i < names.length; i++) {
			if (children[i].isDirectory()) {
				names[n++] = URLDecoder.decode(children[i].getName(), "UTF-8");
			}
		}
		String[] result = new String[n];
		System.arraycopy(names, 0, result, 0, n);
		return result;
	}

	public int getType(String[] path) throws IOException {
		if (!isPresent(path)) {
			throw new IOException("No node " + node(path));
		}
		return new File(node(path), VALUE).exists() ? read(path)[0] : 32;
	}

	/**
	 * @return the stored bytes of the value, which are the value itself for type 12
	 */
	public Object getValue(String[] path) throws IOException {
		byte[] data = read(path);
		byte[] value = new byte[data.length - 1];
		System.arraycopy(data, 1, value, 0, value.length);
		return value;
	}

	public void getValue(String[] path, Externalizable target) throws IOException {
		try {
			target.readObject(new ByteArrayInputStream((byte[]) getValue(path)));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public void setValue(String[] path, Object value, byte type) throws IOException {
		File dir = node(path);
		dir.mkdirs();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(type);
		if (value instanceof Externalizable) {
			try {
				((Externalizable) value).writeObject(data);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		} else {
			data.write((byte[]) value);
		}
		OutputStream out = new FileOutputStream(new File(dir, VALUE));
		try {
			data.writeTo(out);
		} finally {
			out.close();
		}
	}

	public void delete(String[] path) throws IOException {
		delete(node(path));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
