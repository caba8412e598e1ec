package billing;

import android.content.Context;

/**
 * Stand-in for Cafe Bazaar's in-app billing, which can't be had here. Paying for a SKU always
 * ends unpaid, unless a test's own call to setPays(true) lets it pay; nothing is charged and no
 * store is reached.
 */
public class BazaarBilling {

	private static boolean pays = false;
	private static int orders = 0;

	/** For tests only: whether the next payments succeed. */
	public static void setPays(boolean value) {
		pays = value;
	}

	/**
	 * Pays for sku. Returns {orderId, purchaseToken, purchaseTime} when paid, null when not.
	 */
	public static String[] purchase(Context context, String sku) {
		if (!pays) {
			return null;
		}
		orders++;
		long time = System.currentTimeMillis();
		return new String[] { "order-" + orders, "token-" + sku + "-" + time, String.valueOf(time) };
	}
}
