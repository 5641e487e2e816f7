/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: what the source files of the stand-in share.
 */
#ifndef CLIENT_STANDIN_H
#define CLIENT_STANDIN_H

#include <stddef.h>
#include <stdio.h>

#include <jni.h>

/* ---- agent-props.c ---- */

/* Agent properties, keyed as com.fenvezo.engine.jni.AgentPropertyKeys, and one key of the
 * stand-in's own, which the Java side never asks for. */
#define PROP_COMPUTER_ID 1001   /* the id the relay gave this device at registration */
#define PROP_COMPUTER_RELAY 1002   /* the relay that gave it: its registration URL */
#define PROP_GEOFENCES 1003   /* the ids of the geofences the server sent, one a line */

/* The stored value, else the key's default, else NULL. The caller frees the result. */
char *props_get(const char *files_path, int key);
/* Stores value, or removes the key when value is NULL. 0 on success, -1 on failure. */
int props_set(const char *files_path, int key, const char *value);
/* Removes the properties file. */
void props_clear(const char *files_path);

/* ---- http.c: HTTP(S) with libcurl ---- */

/* GET url, or POST body (len bytes, sent as application/json) when body is not NULL, writing
 * the response body to sink. Returns the HTTP status, or -1 when no HTTP reply came (connection,
 * TLS or timeout failure). TLS is verified, against the CA file named by FENVEZO_CA_CERT when
 * that is set, else the system's. timeout in seconds; 0 or less means 30. */
long http_request(const char *url, const char *body, size_t len, FILE *sink, int timeout);
/* Downloads url into path, giving up once *cancel is set. The HTTP status; else -1 (no reply),
 * -2 (the file cannot be written) or -3 (cancelled), with error set. */
long download_file(const char *url, const char *path, const volatile int *cancel, char *error, size_t size);

/* ---- json.c: a small JSON reader and a string writer ---- */

enum json_type { JSON_NULL, JSON_FALSE, JSON_TRUE, JSON_NUMBER, JSON_STRING, JSON_ARRAY, JSON_OBJECT };

struct json {
	enum json_type type;
	char *key;            /* of an object member */
	char *string;         /* JSON_STRING, UTF-8 */
	double number;        /* JSON_NUMBER */
	struct json *child;   /* first element or member of an array or object */
	struct json *next;    /* next sibling */
};

/* The parsed document, or NULL when text is not one JSON value. Free it with json_free. */
struct json *json_parse(const char *text);
void json_free(struct json *value);
/* The member of an object, or NULL. */
const struct json *json_member(const struct json *object, const char *key);
/* The member's text if it is a string, else NULL. */
const char *json_string_of(const struct json *object, const char *key);
/* The member's value if it is a number, else fallback. */
long json_long_of(const struct json *object, const char *key, long fallback);
/* Writes s as a quoted JSON string. */
void json_write_string(FILE *out, const char *s);
/* Writes a value as JSON text. */
void json_write(FILE *out, const struct json *value);

/* ---- relay.c: the relay and the masthead of the stand-in management server ---- */

/* Registers this device with the relay at relay_address: with the enrollment password (an
 * enrollment reply's enroll_url), or, password NULL, with the text of the deployed masthead. Stores
 * the computer id the relay gives (PROP_COMPUTER_ID), the relay (PROP_COMPUTER_RELAY) and the
 * password (agent property 18). 0 on success, -1 on failure. */
int relay_register(const char *files_path, const char *password, const char *masthead, const char *relay_address);
/* 1 when the kept computer id was given by the relay at relay_address, else 0. */
int relay_registered(const char *files_path, const char *relay_address);
/* The actions queued for the computer at the relay, as the relay's reply ({"actions": [...]}),
 * or NULL. */
struct json *relay_fetch_actions(const char *relay_address, const char *computer_id);
/* Posts a report body ({"computer_id": ..., "reports": [...]}) to the relay. 0 on success. */
int relay_post_report(const char *relay_address, const char *computer_id, const char *body, size_t len);
/* The value of "key: value" in the masthead file (key matched ignoring case), or NULL. The
 * caller frees it. */
char *masthead_value(const char *masthead_path, const char *key);

/* ---- inspect.c: what the client asks the app when it reports ---- */

/* Writes {"kind":"inspectors", ...}: the answers of the ServiceThread's (self's) query callbacks,
 * called on this, the client's Java thread, about the device and the offers and geofences kept in
 * files_path. */
void inspect_write(JNIEnv *env, jobject self, const char *files_path, FILE *out);

/* ---- offers.c: the offers the server sent ---- */

/* The whole file, NUL-terminated, or NULL. The caller frees it. */
char *read_text(const char *path);

/* Offer types of com.fenvezo.engine.jni.RecommendedApp, and their names (OFFER_NAMES[type]). */
enum { OFFER_HOSTED = 1, OFFER_LINKED = 2, OFFER_DIRECT = 3 };
extern const char *const OFFER_NAMES[];

/* The kept offers, {"modified":<ms>,"android":[...]}, or NULL when there are none. */
struct json *offers_load(const char *files_path);
/* When the kept offers last changed (ms), 0 when there are none. */
long offers_modified(const char *files_path);
/* Keeps list (an "android" array) as the offers, or adds it to them (append), replacing those
 * of the same type and identifier. 0 on success, -1 on failure. */
int offers_store(const char *files_path, const struct json *list, int append);
/* Drops the offers "<hosted|linked|direct> <identifier> [versionCode]" names: how many, or -1. */
int offers_drop(const char *files_path, const char *what);
/* Forgets the offers. */
void offers_clear(const char *files_path);
/* The type of an offer entry (OFFER_*, 0 when it has none), its type's block in *block. */
int offer_type(const struct json *offer, const struct json **block);
/* The SHA-1 of a file as 40 lowercase hex digits. 0 on success, -1 when it cannot be read. */
int sha1_file(const char *path, char hex[41]);

#endif
