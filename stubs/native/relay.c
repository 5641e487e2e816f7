/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: the relay protocol of the stand-in management server (stubs/server, its top
 * comment) and its masthead format.
 *
 * The relay answers at /relay/ on the origin of a relay address: registerAgent's relayServer (the
 * enrollment reply's enroll_url), the deployed masthead's RelayUrl, or agent property 3, which
 * ServiceThread stores as "<scheme>://<host>:<port>/.../bfmirror/downloads/". An address without
 * a scheme is http://, one without a port gets 52311, as ServiceThread.setAgentPropertySafely and
 * BesAddress read them.
 */
#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "client.h"

#define RELAY_TIMEOUT 15

/* <origin>/relay/<what>[<id>] into out; -1 if the address has no host or it does not fit. */
static int relay_url(const char *address, const char *what, const char *id, char *out, size_t size)
{
	const char *p = address, *host, *end;
	const char *scheme = "http";
	int n, has_port = 0;

	while (isspace((unsigned char)*p))
		p++;
	if (strncasecmp(p, "https://", 8) == 0) {
		scheme = "https";
		p += 8;
	} else if (strncasecmp(p, "http://", 7) == 0) {
		p += 7;
	}
	host = p;
	for (end = host; *end && *end != '/' && *end != '?' && *end != '#' && !isspace((unsigned char)*end); end++)
		has_port |= *end == ':';
	if (end == host)
		return -1;
	n = snprintf(out, size, "%s://%.*s%s/relay/%s%s", scheme, (int)(end - host), host,
		has_port ? "" : ":52311", what, id ? id : "");
	for (p = out + strlen(scheme) + 3; *p && *p != '/'; p++)
		out[p - out] = (char)tolower((unsigned char)*p);  /* host names compare lowercased */
	return n > 0 && (size_t)n < size ? 0 : -1;
}

/* The whole reply body in *body (NUL-terminated; the caller frees it) and the status. */
static long exchange(const char *url, const char *post, size_t len, char **body)
{
	size_t size = 0;
	FILE *sink = open_memstream(body, &size);
	long status;

	*body = NULL;
	if (!sink)
		return -1;
	status = http_request(url, post, len, sink, RELAY_TIMEOUT);
	fclose(sink);
	return status;
}

int relay_registered(const char *files_path, const char *relay_address)
{
	char url[2048], *id = props_get(files_path, PROP_COMPUTER_ID), *relay = props_get(files_path, PROP_COMPUTER_RELAY);
	int same = id && relay && relay_url(relay_address, "register", NULL, url, sizeof url) == 0 && strcmp(url, relay) == 0;

	free(id);
	free(relay);
	return same;
}

int relay_register(const char *files_path, const char *password, const char *masthead, const char *relay_address)
{
	char url[2048], *request = NULL, *reply = NULL, *known = NULL;
	size_t len = 0;
	struct json *doc = NULL;
	const char *id;
	long status;
	int ret = -1;
	FILE *out;

	if ((!password && !masthead) || !relay_address || relay_url(relay_address, "register", NULL, url, sizeof url) != 0
			|| !(out = open_memstream(&request, &len)))
		return -1;
	if (password && relay_registered(files_path, relay_address))
		known = props_get(files_path, PROP_COMPUTER_ID);
	/* {"password": ..., "computer_id": <the id this relay gave earlier, if any>}, or {"masthead": ...} */
	fputs(password ? "{\"password\":" : "{\"masthead\":", out);
	json_write_string(out, password ? password : masthead);
	if (known) {
		fputs(",\"computer_id\":", out);
		json_write_string(out, known);
	}
	fputs("}", out);
	fclose(out);

	status = exchange(url, request, len, &reply);
	if (status == 200 && (doc = json_parse(reply)) && (id = json_string_of(doc, "computer_id")) && *id
			&& props_set(files_path, PROP_COMPUTER_ID, id) == 0) {
		props_set(files_path, PROP_COMPUTER_RELAY, url);
		props_set(files_path, 18, password);
		ret = 0;
	} else {
		fprintf(stderr, "[client-jni] relay registration at %s failed: %ld %s\n", url, status, reply ? reply : "");
	}
	json_free(doc);
	free(reply);
	free(request);
	free(known);
	return ret;
}

struct json *relay_fetch_actions(const char *relay_address, const char *computer_id)
{
	char url[2048], *reply = NULL;
	struct json *doc = NULL;
	long status;

	if (relay_url(relay_address, "actions/", computer_id, url, sizeof url) != 0)
		return NULL;
	status = exchange(url, NULL, 0, &reply);
	if (status != 200 || !(doc = json_parse(reply)) || !json_member(doc, "actions")) {
		if (status != -1)
			fprintf(stderr, "[client-jni] relay actions from %s: %ld %s\n", url, status, reply ? reply : "");
		json_free(doc);
		doc = NULL;
	}
	free(reply);
	return doc;
}

int relay_post_report(const char *relay_address, const char *computer_id, const char *body, size_t len)
{
	char url[2048], *reply = NULL;
	long status;

	if (relay_url(relay_address, "report/", computer_id, url, sizeof url) != 0)
		return -1;
	status = exchange(url, body, len, &reply);
	if (status != 200)
		fprintf(stderr, "[client-jni] relay report to %s: %ld %s\n", url, status, reply ? reply : "");
	free(reply);
	return status == 200 ? 0 : -1;
}

/* The stand-in masthead: "# comment" lines and "Key: value" lines. */
char *masthead_value(const char *masthead_path, const char *key)
{
	char *line = NULL, *result = NULL;
	size_t cap = 0, klen = strlen(key);
	ssize_t len;
	FILE *f;

	if (!masthead_path || !(f = fopen(masthead_path, "r")))
		return NULL;
	while (!result && (len = getline(&line, &cap, f)) >= 0) {
		char *v;
		while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
			line[--len] = '\0';
		if (line[0] == '#' || strncasecmp(line, key, klen) != 0 || line[klen] != ':')
			continue;
		for (v = line + klen + 1; *v == ' ' || *v == '\t'; v++)
			;
		result = strdup(v);
	}
	free(line);
	fclose(f);
	return result;
}
