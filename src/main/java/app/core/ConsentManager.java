package app.core;

/**
 * The ad-consent form of the platform: whether the user must be offered privacy options, and
 * showing them.
 */
public interface ConsentManager
{
	boolean isPrivacyOptionsRequired();

	void showPrivacyOptions();
}
