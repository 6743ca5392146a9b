/*
 * Checks that UrlSwitcher stores its domains in preferences, reloads them with initAllDomains, and
 * derives the allowed hosts and environment name from them. The @After method puts the default
 * domains back, because preferences outlive a single test.
 */
package qsbk.app.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qsbk.app.core.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class UrlSwitcherTest {

    /**
     * Without this reset, the test domains left in preferences would change the host checks in
     * later tests.
     */
    @After
    fun restoreDefaults() {
        UrlSwitcher.setApiDomain("https://api.streamapp.example")
        UrlSwitcher.setLiveDomain("https://live.streamapp.example")
    }

    @Test
    fun domainsAreKeptInPreferencesAndDecideTheAllowedHosts() {
        assertFalse(UrlSwitcher.isSupportedHost("https://m.partner.example/page"))

        UrlSwitcher.setApiDomain("https://test2.partner.example")
        // The live domain is written straight into preferences under live_server_domain, so that
        // initAllDomains has to read it back from there.
        PreferenceUtils.instance().putString("live_server_domain", "https://live.cdn.example")
        UrlSwitcher.initAllDomains()

        assertEquals("https://test2.partner.example", PreferenceUtils.instance().getString("server_domain", null))
        assertEquals("https://live.cdn.example", UrlSwitcher.getLiveDomain())
        // Allowed hosts follow the configured domains: partner.example comes from the api domain,
        // and cdn.example from the live domain.
        assertTrue(UrlSwitcher.isSupportedHost("https://m.partner.example/page"))
        assertTrue(UrlSwitcher.isSupportedHost("https://img.cdn.example/a.png"))
        // xcdn.example ends with the same letters as cdn.example but is rejected, so the match is
        // not a bare string suffix.
        assertFalse(UrlSwitcher.isSupportedHost("https://xcdn.example/a.png"))
        // For this api domain, getEnv gives test2.
        assertEquals("test2", UrlSwitcher.getEnv())
    }
}
