package obrolio.common.interf;

/**
 * Asks the user a yes/no question and blocks the calling thread until the answer comes.
 */
public interface Confirmer {

	public boolean waitForAnswer(String prompt, String title, boolean defaultAnswer);

	/**
	 * Like waitForAnswer, but the user may answer "always", which answers every later call until
	 * clearAlwaysResponse.
	 */
	public boolean waitForAnswerEnableAlways(String prompt, String title, boolean defaultAnswer);

	public void clearAlwaysResponse();
}
