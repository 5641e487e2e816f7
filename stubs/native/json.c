/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: a small JSON reader (RFC 8259 values, strings decoded to UTF-8) and writer, for
 * the relay's replies, the reports posted to it and the offers the client keeps.
 */
#include <stdlib.h>
#include <string.h>

#include "client.h"

#define MAX_DEPTH 64

struct parser {
	const char *p;
	int depth;
};

static struct json *parse_value(struct parser *ps);

static void skip_space(struct parser *ps)
{
	while (*ps->p == ' ' || *ps->p == '\t' || *ps->p == '\n' || *ps->p == '\r')
		ps->p++;
}

static int hex4(const char *s, unsigned *out)
{
	unsigned v = 0;
	int i;

	for (i = 0; i < 4; i++) {
		char c = s[i];
		v <<= 4;
		if (c >= '0' && c <= '9')
			v |= c - '0';
		else if (c >= 'a' && c <= 'f')
			v |= c - 'a' + 10;
		else if (c >= 'A' && c <= 'F')
			v |= c - 'A' + 10;
		else
			return -1;
	}
	*out = v;
	return 0;
}

static char *put_utf8(char *o, unsigned cp)
{
	if (cp < 0x80) {
		*o++ = (char)cp;
	} else if (cp < 0x800) {
		*o++ = (char)(0xc0 | cp >> 6);
		*o++ = (char)(0x80 | (cp & 0x3f));
	} else if (cp < 0x10000) {
		*o++ = (char)(0xe0 | cp >> 12);
		*o++ = (char)(0x80 | ((cp >> 6) & 0x3f));
		*o++ = (char)(0x80 | (cp & 0x3f));
	} else {
		*o++ = (char)(0xf0 | cp >> 18);
		*o++ = (char)(0x80 | ((cp >> 12) & 0x3f));
		*o++ = (char)(0x80 | ((cp >> 6) & 0x3f));
		*o++ = (char)(0x80 | (cp & 0x3f));
	}
	return o;
}

/* At the opening quote; the decoded text, or NULL. Decoding never makes text longer. */
static char *parse_string(struct parser *ps)
{
	const char *s = ++ps->p, *e = s;
	char *out, *o;

	while (*e && *e != '"')
		e += (*e == '\\' && e[1]) ? 2 : 1;
	if (*e != '"' || !(out = malloc((size_t)(e - s) + 1)))
		return NULL;
	for (o = out; s < e; s++) {
		unsigned cp, low;
		if ((unsigned char)*s < 0x20)
			goto bad;
		if (*s != '\\') {
			*o++ = *s;
			continue;
		}
		switch (*++s) {
		case '"': case '\\': case '/': *o++ = *s; break;
		case 'b': *o++ = '\b'; break;
		case 'f': *o++ = '\f'; break;
		case 'n': *o++ = '\n'; break;
		case 'r': *o++ = '\r'; break;
		case 't': *o++ = '\t'; break;
		case 'u':
			if (e - s < 5 || hex4(s + 1, &cp) != 0)
				goto bad;
			s += 4;
			if (cp >= 0xd800 && cp < 0xdc00 && e - s >= 7 && s[1] == '\\' && s[2] == 'u'
					&& hex4(s + 3, &low) == 0 && low >= 0xdc00 && low < 0xe000) {
				cp = 0x10000 + ((cp - 0xd800) << 10) + (low - 0xdc00);
				s += 6;
			} else if (cp >= 0xd800 && cp < 0xe000) {
				cp = 0xfffd;  /* a lone surrogate */
			}
			o = put_utf8(o, cp);
			break;
		default:
			goto bad;
		}
	}
	*o = '\0';
	ps->p = e + 1;
	return out;
bad:
	free(out);
	return NULL;
}

/* The elements of an array (close ']') or members of an object (close '}'), into v->child. */
static int parse_items(struct parser *ps, struct json *v, char close)
{
	struct json **tail = &v->child;

	ps->p++;
	skip_space(ps);
	if (*ps->p == close) {
		ps->p++;
		return 0;
	}
	for (;;) {
		char *key = NULL;
		struct json *item;
		skip_space(ps);
		if (close == '}') {
			if (*ps->p != '"' || !(key = parse_string(ps)))
				return -1;
			skip_space(ps);
			if (*ps->p != ':') {
				free(key);
				return -1;
			}
			ps->p++;
		}
		if (!(item = parse_value(ps))) {
			free(key);
			return -1;
		}
		item->key = key;
		*tail = item;
		tail = &item->next;
		skip_space(ps);
		if (*ps->p == ',') {
			ps->p++;
		} else if (*ps->p == close) {
			ps->p++;
			return 0;
		} else {
			return -1;
		}
	}
}

#define IS_DIGIT(c) ((c) >= '0' && (c) <= '9')

/* A number, read by hand: strtod would follow the C locale's decimal point, which a JVM may
 * have set to the user's. */
static int parse_number(struct parser *ps, double *out)
{
	const char *q = ps->p;
	double value = 0, scale = 0.1;
	int negative = *q == '-', exponent = 0, sign = 1;

	q += negative;
	if (!IS_DIGIT(*q))
		return -1;
	while (IS_DIGIT(*q))
		value = value * 10 + (*q++ - '0');
	if (*q == '.') {
		if (!IS_DIGIT(q[1]))
			return -1;
		for (q++; IS_DIGIT(*q); scale /= 10)
			value += (*q++ - '0') * scale;
	}
	if (*q == 'e' || *q == 'E') {
		q++;
		if (*q == '+' || *q == '-')
			sign = *q++ == '-' ? -1 : 1;
		if (!IS_DIGIT(*q))
			return -1;
		while (IS_DIGIT(*q)) {
			if (exponent < 400)
				exponent = exponent * 10 + (*q - '0');
			q++;
		}
		for (; exponent > 0; exponent--)
			value = sign > 0 ? value * 10 : value / 10;
	}
	*out = negative ? -value : value;
	ps->p = q;
	return 0;
}

static struct json *parse_value(struct parser *ps)
{
	struct json *v;

	skip_space(ps);
	if (!(v = calloc(1, sizeof *v)))
		return NULL;
	switch (*ps->p) {
	case '{':
	case '[':
		v->type = *ps->p == '{' ? JSON_OBJECT : JSON_ARRAY;
		if (++ps->depth > MAX_DEPTH || parse_items(ps, v, *ps->p == '{' ? '}' : ']') != 0)
			goto bad;
		ps->depth--;
		return v;
	case '"':
		v->type = JSON_STRING;
		if (!(v->string = parse_string(ps)))
			goto bad;
		return v;
	case 't':
	case 'f':
	case 'n': {
		static const char *const words[] = { "null", "false", "true" };
		int i;
		for (i = 0; i < 3; i++)
			if (strncmp(ps->p, words[i], strlen(words[i])) == 0) {
				v->type = (enum json_type)i;  /* JSON_NULL, JSON_FALSE, JSON_TRUE */
				ps->p += strlen(words[i]);
				return v;
			}
		goto bad;
	}
	default:
		v->type = JSON_NUMBER;
		if (parse_number(ps, &v->number) != 0)
			goto bad;
		return v;
	}
bad:
	json_free(v);
	return NULL;
}

struct json *json_parse(const char *text)
{
	struct parser ps = { text, 0 };
	struct json *v;

	if (!text || !(v = parse_value(&ps)))
		return NULL;
	skip_space(&ps);
	if (*ps.p) {
		json_free(v);
		return NULL;
	}
	return v;
}

void json_free(struct json *v)
{
	while (v) {
		struct json *next = v->next;
		json_free(v->child);
		free(v->key);
		free(v->string);
		free(v);
		v = next;
	}
}

const struct json *json_member(const struct json *object, const char *key)
{
	const struct json *m;

	if (!object || object->type != JSON_OBJECT)
		return NULL;
	for (m = object->child; m; m = m->next)
		if (m->key && strcmp(m->key, key) == 0)
			return m;
	return NULL;
}

const char *json_string_of(const struct json *object, const char *key)
{
	const struct json *m = json_member(object, key);
	return m && m->type == JSON_STRING ? m->string : NULL;
}

long json_long_of(const struct json *object, const char *key, long fallback)
{
	const struct json *m = json_member(object, key);
	return m && m->type == JSON_NUMBER && m->number > -2e18 && m->number < 2e18 ? (long)m->number : fallback;
}

void json_write_string(FILE *out, const char *s)
{
	fputc('"', out);
	for (; s && *s; s++) {
		unsigned char c = (unsigned char)*s;
		if (c == '"' || c == '\\')
			fprintf(out, "\\%c", c);
		else if (c == '\n')
			fputs("\\n", out);
		else if (c == '\r')
			fputs("\\r", out);
		else if (c == '\t')
			fputs("\\t", out);
		else if (c < 0x20)
			fprintf(out, "\\u%04x", c);
		else
			fputc(c, out);
	}
	fputc('"', out);
}

void json_write(FILE *out, const struct json *v)
{
	const struct json *m;

	switch (v->type) {
	case JSON_NULL: fputs("null", out); break;
	case JSON_FALSE: fputs("false", out); break;
	case JSON_TRUE: fputs("true", out); break;
	case JSON_STRING: json_write_string(out, v->string); break;
	case JSON_NUMBER:
		/* Whole numbers as integers; others with a point, whatever the C locale says. */
		if (v->number == (double)(long long)v->number) {
			fprintf(out, "%lld", (long long)v->number);
		} else {
			char text[64], *c;
			snprintf(text, sizeof text, "%.17g", v->number);
			for (c = text; *c; c++)
				if (*c == ',')
					*c = '.';
			fputs(text, out);
		}
		break;
	case JSON_ARRAY:
	case JSON_OBJECT:
		fputc(v->type == JSON_ARRAY ? '[' : '{', out);
		for (m = v->child; m; m = m->next) {
			if (m != v->child)
				fputc(',', out);
			if (v->type == JSON_OBJECT) {
				json_write_string(out, m->key);
				fputc(':', out);
			}
			json_write(out, m);
		}
		fputc(v->type == JSON_ARRAY ? ']' : '}', out);
		break;
	}
}
