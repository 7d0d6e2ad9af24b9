package net.jallanor.lmm.androidagent.components;

import java.util.Scanner;

public class ComponentCPU extends Component {

	public ComponentCPU() {
		super(ComponentType.CPU);

		super.setArrColumnName(new String[]{"CPU_ALL_USED", "CPU_USED"});
		getUsage();
	}

	/**
	 * Value 0 is the result for the first "cpu" line of /proc/stat. Value 1 is the results for the
	 * remaining cpu lines joined by "|".
	 */
	protected void getUsage() {
		String[] values = new String[2];

		String stat = super.runtimeFileRead("/proc/stat");
		String[] figures = dataParsing(stat).split("\\|");
		values[0] = figures[0];
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < figures.length; i++ ) {
			sb.append(figures[i] + "|");
		}
		sb.setLength(sb.length() - 1);
		values[1] = sb.toString();

		super.setArrColumnValue(values);
	}
	
	/**
	 * Yields one figure per line containing "cpu", joined by "|". Fields 1 to 4 of each line (user,
	 * nice, system, idle) feed it; runs of spaces count as one separator, as the aggregate line has
	 * two after its label and the per-core lines one. The pre values stay 0, so each line is
	 * computed on its own.
	 */
	public String dataParsing(String inputData) {
		String result = "";
		StringBuffer sb = new StringBuffer();

		long preWorkTime = 0;
		long preTotalTime = 0;
		long workTime = 0;
		long totalTime = 0;

		
		Scanner sc = new Scanner(inputData);

		while(sc.hasNextLine()) {
			String s = sc.nextLine();
			String[] fields = s.split(" +");

			if(fields[0].indexOf("cpu") > -1) {
				workTime = Long.parseLong(fields[1]) + Long.parseLong(fields[2]) + Long.parseLong(fields[3]);
				totalTime = Long.parseLong(fields[4]) +  workTime - preWorkTime;

				result = String.valueOf((workTime - preWorkTime) * 100.0f / (totalTime - preTotalTime));
				sb.append(result + "|");
			}
		}
		sc.close();
		sb.setLength(sb.length() - 1);

		return sb.toString();
	}
}//end ComponentCPU
