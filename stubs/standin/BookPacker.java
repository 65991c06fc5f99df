/*
 * Stand-in servers (see StandInServers): packs a folder of plain files into the app's book format
 * (read by EbookPackage.loadIndex) and reads such a file back.
 *
 * Layout, big-endian: int count; per entry writeUTF(name), int absolute start, int length; then
 * the bytes in entry order, so the first entry's start equals the header length. Asset names are
 * the relative paths with '/' turned into '_'. The same layout serves the older shelf's
 * remote_books.bin (AppUtils.unpackRemoteBookShelfFile).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BookPacker {
	private BookPacker() {
	}

	/** Reads every file under dir, keyed by its flattened asset name, in path order. */
	public static Map<String, byte[]> readFolder(File dir) throws IOException {
		List<String> paths = new ArrayList<>();
		collect(dir, "", paths);
		Collections.sort(paths);
		Map<String, byte[]> assets = new LinkedHashMap<>();
		for (String path : paths) {
			assets.put(path.replace('/', '_'), Files.readAllBytes(new File(dir, path).toPath()));
		}
		return assets;
	}

	private static void collect(File dir, String prefix, List<String> paths) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) throw new IOException("Not a folder: " + dir);
		for (File f : files) {
			if (f.isDirectory()) collect(f, prefix + f.getName() + "/", paths);
			else if (f.isFile()) paths.add(prefix + f.getName());
		}
	}

	public static byte[] pack(Map<String, byte[]> assets) throws IOException {
		int header = 4;
		for (String name : assets.keySet()) header += utfLength(name) + 8;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(assets.size());
		int start = header;
		for (Map.Entry<String, byte[]> e : assets.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeInt(start);
			out.writeInt(e.getValue().length);
			start += e.getValue().length;
		}
		for (byte[] data : assets.values()) out.write(data);
		out.flush();
		return bytes.toByteArray();
	}

	private static int utfLength(String name) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(name);
		return b.size();
	}

	/** Reads a packed file back into its assets, checking every range against the file size. */
	public static Map<String, byte[]> unpack(byte[] packed) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
		int count = in.readInt();
		Map<String, byte[]> assets = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			int start = in.readInt();
			int length = in.readInt();
			if (start < 0 || length < 0 || (long) start + length > packed.length) {
				throw new IOException("Bad range for " + name);
			}
			byte[] data = new byte[length];
			System.arraycopy(packed, start, data, 0, length);
			assets.put(name, data);
		}
		return assets;
	}

	/** Header length as the app reads it: the first entry's start offset. */
	public static int headerLength(byte[] packed) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
		if (in.readInt() == 0) return 4;
		in.readUTF();
		return in.readInt();
	}

	/**
	 * The book hash the app computes and keeps (EbookPackage.computeHash): MD5 of the header bytes,
	 * the manifest.xml bytes and the 8-byte big-endian file length, as uppercase hex.
	 */
	public static String bookHash(byte[] packed) throws IOException {
		byte[] manifest = unpack(packed).get("manifest.xml");
		if (manifest == null) throw new IOException("No manifest.xml");
		int header = headerLength(packed);
		ByteBuffer buf = ByteBuffer.allocate(header + manifest.length + 8);
		buf.put(packed, 0, header);
		buf.put(manifest);
		buf.putLong(packed.length);
		return md5(buf.array());
	}

	/** MD5 of the bytes as uppercase hex. */
	public static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02X", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
