/*
 * Reads /proc/meminfo at construction and stores RAM_PER, RAM_TOTAL and RAM_USED, in that order,
 * from splitting dataParsing's "|"-joined result.
 */
package net.jallanor.lmm.androidagent.components;

import java.util.Scanner;
import java.util.StringTokenizer;

import net.jallanor.lmm.androidagent.util.JallanorUtils;

public class ComponentRAM extends Component {

	public ComponentRAM() {
		super(ComponentType.RAM);

		super.setArrColumnName(new String[]{"RAM_PER", "RAM_TOTAL", "RAM_USED"});
		getUsage();
	}

	protected void getUsage() {
		String meminfo = super.runtimeFileRead("/proc/meminfo");
		String[] values = dataParsing(meminfo).split("\\|");
		super.setArrColumnValue(values);
	}

	/**
	 * Returns "percent|MemTotal|used" in the kB units /proc/meminfo reports, used being MemTotal
	 * less MemFree. The loop stops once both values are non-zero.
	 */
	private String dataParsing(String inputData) {
		String result = "";

		Long totalSize = 0L;
		Long freeSize = 0L;

		Scanner sc = new Scanner(inputData);
		while(sc.hasNextLine()) {
			String s = sc.nextLine();

			// Lines match by substring; the first token is the label with its colon, the second is
			// the number, and the trailing unit token is not read.
			if(s.indexOf("MemTotal") > -1) {
				StringTokenizer st = new StringTokenizer(s);
				st.nextToken();	

				totalSize = Long.valueOf(JallanorUtils.strDef(st.nextToken(), "0"));
			} else if(s.indexOf("MemFree") > -1) {
				StringTokenizer st = new StringTokenizer(s);
				st.nextToken();	

				freeSize = Long.valueOf(JallanorUtils.strDef(st.nextToken(), "0"));
			}	

			// MemTotal 2000000 and MemFree 500000 give RAM_TOTAL 2000000 and RAM_USED 1500000; if
			// MemFree is 0, the scan runs to the end.
			if(totalSize > 0 && freeSize > 0)
				break;
		}
		sc.close();

		result = JallanorUtils.percentage2(totalSize, freeSize) + "|" +
				totalSize + "|" +
				(totalSize - freeSize);

		return result;
	}
}
