/*
 * Fetches a sitemap over HTTP(S) and collects the text of its <loc> elements; when the document is
 * a sitemap index, the listed child sitemaps are fetched round by round, with plain sitemaps
 * feeding the result and nested indexes feeding the next round. The static flag isSiteMapIndex is
 * overwritten by every urlToSB call and read straight after it, so that call order is what tells
 * the reader which kind of document it just fetched.
 */
package com.peldaria.enterprise.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

public class SiteMapProcessor {
    
    public static boolean isSiteMapIndex = false;

    public static HashSet<String> siteMapReader(String url) {
                
        HashSet<String> hsetFinal = new HashSet<>();

        if (url != null && !url.isEmpty()) {

            HashSet<String> hsetTemp = new HashSet<>();
            HashSet<String> hsetActual = new HashSet<>();

            try {
                StringBuilder sb = urlToSB(url);
                hsetActual = processSB(sb);
                // Locations from a plain sitemap are page URLs for the result; from an index they
                // are sitemap URLs still to be fetched, so they are held back.
                if (!isSiteMapIndex) {
                    hsetFinal.addAll(hsetActual);
                }

                while (!hsetActual.isEmpty()) {

                    // The flag here reflects the last document fetched, which after the first
                    // round is the last child of the previous round.
                    if (isSiteMapIndex) {
                        for (String s : hsetActual) {
                            sb = urlToSB(s);
                            if (isSiteMapIndex) {
                                hsetTemp.addAll(processSB(sb)); 
                            }else{
                                hsetFinal.addAll(processSB(sb));
                            }
                        }
                        // Locations gathered from nested indexes in this round become the next
                        // round's work list.
                        hsetActual.clear();
                        hsetActual.addAll(hsetTemp);
                        hsetTemp.clear();
                    } else {
                        hsetFinal.addAll(hsetTemp);
                        hsetActual.clear();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return hsetFinal;
    }

    public static StringBuilder urlToSB(String url) {

        StringBuilder sb = new StringBuilder();

        try {

            URL urlList = new URL(url);
            URLConnection conn = urlList.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // On any fetch or read failure the placeholder text stands in for the body; processSB
            // matches it ignoring case and yields no locations.
            sb.append("No Urls to Process");
        }

        // Any document containing the word sitemapindex anywhere counts as an index.
        if (sb.toString().contains("sitemapindex")) {
            isSiteMapIndex = true;
        } else {
            isSiteMapIndex = false;
        }

        return sb;
    }

    private static HashSet<String> processSB(StringBuilder sb) {

        HashSet<String> hsetTemp = new HashSet<>();

        try {
            try {
                int indexBegin = -1;
                int indexEnd = -1;
                boolean end = false;

                if (sb.length() > 0 && !sb.toString().equalsIgnoreCase("No URLs to Process")) {

                    String sbTemp = sb.toString();

                    while (!end) {

                        // Takes the first <loc>...</loc> pair, stores its trimmed content, cuts
                        // the text after the closing tag and repeats; for "<loc> a
                        // </loc><loc>b</loc>" this yields "a" and "b".
                        indexBegin = sbTemp.indexOf("<loc>");
                        indexEnd = sbTemp.indexOf("</loc>");

                        if (indexBegin > -1 && indexEnd > indexBegin) {
                            hsetTemp.add(sbTemp.substring(indexBegin + 5, indexEnd).trim());
                            sbTemp = sbTemp.substring(indexEnd + 5);

                        } else {
                            end = true;
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return hsetTemp;

    }
    
    public static void main(String[] args) throws FileNotFoundException {
        HashSet<String> hset = new HashSet<>();
        try {
            hset = siteMapReader("https://www.sitemap-host.example/sitemap.xml");           
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        
    }

}
