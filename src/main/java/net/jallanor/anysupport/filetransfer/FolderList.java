/*
 * Folder entry that keeps a long date value next to the name and size passed to ExplorerType.
 */
package net.jallanor.anysupport.filetransfer;

public class FolderList extends ExplorerType {
	
	private long folderDate;
	
	public FolderList(String name, int size) {
		super(name, size);
	}
	
	public long getDate(){
		return folderDate;
	}
	
	public void setDate(long date){
		folderDate = date;
	}
}
