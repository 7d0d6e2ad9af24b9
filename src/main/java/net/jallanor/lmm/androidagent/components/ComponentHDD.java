/*
 * Measures storage by running df -P and storing HDD_PER, HDD_TOTAL and HDD_USED, in that order,
 * from dataParsing's "|"-joined result.
 */
package net.jallanor.lmm.androidagent.components;

import java.util.Scanner;
import java.util.StringTokenizer;

import net.jallanor.lmm.androidagent.util.JallanorUtils;

public class ComponentHDD extends Component {

	public ComponentHDD() {
		super(ComponentType.HDD);

		super.setArrColumnName(new String[]{"HDD_PER", "HDD_TOTAL", "HDD_USED"});
		getUsage();
	}

	protected void getUsage() {
		String dfOutput = super.runtimeCommand("df -P");
		String[] values = dataParsing(dfOutput).split("\\|");
		super.setArrColumnValue(values);
		
	}

	/**
	 * Sums the 1024-blocks and Used columns of every mount line after the header, giving KiB
	 * totals over all listed filesystems; lines of 100/50 and 300/150 give ...|400|200.
	 */
	private String dataParsing(String inputData) {
		String result = "";
		Long dfSize = 0L;
		Long dfUsed = 0L;

		Scanner sc = new Scanner(inputData);
		// skip the header line
		sc.nextLine();
		
		while(sc.hasNextLine()) {
			String s = sc.nextLine();
			StringTokenizer st = new StringTokenizer(s);
			st.nextToken();

			dfSize += Long.valueOf(JallanorUtils.strDef(st.nextToken(), "0"));
			dfUsed += Long.valueOf(JallanorUtils.strDef(st.nextToken(), "0"));
		}
		sc.close();
	
		result = JallanorUtils.percentage(dfSize, dfUsed) + "|" + dfSize + "|" + dfUsed;
		
		return result;
	}
}
