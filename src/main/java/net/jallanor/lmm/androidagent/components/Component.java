/*
 * Base for the usage readers that report named measurements: the CPU, HDD and RAM subclasses pass
 * their ComponentType, set arrColumnName and call getUsage from their constructors. getUsage
 * fetches raw text through runtimeCommand or runtimeFileRead, parses it and stores arrColumnValue.
 */
package net.jallanor.lmm.androidagent.components;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class Component {
	private ComponentType component = null;
	/**
	 * Names and values are parallel arrays read by index, so a subclass's values must follow its
	 * name order; both are null until set.
	 */
	private String[] arrColumnName = null;
	private String[] arrColumnValue = null;
	
	protected abstract void getUsage();
	
	public Component(ComponentType component) {
		this.component = component;
	}
	/**
	 * Returns the command's stdout with each line ending in "\r\n", or "" if exec or reading
	 * throws IOException. Stderr is not read; the process and its streams are released once its
	 * output has ended.
	 */
	protected String runtimeCommand(String command) {
		
		StringBuffer sb = new StringBuffer();
		try {
			Runtime rt;
			rt = Runtime.getRuntime();
			Process p = rt.exec(command);
			InputStream ins = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader br = new BufferedReader(isr);
			
			String line = "";
			while ((line = br.readLine()) != null)
			{
				sb.append(line + "\r\n");
			}
			br.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		return sb.toString();
	}

	/**
	 * Reads the whole file, ending each line with "\r\n". On IOException it prints the error to
	 * stderr and returns what was read before it, which for a missing file is an empty string.
	 */
	protected String runtimeFileRead(String filePath) {
		
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String s;
			while((s = br.readLine()) != null) {
				sb.append(s + "\r\n");
			}
			br.close();
		} catch (IOException e) {
			System.err.println(e);
		}
		
		return sb.toString();
	}

	public ComponentType getComponent() {
		return component;
	}

	public void setComponent(ComponentType component) {
		this.component = component;
	}
	public String[] getArrColumnName() {
		return arrColumnName;
	}
	public void setArrColumnName(String[] arrColumnName) {
		this.arrColumnName = arrColumnName;
	}
	public String[] getArrColumnValue() {
		return arrColumnValue;
	}
	public void setArrColumnValue(String[] arrColumnValue) {
		this.arrColumnValue = arrColumnValue;
	}
}
