/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: the app offers the server sent, and the SHA-1 that checks a hosted offer's
 * download.
 *
 * An "offers" action of the relay carries an offer list as recommendedapps/RecommendedAppsParser
 * reads one: {"offeredApps":{"android":[{"name", "identifier", "description", "publisher",
 * "criticality"?, "applicability"?, "category":[...], and one of "hosted":{"url", "sha1", "size",
 * "version", "versionCode"?, "releaseDate", "icon"?}, "linked":{"url", "icon"?} or "direct":{"url",
 * "size", "version", "releaseDate", "icon"?}}, ...]}}, icons in base64. The client keeps the
 * offers in <filesPath>/offers.json as {"modified":<ms>,"android":[...]}; "modified" moves forward
 * on every change (getLastOffersModificationTime).
 */
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#include "client.h"

#define OFFERS_FILE "offers.json"

static pthread_mutex_t offers_lock = PTHREAD_MUTEX_INITIALIZER;

char *read_text(const char *path)
{
	char *text = NULL;
	size_t len = 0;
	FILE *f = fopen(path, "rb"), *mem;
	char buf[8192];
	size_t n;

	if (!f)
		return NULL;
	if ((mem = open_memstream(&text, &len)) != NULL) {
		while ((n = fread(buf, 1, sizeof buf, f)) > 0)
			fwrite(buf, 1, n, mem);
		fclose(mem);
	}
	fclose(f);
	return text;
}

static struct json *load(const char *files_path)
{
	char path[PATH_MAX], *text;
	struct json *doc;

	snprintf(path, sizeof path, "%s/" OFFERS_FILE, files_path);
	text = read_text(path);
	doc = json_parse(text);
	free(text);
	return doc;
}

struct json *offers_load(const char *files_path)
{
	struct json *doc;

	pthread_mutex_lock(&offers_lock);
	doc = load(files_path);
	pthread_mutex_unlock(&offers_lock);
	return doc;
}

long offers_modified(const char *files_path)
{
	struct json *doc = offers_load(files_path);
	long modified = json_long_of(doc, "modified", 0);

	json_free(doc);
	return modified;
}

void offers_clear(const char *files_path)
{
	char path[PATH_MAX];

	snprintf(path, sizeof path, "%s/" OFFERS_FILE, files_path);
	pthread_mutex_lock(&offers_lock);
	unlink(path);
	pthread_mutex_unlock(&offers_lock);
}

const char *const OFFER_NAMES[] = { NULL, "hosted", "linked", "direct" };

int offer_type(const struct json *offer, const struct json **block)
{
	const struct json *b;
	int type;

	for (type = OFFER_HOSTED; type <= OFFER_DIRECT; type++)
		if ((b = json_member(offer, OFFER_NAMES[type])) != NULL && b->type == JSON_OBJECT) {
			if (block)
				*block = b;
			return type;
		}
	return 0;
}

static int same_offer(const struct json *a, const struct json *b)
{
	const char *ia = json_string_of(a, "identifier"), *ib = json_string_of(b, "identifier");
	return offer_type(a, NULL) == offer_type(b, NULL) && ia && ib && strcmp(ia, ib) == 0;
}

/* Writes the entries as the stored offers, "modified" after previous; offers_lock held. */
static int save(const char *files_path, long previous, const struct json **entries, size_t n)
{
	char path[PATH_MAX], tmp[PATH_MAX + 8];
	struct timespec now;
	long modified;
	size_t i;
	FILE *out;
	int ok;

	clock_gettime(CLOCK_REALTIME, &now);
	modified = (long)now.tv_sec * 1000 + now.tv_nsec / 1000000;
	if (modified <= previous)
		modified = previous + 1;
	snprintf(path, sizeof path, "%s/" OFFERS_FILE, files_path);
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	if (!(out = fopen(tmp, "w")))
		return -1;
	fprintf(out, "{\"modified\":%ld,\"android\":[", modified);
	for (i = 0; i < n; i++) {
		if (i)
			fputc(',', out);
		json_write(out, entries[i]);
	}
	fputs("]}\n", out);
	ok = !ferror(out);
	ok = fclose(out) == 0 && ok && rename(tmp, path) == 0;
	if (!ok)
		unlink(tmp);
	return ok ? 0 : -1;
}

static size_t count(const struct json *list)
{
	const struct json *e;
	size_t n = 0;

	for (e = list ? list->child : NULL; e; e = e->next)
		n++;
	return n;
}

int offers_store(const char *files_path, const struct json *list, int append)
{
	struct json *old;
	const struct json *known = NULL, *e, *f, **entries;
	size_t n = 0;
	int ret = -1;

	if (!list || list->type != JSON_ARRAY)
		return -1;
	pthread_mutex_lock(&offers_lock);
	old = load(files_path);
	if (append)
		known = json_member(old, "android");
	if ((entries = calloc(count(known) + count(list) + 1, sizeof *entries)) != NULL) {
		/* Appended offers replace the kept ones of the same type and identifier. */
		for (e = known ? known->child : NULL; e; e = e->next) {
			for (f = list->child; f && !same_offer(e, f); f = f->next)
				;
			if (!f)
				entries[n++] = e;
		}
		for (e = list->child; e; e = e->next)
			if (e->type == JSON_OBJECT)
				entries[n++] = e;
		ret = save(files_path, json_long_of(old, "modified", 0), entries, n);
		free(entries);
	}
	pthread_mutex_unlock(&offers_lock);
	json_free(old);
	return ret;
}

int offers_drop(const char *files_path, const char *what)
{
	char word[16], identifier[512], version[32];
	struct json *old;
	const struct json *known, *e, *block, **entries;
	size_t n = 0;
	int fields, type, dropped = 0;

	if (!what || (fields = sscanf(what, "%15s %511s %31s", word, identifier, version)) < 2)
		return -1;
	type = strcasecmp(word, "hosted") == 0 ? OFFER_HOSTED : strcasecmp(word, "linked") == 0 ? OFFER_LINKED
		: strcasecmp(word, "direct") == 0 ? OFFER_DIRECT : 0;
	pthread_mutex_lock(&offers_lock);
	old = load(files_path);
	known = json_member(old, "android");
	if ((entries = calloc(count(known) + 1, sizeof *entries)) != NULL) {
		for (e = known ? known->child : NULL; e; e = e->next) {
			const char *id = json_string_of(e, "identifier");
			block = NULL;
			if (offer_type(e, &block) == type && id && strcmp(id, identifier) == 0
					&& (fields < 3 || json_long_of(block, "versionCode", 0) == atol(version)))
				dropped++;
			else
				entries[n++] = e;
		}
		if (dropped && save(files_path, json_long_of(old, "modified", 0), entries, n) != 0)
			dropped = -1;
		free(entries);
	}
	pthread_mutex_unlock(&offers_lock);
	json_free(old);
	return dropped;
}

/* ---- SHA-1 (FIPS 180-4) ---- */

#define ROL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))

static void sha1_block(uint32_t h[5], const unsigned char *p)
{
	uint32_t w[80], a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f, k, t;
	int i;

	for (i = 0; i < 16; i++)
		w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
	for (; i < 80; i++)
		w[i] = ROL(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
	for (i = 0; i < 80; i++) {
		if (i < 20) {
			f = (b & c) | (~b & d);
			k = 0x5a827999;
		} else if (i < 40) {
			f = b ^ c ^ d;
			k = 0x6ed9eba1;
		} else if (i < 60) {
			f = (b & c) | (b & d) | (c & d);
			k = 0x8f1bbcdc;
		} else {
			f = b ^ c ^ d;
			k = 0xca62c1d6;
		}
		t = ROL(a, 5) + f + e + k + w[i];
		e = d;
		d = c;
		c = ROL(b, 30);
		b = a;
		a = t;
	}
	h[0] += a;
	h[1] += b;
	h[2] += c;
	h[3] += d;
	h[4] += e;
}

int sha1_file(const char *path, char hex[41])
{
	uint32_t h[5] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };
	unsigned char block[64];
	uint64_t bits = 0;
	size_t n, fill = 0;
	FILE *f = fopen(path, "rb");
	int i;

	if (!f)
		return -1;
	while ((n = fread(block + fill, 1, sizeof block - fill, f)) > 0) {
		fill += n;
		bits += (uint64_t)n * 8;
		if (fill == sizeof block) {
			sha1_block(h, block);
			fill = 0;
		}
	}
	fclose(f);
	block[fill++] = 0x80;
	if (fill > 56) {
		memset(block + fill, 0, sizeof block - fill);
		sha1_block(h, block);
		fill = 0;
	}
	memset(block + fill, 0, 56 - fill);
	for (i = 0; i < 8; i++)
		block[56 + i] = (unsigned char)(bits >> (56 - 8 * i));
	sha1_block(h, block);
	for (i = 0; i < 5; i++)
		sprintf(hex + 8 * i, "%08x", h[i]);
	return 0;
}
