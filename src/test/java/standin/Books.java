/*
 * Test support: the packed book files the stand-in book service serves (the same bytes, packed
 * from the same data folder), written where a test wants the shelf's downloaded .bin.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public final class Books {
	private Books() {
	}

	/** Writes the packed book productCode to dir/productCode.bin and returns that file. */
	public static File packed(String productCode, File dir) throws Exception {
		StandInData data = new StandInData(new File(System.getProperty("standin.data", "stubs/data")));
		File bin = new File(dir, productCode + ".bin");
		dir.mkdirs();
		Files.write(bin.toPath(), data.books.get(productCode).bin);
		return bin;
	}

	/**
	 * The same book with one asset replaced (or left out, when data is null), for the error paths
	 * of a damaged download.
	 */
	public static File packedWith(String productCode, File dir, String asset, byte[] data) throws Exception {
		File bin = packed(productCode, dir);
		Map<String, byte[]> assets = BookPacker.unpack(Files.readAllBytes(bin.toPath()));
		if (data == null) assets.remove(asset);
		else assets.put(asset, data);
		Files.write(bin.toPath(), BookPacker.pack(assets));
		return bin;
	}
}
