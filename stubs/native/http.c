/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: HTTP(S) with Debian's libcurl, for ServiceThread.httpGet/httpPost, the relay and
 * the downloads of hosted offers. TLS is verified; FENVEZO_CA_CERT names the CA file to trust
 * instead of the system's (the build sets it to the stand-in management server's certificate for
 * the tests).
 */
#include <pthread.h>
#include <stdlib.h>

#include <curl/curl.h>

#include "client.h"

#define DOWNLOAD_TIMEOUT 300

static pthread_once_t curl_once = PTHREAD_ONCE_INIT;
static int curl_ready;

static void curl_setup(void)
{
	curl_ready = curl_global_init(CURL_GLOBAL_DEFAULT) == CURLE_OK;
}

/* A transfer of url that writes the response body to sink and curl's error text to error
 * (CURL_ERROR_SIZE bytes), or NULL when libcurl cannot start. timeout in seconds. */
static CURL *curl_open(const char *url, long timeout, FILE *sink, char *error)
{
	const char *ca = getenv("FENVEZO_CA_CERT");
	CURL *curl;

	pthread_once(&curl_once, curl_setup);
	if (!curl_ready || !(curl = curl_easy_init()))
		return NULL;
	curl_easy_setopt(curl, CURLOPT_URL, url);
	curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 10L);
	curl_easy_setopt(curl, CURLOPT_TIMEOUT, timeout);
	curl_easy_setopt(curl, CURLOPT_USERAGENT, "TEM Agent");
	curl_easy_setopt(curl, CURLOPT_NOPROXY, "127.0.0.1,localhost,::1");
	curl_easy_setopt(curl, CURLOPT_ERRORBUFFER, error);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYPEER, 1L);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYHOST, 2L);
	if (ca && *ca)
		curl_easy_setopt(curl, CURLOPT_CAINFO, ca);
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, sink);  /* curl's own write function: fwrite */
	return curl;
}

long http_request(const char *url, const char *body, size_t len, FILE *sink, int timeout)
{
	char error[CURL_ERROR_SIZE] = "";
	struct curl_slist *headers = NULL;
	long status = -1;
	CURLcode rc;
	CURL *curl;

	if (!url || !*url || !(curl = curl_open(url, timeout > 0 ? timeout : 30, sink, error)))
		return -1;
	if (body) {
		headers = curl_slist_append(headers, "Content-Type: application/json");
		curl_easy_setopt(curl, CURLOPT_HTTPHEADER, headers);
		curl_easy_setopt(curl, CURLOPT_POSTFIELDS, body);
		curl_easy_setopt(curl, CURLOPT_POSTFIELDSIZE_LARGE, (curl_off_t)len);
	}
	rc = curl_easy_perform(curl);
	if (rc == CURLE_OK)
		curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
	else
		fprintf(stderr, "[client-jni] %s %s: %s\n", body ? "POST" : "GET", url,
			error[0] ? error : curl_easy_strerror(rc));
	curl_slist_free_all(headers);
	curl_easy_cleanup(curl);
	return rc == CURLE_OK && status > 0 ? status : -1;
}

static int progress(void *cancel, curl_off_t total, curl_off_t now, curl_off_t up_total, curl_off_t up_now)
{
	return *(const volatile int *)cancel != 0;
}

long download_file(const char *url, const char *path, const volatile int *cancel, char *error, size_t size)
{
	char curl_error[CURL_ERROR_SIZE] = "";
	long status = -1;
	CURLcode rc;
	CURL *curl;
	FILE *sink;

	if (!(sink = fopen(path, "wb"))) {
		snprintf(error, size, "cannot write %s", path);
		return -2;
	}
	if (!(curl = curl_open(url, DOWNLOAD_TIMEOUT, sink, curl_error))) {
		fclose(sink);
		snprintf(error, size, "cannot start libcurl");
		return -1;
	}
	curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, progress);
	curl_easy_setopt(curl, CURLOPT_XFERINFODATA, (void *)cancel);
	rc = curl_easy_perform(curl);
	if (rc == CURLE_OK)
		curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
	else
		snprintf(error, size, "%s", curl_error[0] ? curl_error : curl_easy_strerror(rc));
	curl_easy_cleanup(curl);
	if (fclose(sink) != 0 && rc == CURLE_OK) {
		snprintf(error, size, "cannot write %s", path);
		return -2;
	}
	return rc == CURLE_OK ? status : rc == CURLE_ABORTED_BY_CALLBACK ? -3 : -1;
}
