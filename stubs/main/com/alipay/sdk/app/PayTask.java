/*
 * Stand-in for the Alipay payment SDK, which no registry serves: billing is not rebuilt. Every
 * payment answers unpaid (resultStatus 6001, cancelled), in the result form the app parses. Only a
 * test's own call to setNextResultStatus may set another answer, for the next payment alone.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "6001";
	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** Test hook: the resultStatus that the next pay call answers with. */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	public String pay(String payInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus != null ? nextResultStatus : UNPAID;
			nextResultStatus = null;
		}
		String memo = UNPAID.equals(status) ? "未支付" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
