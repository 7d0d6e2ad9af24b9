package net.jallanor.anysupport.filetransfer;

/**
 * One entry of a folder listing: its name and size in bytes (0 for a folder).
 */
public class ExplorerType {

	private String name;
	private int size;

	public ExplorerType(String name, int size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}
}
