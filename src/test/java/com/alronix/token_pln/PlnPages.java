/*
 * Test helper that loads a page in HtmlUnit, serving every request from files under stubs/pln
 * instead of the network. It then installs bridge objects that record calls and runs the given
 * scripts in that page. A request for path /a/b.html reads stubs/pln/a/b.html. The recorded calls
 * come back once background JavaScript has finished or 12 seconds have passed.
 */
package com.alronix.token_pln;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.WebConnectionWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs JavaScript that the app hands to its WebView in a browser engine (HtmlUnit), on the
 * utility's pages as stubs/pln serves them, with bridge objects that record the calls.
 */
class PlnPages {

    /** Loads url, runs the scripts and returns the bridge calls as "method:argument". */
    static List<String> run(String url, boolean answers, String... scripts) throws IOException {
        try (WebClient client = new WebClient()) {
            client.setWebConnection(new WebConnectionWrapper(client) {
                @Override
                public WebResponse getResponse(WebRequest request) throws IOException {
                    // Host and query are ignored: only the URL path picks the file, relative to
                    // the working directory.
                    Path file = Paths.get("stubs/pln" + request.getUrl().getPath());
                    // When answers is false, any data.json request fails, so the page never
                    // receives its data.
                    if (!answers && file.endsWith("data.json")) throw new IOException("no answer");
                    // Files ending in .json are served as JSON and all others as HTML, both as
                    // UTF-8.
                    String type = file.toString().endsWith(".json") ? "application/json" : "text/html";
                    return new WebResponse(new WebResponseData(Files.readAllBytes(file), 200, "OK",
                            Collections.singletonList(new NameValuePair("Content-Type", type + "; charset=utf-8"))),
                            request, 0);
                }
            });
            HtmlPage page = client.getPage(url);
            // Both bridge names share one recorder. Calls without an argument still end in a
            // colon, so the caller's two-part split works.
            page.executeJavaScript("var calls = []; window.Android = window.HTMLOUT = {"
                    + " setData: function (t) { calls.push('setData:' + t); },"
                    + " invalidData: function () { calls.push('invalidData:'); },"
                    + " timeout: function () { calls.push('timeout:'); },"
                    + " showHTML: function (h) { calls.push('showHTML:' + h); } };");
            for (String script : scripts) {
                page.executeJavaScript(script);
            }
            // Waits up to 12 seconds for timers and requests the scripts started before the calls
            // are read.
            client.waitForBackgroundJavaScript(12000);
            // The calls are joined with newlines and split again here. With no calls at all, the
            // result is a list holding one empty string.
            return Arrays.asList(page.executeJavaScript("calls.join('\\n')").getJavaScriptResult().toString().split("\n"));
        }
    }
}
