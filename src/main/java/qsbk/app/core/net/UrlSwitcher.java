/*
 * Keeps the base URLs the app talks to: four fixed services held in static fields, plus named
 * extension services registered at runtime. Each value starts from a built-in default and can be
 * overridden through the setters. Every override is written to preferences under a per-service
 * key, so initAllDomains can restore it on the next start. isSupportedHost uses these same values
 * to decide whether a URL belongs to the app's own hosts, and getEnv derives the environment name
 * from the API base URL.
 */
package qsbk.app.core.net;

import android.text.TextUtils;
import android.util.Pair;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qsbk.app.core.utils.PreferenceUtils;

public class UrlSwitcher {

    /**
     * key：业务名称 value：域名配置Pair，first为域名
     */
    public static final Map<String, Pair<String, String>> EXTENSION_DOMAIN_MAP = new HashMap<String, Pair<String, String>>();
    /**
     * key：业务名称 value：域名
     */
    public static final Map<String, String> EXTENSION_DOMAIN_CACHE_MAP = new HashMap<String, String>();
    /**
     * These defaults apply until initAllDomains replaces them with stored values, and the setters
     * below reject only empty strings.
     */
    private static String sApiDomain = "https://api.streamapp.example";
    private static String sLiveDomain = "https://live.streamapp.example";
    private static String sPayDomain = "https://pay.streamapp.example";
    private static String sStaticDomain = "https://static.streamapp.example";

    /**
     * 获取业务域名Map
     */
    public static Map<String, Pair<String, String>> getExtensionDomain() {
        return EXTENSION_DOMAIN_MAP;
    }

    /**
     * 根据业务的名称获取域名
     */
    public static String getExtensionDomain(String extensionName) {
        // The name must already be registered through setExtensionDomain; for an unknown name get
        // returns null and reading first throws.
        return EXTENSION_DOMAIN_MAP.get(extensionName).first;
    }

    /**
     * 获取域名缓存
     */
    public static String getExtensionDomainCache(String extensionName) {
        // A value set at runtime or restored from preferences takes precedence; otherwise the
        // registered default is returned.
        if (EXTENSION_DOMAIN_CACHE_MAP.containsKey(extensionName)) {
            return EXTENSION_DOMAIN_CACHE_MAP.get(extensionName);
        } else {
            return getExtensionDomain(extensionName);
        }
    }

    /**
     * @param pair 域名配置，first为域名
     */
    public static void setExtensionDomain(String key, Pair<String, String> pair) {
        // Both halves of the pair must be non-empty, though only first is read as the domain in
        // this class.
        if (TextUtils.isEmpty(key) || pair == null || !isValidDomain(pair.first) || !isValidDomain(pair.second)) {
            throw new RuntimeException("Wrong key or pair values");
        }
        EXTENSION_DOMAIN_MAP.put(key, pair);
    }

    /**
     * 设置域名缓存 && SharedPreference
     */
    public static void setExtensionDomainCache(String key, String domain) {
        if (!isValidDomain(domain)) return;

        EXTENSION_DOMAIN_CACHE_MAP.put(key, domain);
        // Stored under the extension name plus _server_domain, the same key initExtensionMap reads
        // back, so the override survives restarts.
        updateDomainCacheIfDebug(key + "_server_domain", domain);
    }

    /**
     * 判断url的host是否属于支持的域名
     *
     * @return true 为支持的域名
     */
    public static boolean isSupportedHost(String url) {
        try {
            String hostName = (new URL(url)).getHost();

            //判断是否为自有域名
            return hostName.endsWith(".funsite.example") || hostName.endsWith(".streamapp.example")

                    //校验主域名
                    || isMatchMainDomain(hostName, sApiDomain)
                    || isMatchMainDomain(hostName, sLiveDomain)
                    || isMatchMainDomain(hostName, sPayDomain)
                    || isMatchMainDomain(hostName, sStaticDomain)

                    //遍历添加域名
                    || checkExtensionUrl(hostName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断hostName是否属于checkUrl的主域名（checkUrl的host去掉第一级）
     *
     * @param hostName 待校验的host
     * @param checkUrl 完整url, 如"https://xxxx.com/aa/bb/"
     */
    private static boolean isMatchMainDomain(String hostName, String checkUrl) throws Exception {
        if (!TextUtils.isEmpty(checkUrl)) {
            String checkHostName = new URL(checkUrl).getHost();
            // Drops the first label of the service host. For host api.a.b this gives a.b, so a.b
            // and x.a.b match, while xa.b does not because of the leading dot. A host without a
            // dot is kept whole, since indexOf returns -1 and substring starts at 0.
            String formattedHostName = checkHostName.substring(checkHostName.indexOf(".") + 1);
            if (TextUtils.isEmpty(formattedHostName)) {
                return false;
            }

            return hostName.equals(formattedHostName) || hostName.endsWith("." + formattedHostName);
        }
        return false;
    }

    /**
     * 遍历校验
     */
    private static boolean checkExtensionUrl(String hostName) throws Exception {
        for (String key : EXTENSION_DOMAIN_MAP.keySet()) {
            Pair<String, String> pairDomain = EXTENSION_DOMAIN_MAP.get(key);
            // A null pair gives a null domain, which isMatchMainDomain treats as no match.
            String domain = pairDomain == null ? null : pairDomain.first;

            if (isMatchMainDomain(hostName, domain)) return true;
        }
        return false;
    }

    public static void initAllDomains() {
        // These preference keys match the ones each setter writes, so a domain set in an earlier
        // run is restored.
        sApiDomain = getDomainCacheIfDebug("server_domain", "https://api.streamapp.example");
        sLiveDomain = getDomainCacheIfDebug("live_server_domain", "https://live.streamapp.example");
        sPayDomain = getDomainCacheIfDebug("pay_domain", "https://pay.streamapp.example");
        sStaticDomain = getDomainCacheIfDebug("static_domain", "https://static.streamapp.example");
        // Runs last so it sees the extensions registered so far; an extension registered after
        // this call has no cache entry until setExtensionDomainCache is called or this method runs
        // again.
        initExtensionMap();
    }

    public static void initExtensionMap() {
        for (String key : EXTENSION_DOMAIN_MAP.keySet()) {
            Pair<String, String> domainPair = EXTENSION_DOMAIN_MAP.get(key);
            String defaultDomain = domainPair.first;
            String domain = getDomainCacheIfDebug(key + "_server_domain", defaultDomain);

            // The stored value or the registered default is put into the cache map, so
            // getExtensionDomainCache returns it without falling back.
            EXTENSION_DOMAIN_CACHE_MAP.put(key, domain);
        }
    }

    public static String getApiDomain() {
        return sApiDomain;
    }

    public static void setApiDomain(String apiDomain) {
        if (!isValidDomain(apiDomain)) return;

        sApiDomain = apiDomain;
        updateDomainCacheIfDebug("server_domain", sApiDomain);
    }

    public static String getLiveDomain() {
        return sLiveDomain;
    }

    public static void setLiveDomain(String liveDomain) {
        if (!isValidDomain(liveDomain)) return;

        sLiveDomain = liveDomain;
        updateDomainCacheIfDebug("live_server_domain", sLiveDomain);
    }

    public static String getPayDomain() {
        return sPayDomain;
    }

    public static void setPayDomain(String payDomain) {
        if (!isValidDomain(payDomain)) return;

        sPayDomain = payDomain;
        updateDomainCacheIfDebug("pay_domain", sPayDomain);
    }

    public static String getStaticDomain() {
        return sStaticDomain;
    }

    public static void setStaticDomain(String staticDomain) {
        if (!isValidDomain(staticDomain)) return;

        sStaticDomain = staticDomain;
        updateDomainCacheIfDebug("static_domain", sStaticDomain);
    }

    private static boolean isValidDomain(String domain) {
        // Only emptiness is checked, not scheme or format.
        if (TextUtils.isEmpty(domain)) return false;

        return true;
    }

    /**
     * 判断Url合法性
     *
     * @param url 链接
     * @return 合法返回true，反之为false
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static String getDomainCacheIfDebug(String key, String defaultDomain) {
        // Reads preferences on every call and returns defaultDomain when the key has never been
        // written.
        return PreferenceUtils.instance().getString(key, defaultDomain);
    }

    private static void updateDomainCacheIfDebug(String key, String domain) {
        PreferenceUtils.instance().putString(key, domain);
    }

    /**
     * @return true,测试环境.false,正式环境
     */
    public static boolean isInTestEnvironment() {
        return !"production".equals(getEnv());
    }

    /**
     * 获取当前环境
     */
    public static String getEnv() {
        String ret = "production";
        String host = getApiDomain();
        if (!TextUtils.isEmpty(host) && host.contains("test")) {
            int first = 0;
            if (host.startsWith("https://")) {
                first = 8;
            } else if (host.startsWith("http://")) {
                first = "http://".length();
            }
            int end = host.indexOf(".");
            if (first > 0 && end != -1) {
                ret = host.substring(first, end);
            }
        }
        return ret;
    }
}
