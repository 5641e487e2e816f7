package com.fenvezo.engine.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class is intended for downloading files from a FenveZo server.
 *
 */
public class FileDownloader {

    public interface DownloadProgressHandler {
        /**
         * Optional progress callback.
         * @param bytesRead the number of bytes downloaded
         */
        void setProgress(int bytesRead);
    }

    /**
     * Builds a URL from the given BES address object
     * @param besAddress the given FenveZo server address descriptor
     * @return the corresponding downloadable file URL
     */
    public static String buildUrl(BesAddress besAddress) {
        return buildUrl(besAddress.isHttps(), besAddress.getHostName(), besAddress.getPort(), besAddress.getContextPath());
    }

    /**
     * Builds a URL from a set of connection parameters
     * @param isHttps { true: use HTTPS | false: use HTTP }
     * @param hostname the hostname or IP address
     * @param port the port number
     * @param contextPath the Web App context path
     * @return the corresponding downloadable file URL
     */
    public static String buildUrl(boolean isHttps, String hostname, int port, String contextPath) {

        final String hostNameTrim = hostname.trim();
        final String contextPathTrim;
        if (contextPath.startsWith("/")) {
            // Remove the leading slash
            if (contextPath.length() > 1) {
                contextPathTrim = contextPath.substring(1);
            } else {
                contextPathTrim ="";
            }
        } else {
            contextPathTrim = contextPath;
        }

        String downloadUrl = isHttps ? "https://" : "http://";
        downloadUrl += hostNameTrim;
        if ((isHttps && port == 443) || (!isHttps && port == 80)) {
            downloadUrl += "/" + contextPathTrim;
        } else {
            downloadUrl += (":" + port + "/" + contextPathTrim);
        }

        // Done
        return downloadUrl;
    }

    /**
     * Downloads the file from the given URL as a binary file with the given filename/location
     * @param url the URL of an existing FenveZo file
     * @param file the local file to be overwritten if exists or created
     * @param downloadProgressHandler an optional callback for download progress
     * @return { true: the file was downloaded successfully | false: the operation failed }
     */
    public static boolean downloadToFile(String url, File file, DownloadProgressHandler downloadProgressHandler) {
        boolean isOK = false;
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                if (!file.canWrite()) {
                    Log.w("[TEM]","[FileDownloader] File cannot be written so aborting operation");
                    return false;
                }
            } else {
                if (!file.createNewFile()) {
                    Log.w("[TEM]","[FileDownloader] File creation failed");
                    return false;
                }
            }
            // Get the file handle
            fos = new FileOutputStream(file);
            final int resultLength = downloadFile(url, fos, downloadProgressHandler);
            isOK = resultLength >= 0;
        } catch (IOException e) {
            Log.w("[TEM]","[FileDownloader] Got an IOException while handling file [" + file.getAbsolutePath() + "]", e );
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Done
        return isOK;
    }

    /**
     * Downloads the file from the given URL as a  string
     * @param url the URL of an existing FenveZo file
     * @param downloadProgressHandler an optional callback for download progress
     * @return the file content or <code>null</code> if the operation failed
     */
    public static String downloadFileAsString(String url, DownloadProgressHandler downloadProgressHandler) {
        String content = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        final int resultLength = downloadFile(url, baos, downloadProgressHandler);
        if (resultLength > 0) {
            content = new String(baos.toByteArray());
        }
        try {
            baos.close();
        } catch (IOException e) {
            Log.w("[TEM]","[FileDownloader] Got a IOException while closing the HTTP connection", e);
        }

        return content;
    }

    /**
     * Downloads the file content from the given URL into an output stream
     * @param url the given URL
     * @param os the output stream to be used
     * @param downloadProgressHandler an optional callback for download progress
     * @return the length in bytes of the downloaded file or -1 if the operation failed
     */
    private static int downloadFile(String url, OutputStream os, DownloadProgressHandler downloadProgressHandler) {
        int totalReadBytes = 0;
        InputStream is = null;
        try {
            // Trust manager that accepts any certificate
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            // Get a SSLContext instance
            SSLContext sc;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                try {
                    sc = SSLContext.getInstance("TLS");
                } catch (NoSuchAlgorithmException e1) {
                    Log.w("[TEM]","[FileDownloader] Got a NoSuchAlgorithmException while handling the SSL context", e);
                    return -1;
                }
            }
            sc.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an HostnameVerifier that will always return 'true'
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };

            // Get the file
            URL _url= new URL(url);
            URLConnection connection = _url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(allHostsValid);
            }
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            is = connection.getInputStream();
            Log.i("[TEM]","[FileDownloader] Connection encoding is [" + connection.getContentEncoding() + "]");
            Log.i("[TEM]","[FileDownloader] Opened the input stream");

            final byte[] buffer = new byte[32000];
            // Download the content
            while (true) {

                final int readBytes = is.read(buffer);

                // Have we reached end of stream?
                if (readBytes == -1) {
                    break;
                }

                os.write(buffer, 0, readBytes);
                totalReadBytes += readBytes;
                if (downloadProgressHandler != null) {
                    downloadProgressHandler.setProgress(totalReadBytes);
                }
            }
        } catch (MalformedURLException e) {
            Log.w("[TEM]","[FileDownloader] Got a MalformedURLException for URL [" + url + "]", e);
            return -1;
        } catch (IOException e) {
            Log.w("[TEM]","[FileDownloader] Got an IOException while retrieving URL data [" + url + "]", e);
            return -1;
        } catch (KeyManagementException e) {
            Log.w("[TEM]","[FileDownloader] Got a KeyManagementException while configuring the HTTP connection [" + url + "]", e);
            return -1;
        } catch (Exception e) {
            Log.w("[TEM]","[FileDownloader] Got an exception while configuring the HTTP connection [" + url + "]", e);
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w("[TEM]","[FileDownloader] Got an IOException while closing the input connection [" + url + "]", e);
                }
            }
        }

        // Done
        return totalReadBytes;

    }

}
