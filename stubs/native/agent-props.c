/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: the agent properties behind ServiceThread.getAgentProperty/setAgentProperty.
 *
 * They live in <filesPath>/agent.properties, one "key=value" line each, the value escaped so a
 * line holds exactly one property ("\\" for a backslash, "\n" and "\r" for line breaks). A key
 * with no line gets its default below, or no value (null on the Java side).
 */
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "client.h"

#define PROPS_FILE "agent.properties"

/* Defaults, in the units the Java callers read them in. */
static const char *const defaults[] = {
	[2]  = "1",   /* troubleshooting enabled: MainActivity's menu (Misc.isTrue) */
	[4]  = "15",  /* service alarm, minutes (TemAgentService.StartServiceAlarm; 0 = no alarm) */
	[5]  = "10",  /* report interval, minutes (ServiceThread.CheckReportStatus): below the alarm's
	               * period, so each alarm finds the last report old enough and asks for one */
	[11] = "1",   /* security screen row and menu (Misc.isTrue) */
	[13] = "1",   /* foreground notification allowed (TemAgentService.makeForeground) */
	[14] = "5",   /* report wakelock, minutes (ServiceThread.CheckReportStatus) */
	[15] = "30",  /* GPS fix timeout, seconds (GpsManager) */
	[16] = "100", /* GPS update distance, metres (GpsManager) */
	[17] = "5",   /* GPS update interval, minutes (GpsManager, GPSInspectors) */
	[19] = "1",   /* "Report now" shown on the main screen (Misc.isTrue) */
};

static pthread_mutex_t props_lock = PTHREAD_MUTEX_INITIALIZER;

static int props_path(char *buf, const char *files_path, const char *suffix)
{
	int n = snprintf(buf, PATH_MAX, "%s/%s%s", files_path, PROPS_FILE, suffix);
	return n > 0 && n < PATH_MAX ? 0 : -1;
}

/* The line's value if it holds key (line without its line break), else NULL. */
static const char *value_of(const char *line, int key)
{
	char *end;
	long k = strtol(line, &end, 10);
	return end != line && *end == '=' && k == key ? end + 1 : NULL;
}

static char *unescape(const char *s)
{
	char *out = malloc(strlen(s) + 1), *o = out;
	if (!out)
		return NULL;
	for (; *s; s++) {
		if (*s == '\\' && s[1]) {
			s++;
			*o++ = *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
		} else {
			*o++ = *s;
		}
	}
	*o = '\0';
	return out;
}

static void write_escaped(FILE *f, const char *s)
{
	for (; *s; s++) {
		if (*s == '\\')
			fputs("\\\\", f);
		else if (*s == '\n')
			fputs("\\n", f);
		else if (*s == '\r')
			fputs("\\r", f);
		else
			fputc(*s, f);
	}
}

char *props_get(const char *files_path, int key)
{
	char path[PATH_MAX], *line = NULL, *result = NULL;
	size_t cap = 0;
	ssize_t len;
	int found = 0;
	FILE *f;

	if (key <= 0 || props_path(path, files_path, "") != 0)
		return NULL;
	pthread_mutex_lock(&props_lock);
	if ((f = fopen(path, "r")) != NULL) {
		while (!found && (len = getline(&line, &cap, f)) >= 0) {
			const char *v;
			if (len > 0 && line[len - 1] == '\n')
				line[len - 1] = '\0';
			if ((v = value_of(line, key)) != NULL) {
				result = unescape(v);
				found = 1;
			}
		}
		free(line);
		fclose(f);
	}
	pthread_mutex_unlock(&props_lock);
	if (!found && key < (int)(sizeof defaults / sizeof defaults[0]) && defaults[key])
		result = strdup(defaults[key]);
	return result;
}

int props_set(const char *files_path, int key, const char *value)
{
	char path[PATH_MAX], tmp[PATH_MAX], *line = NULL;
	size_t cap = 0;
	ssize_t len;
	int ok;
	FILE *in, *out;

	if (key <= 0 || props_path(path, files_path, "") != 0 || props_path(tmp, files_path, ".tmp") != 0)
		return -1;
	pthread_mutex_lock(&props_lock);
	/* Copy the other keys' lines to a new file, add this one, and move it into place. */
	if ((out = fopen(tmp, "w")) == NULL) {
		pthread_mutex_unlock(&props_lock);
		return -1;
	}
	if ((in = fopen(path, "r")) != NULL) {
		while ((len = getline(&line, &cap, in)) >= 0) {
			if (len > 0 && line[len - 1] == '\n')
				line[--len] = '\0';
			if (len > 0 && !value_of(line, key))
				fprintf(out, "%s\n", line);
		}
		free(line);
		fclose(in);
	}
	if (value) {
		fprintf(out, "%d=", key);
		write_escaped(out, value);
		fputc('\n', out);
	}
	ok = !ferror(out);
	ok = (fclose(out) == 0) && ok && rename(tmp, path) == 0;
	if (!ok)
		unlink(tmp);
	pthread_mutex_unlock(&props_lock);
	return ok ? 0 : -1;
}

void props_clear(const char *files_path)
{
	char path[PATH_MAX];

	if (props_path(path, files_path, "") != 0)
		return;
	pthread_mutex_lock(&props_lock);
	unlink(path);
	pthread_mutex_unlock(&props_lock);
}
