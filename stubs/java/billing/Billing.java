package billing;

/**
 * Stand-in for the payment service (WeChat Pay, Alipay) that PaySelectActivity asks: payment is
 * not rebuilt here, so every payment answers unpaid. Only a test's own call to setAnswerPaid
 * makes it answer paid.
 */
public final class Billing {

	private static boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** asks to pay price yuan for productKey through channel; true when it was paid */
	public static boolean pay(String productKey, int price, String channel) {
		return answerPaid;
	}
}
