package app.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.net.URL;

public class FaviconUtils {

    public static String getHost2(String url) {
        String host = "";
        try {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            URL thisurl = new URL(url);
            host = thisurl.getHost();
        } catch (Exception e) {
            host = "www.baidu.com";
        }
        return host;
    }

    /**
     * 返回原始favicon图标地址,可直接在web端展示
     * @param url
     * @return
     */
    public static String getFaviconUrl(String url) {
        String res = "";
        try {
            Element first = Jsoup.connect(url)
                    .userAgent("Mozilla/5.0")
                    .timeout(5000)
                    .get()
                    .select("link[rel~=(?i)^(shortcut|icon)$][href]")
                    .first();
            if (first != null) {
                // abs:href resolves the href against the page URL and gives an empty string when
                // it cannot.
                res = first.attr("abs:href");
                if (res.isEmpty()) {
                    res = "http://" + getHost2(url) + "/favicon.ico";
                }
            } else {
                res = "http://" + getHost2(url) + "/favicon.ico";
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = "http://" + getHost2(url) + "/favicon.ico";
        }
        return res;
    }
}
