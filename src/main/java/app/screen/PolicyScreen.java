/*
 * Shows either the privacy policy or the terms and conditions in one shared page that is built
 * once and reused, re-targeting its back screen on every call. The terms page depends on the store
 * recorded in GameCatalog.loadState. Content is loaded from the network when it is available, and
 * otherwise replaced by an offline notice, before the screen is switched to the page.
 */
package app.screen;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import wiki.InternalLinkListener;
import wiki.WikiPage;

public class PolicyScreen extends WikiPage
{
    private static WikiPage cachedPolicyScreen;

    public PolicyScreen(String name, BaseScreen parent)
    {
        super(name, parent, false);
    }

    public static void showPolicy(BaseScreen backScreen, boolean termsAndConditions)
    {
        // A null back screen falls back to the default screen, so BACK always has a target.
        if (backScreen == null)
            backScreen = AdRequestHelper.instance.getDefaultScreen();

        if (PolicyScreen.cachedPolicyScreen == null)
        {
            PolicyScreen.cachedPolicyScreen = new PolicyScreen("Privacy", backScreen);
            // The link listener is attached once, at creation, and stays with the reused page.
            PolicyScreen.cachedPolicyScreen.setLinkListener(new InternalLinkListener(PolicyScreen.cachedPolicyScreen));
        }
        else
        {
            PolicyScreen.cachedPolicyScreen.setParentScreen(backScreen);
        }

        if (termsAndConditions)
        {
            String fileName;

            // GOOGLE and AMAZON select their own file names, and every other load state shares the
            // default one.
            switch (GameCatalog.loadState)
            {
                case GOOGLE:
                    fileName = "google";
                    break;
                case AMAZON:
                    fileName = "amazon";
                    break;
                default:
                    fileName = "apple";
            }

            // When offline, no request is made and a fixed message replaces the page.
            if (GlobalContext.platform.isNetworkAvailable())
            {
                PolicyScreen.cachedPolicyScreen.loadUrl("Brightleaf Terms and Conditions", "http://apps.brightleaf.example/privacy/brightleaf_terms_and_conditions_" + fileName + ".html");
            }
            else
            {
                PolicyScreen.cachedPolicyScreen.setPageContent("Brightleaf Terms and Conditions", "You need to be on the internet to read the Brightleaf terms and conditions", null);
            }
        }
        else
        {
            if (GlobalContext.platform.isNetworkAvailable())
            {
                PolicyScreen.cachedPolicyScreen.loadUrl("Brightleaf Privacy Policy", "http://apps.brightleaf.example/privacy/brightleaf_privacy_policy.html");
            }
            else
            {
                PolicyScreen.cachedPolicyScreen.setPageContent("Brightleaf Privacy Policy", "You need to be on the internet to read the Brightleaf privacy policy", null);
            }
        }

        AdRequestHelper.instance.switchScreen(PolicyScreen.cachedPolicyScreen);
    }
}
