/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: HTTP(S) with Debian's libcurl, for ServiceThread.httpGet/httpPost and the relay.
 * TLS is verified; FENVEZO_CA_CERT names the CA file to trust instead of the system's (the build
 * sets it to the stand-in management server's certificate for the tests).
 */
#include <pthread.h>
#include <stdlib.h>

#include <curl/curl.h>

#include "client.h"

static pthread_once_t curl_once = PTHREAD_ONCE_INIT;
static int curl_ready;

static void curl_setup(void)
{
	curl_ready = curl_global_init(CURL_GLOBAL_DEFAULT) == CURLE_OK;
}

long http_request(const char *url, const char *body, size_t len, FILE *sink, int timeout)
{
	char error[CURL_ERROR_SIZE] = "";
	const char *ca = getenv("FENVEZO_CA_CERT");
	struct curl_slist *headers = NULL;
	long status = -1;
	CURLcode rc;
	CURL *curl;

	pthread_once(&curl_once, curl_setup);
	if (!curl_ready || !url || !*url || !(curl = curl_easy_init()))
		return -1;
	curl_easy_setopt(curl, CURLOPT_URL, url);
	curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 10L);
	curl_easy_setopt(curl, CURLOPT_TIMEOUT, (long)(timeout > 0 ? timeout : 30));
	curl_easy_setopt(curl, CURLOPT_USERAGENT, "TEM Agent");
	curl_easy_setopt(curl, CURLOPT_NOPROXY, "127.0.0.1,localhost,::1");
	curl_easy_setopt(curl, CURLOPT_ERRORBUFFER, error);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYPEER, 1L);
	curl_easy_setopt(curl, CURLOPT_SSL_VERIFYHOST, 2L);
	if (ca && *ca)
		curl_easy_setopt(curl, CURLOPT_CAINFO, ca);
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, sink);  /* curl's own write function: fwrite */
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
