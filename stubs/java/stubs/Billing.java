package stubs;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service. No store is contacted: every purchase answers
 * unpaid, unless a test's own call has set a paid product.
 */
public class Billing {
	private static String paidSku;

	public static void setPaidForTest(String sku) {
		paidSku = sku;
	}

	public boolean purchase(Activity activity, String sku, String account) {
		return sku != null && sku.equals(paidSku);
	}
}
