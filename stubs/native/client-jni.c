/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric. It exports the native methods of com.fenvezo.engine.service.ServiceThread and
 * com.fenvezo.engine.relevance.RelevanceBridge that the Java code calls and behaves as a plain
 * engine:
 *
 *  - startNativeService runs the client on the calling Java thread until stopNativeService or
 *    StopClient: it calls back InitializationInfo, then takes work from a queue and carries it
 *    out. Every call back into Java happens there, on the thread that entered native code; the
 *    other natives only queue work or set a flag and signal.
 *  - A check-in (queued at start, by sendCheckReportStatus, and by the report-now and push
 *    packets of lib/UdpPackets given to sendUDPMessage) switches location services on
 *    (nativeSetGmsState(true), for geofences; the app's "Allow GPS" decides). When agent
 *    property 3 (else the deployed masthead's RelayUrl) names a relay, it registers there with
 *    the deployed masthead unless the kept computer id came from that relay (registerAgent at
 *    enrollment, or an earlier check-in), then fetches the actions queued for the device there
 *    (relay.c) and runs each "command" action through ServiceThread.nativeExecuteCommand on a
 *    native thread of its own (an unoffer, 53, then drops the offer from those it keeps;
 *    geofence commands 66-68 carried out change the geofence ids it keeps), attached to the JVM
 *    for the call (the one exception to the rule above; the loop waits for it); it carries out
 *    the other kinds itself: "message" {"action_id"? (else the seq), "title", "body", "duration"?
 *    (ms, 0: stays), "completion"?} through nativeShowMessage or nativeShowCompletionMessage,
 *    "remove message" {"action_id"} through nativeRemoveMessage, "offers" {"append"?,
 *    "offeredApps":{"android":[...]}} (offers.c) through nativeRecommendApps, and "unoffer"
 *    {"argument": "<hosted|linked|direct> <identifier> [versionCode]"} by dropping the offers
 *    and handing the rest through nativeRecommendApps(false), then UnofferApp. It posts the
 *    results and the app's answers to the client's queries (inspect.c) to the relay's report
 *    sink and ends with ReportStatus(true, now). Each check-in and each action it carries out
 *    adds a line to the client's log of the day, <filesPath>/__BESData/__Global/Logs/<yyyyMMdd>.log.
 *  - Offers: getRecommendedApps builds com.fenvezo.engine.jni.RecommendedApp objects from the
 *    kept offers (an icon goes to a file of its own, as RecommendedApp reads it);
 *    getLastOffersModificationTime tells when they last changed. sendDownloadAppOfferRequest
 *    downloads a hosted offer's APK with libcurl on a thread of its own, one at a time, into
 *    <filesPath>/downloads/, checks its SHA-1, and the loop answers through
 *    DownloadAppOfferResponse (an AppOfferDownloadStatus ordinal); sendDownloadAppOfferCancel
 *    stops it, answered as Cancelled.
 *  - Status of the ServiceThread that last entered startNativeService: 11 while that runs, 22
 *    after it returned; 33 for every other instance (not started) and after resetNative.
 *  - Agent properties: agent-props.c; property 1 (company name) defaults to the deployed
 *    masthead's CompanyName. getCRC32 is zlib's CRC32. evaluateRelevance knows plain literals
 *    only. httpGet/httpPost: http.c (libcurl). registerAgent and the relay: relay.c, against
 *    the stand-in management server (stubs/server).
 */
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#include <jni.h>
#include <zlib.h>

#include "client.h"

#define ST(name) Java_com_fenvezo_engine_service_ServiceThread_##name
#define RB(name) Java_com_fenvezo_engine_relevance_RelevanceBridge_##name

enum { STATUS_RUNNING = 11, STATUS_STOPPED = 22, STATUS_NOT_STARTED = 33 };

/* Command ids of jni/ClientCommandID that the packets carry. */
enum { CMD_WAKE_FROM_DEEP_SLEEP = 22 };

/* How long the loop waits for a command action's callback before reporting it as timed out. */
#define COMMAND_TIMEOUT_SECONDS 120

#define MASTHEAD_FILE "actionsite.afxm"
/* The client's log of the day, <day>.log (lib/ApplicationPaths.getLogFilePath). */
#define LOG_FOLDER "__BESData/__Global/Logs"

/* Work for the client loop. */
enum work_kind {
	WORK_CHECK_IN = 1,  /* gather what is due and report */
	WORK_DOWNLOAD_ANSWER,  /* answer a download request (download) */
};

/* AppOfferDownloadStatus ordinals. */
enum { DL_BUSY, DL_CONFIGURATION_ERROR, DL_SUCCESS, DL_ERROR, DL_IN_PROGRESS, DL_NOT_AVAILABLE,
	DL_CANCELLED, DL_DOWNLOAD_FAILED, DL_IO_FAILURE, DL_KILLED, DL_HASH_MISMATCH };

/* A hosted offer's download, owned by its thread until it is queued for the answer. */
struct download {
	char *name, *url, *sha1;
	char path[PATH_MAX + 64];
	char error[512];
	int status;
	volatile int cancel;
};

struct work {
	enum work_kind kind;
	struct download *download;
	struct work *next;
};

static struct {
	pthread_mutex_t lock;
	pthread_cond_t changed;   /* broadcast on new work, on a stop request and when the loop ends */
	int status;               /* of owner */
	int stop;                 /* the loop should return */
	jweak owner;              /* the ServiceThread that last entered startNativeService */
	pthread_t loop_thread;
	struct work *head, *tail;
	struct download *download;  /* the one under way */
	char files_path[PATH_MAX];  /* the last one Java named; resetNative has no argument */
} C = { .lock = PTHREAD_MUTEX_INITIALIZER, .changed = PTHREAD_COND_INITIALIZER,
	.status = STATUS_NOT_STARTED };

/* ---- helpers ---- */

/* Copies a Java string into buf; -1 if it is null or does not fit. */
static int jstr_copy(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;
	int ok;

	if (!s || !(chars = (*env)->GetStringUTFChars(env, s, NULL)))
		return -1;
	ok = strlen(chars) < size;
	if (ok)
		strcpy(buf, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return ok ? 0 : -1;
}

/* A Java string of UTF-8 text, standard or modified (NewStringUTF wants modified UTF-8, which
 * differs beyond the BMP); null for NULL. */
static jstring utf8_string(JNIEnv *env, const char *s)
{
	size_t k = 0;
	jchar *u;
	const unsigned char *p = (const unsigned char *)s;
	jstring result;

	if (!s || !(u = malloc((strlen(s) + 1) * sizeof *u)))
		return NULL;
	while (*p) {
		unsigned cp = *p++;
		int more = cp >= 0xf0 ? 3 : cp >= 0xe0 ? 2 : cp >= 0xc0 ? 1 : 0;
		if (more)
			cp &= 0x3f >> more;
		for (; more && (*p & 0xc0) == 0x80; more--)
			cp = cp << 6 | (*p++ & 0x3f);
		if (cp >= 0x10000) {
			u[k++] = (jchar)(0xd800 + ((cp - 0x10000) >> 10));
			u[k++] = (jchar)(0xdc00 + ((cp - 0x10000) & 0x3ff));
		} else {
			u[k++] = (jchar)cp;
		}
	}
	result = (*env)->NewString(env, u, (jsize)k);
	free(u);
	return result;
}

static void remember_files_path(const char *path)
{
	pthread_mutex_lock(&C.lock);
	strcpy(C.files_path, path);
	pthread_mutex_unlock(&C.lock);
}

static void download_free(struct download *d)
{
	if (d) {
		free(d->name);
		free(d->url);
		free(d->sha1);
		free(d);
	}
}

/* Drops queued work; C.lock held. */
static void drop_work(void)
{
	while (C.head) {
		struct work *w = C.head;
		C.head = w->next;
		download_free(w->download);
		free(w);
	}
	C.tail = NULL;
}

/* Puts w at the end of the queue and wakes the loop; C.lock held. */
static void append_work(struct work *w)
{
	if (C.tail)
		C.tail->next = w;
	else
		C.head = w;
	C.tail = w;
	pthread_cond_broadcast(&C.changed);
}

/* Queues a check-in for the running client: 0, or -1 when no client runs. A check-in already
 * waiting covers a new one. */
static int queue_check_in(void)
{
	struct work *w;
	int ret = -1;

	pthread_mutex_lock(&C.lock);
	if (C.status == STATUS_RUNNING && !C.stop) {
		for (w = C.head; w && w->kind != WORK_CHECK_IN; w = w->next)
			;
		if (w) {
			ret = 0;
		} else if ((w = calloc(1, sizeof *w)) != NULL) {
			w->kind = WORK_CHECK_IN;
			append_work(w);
			ret = 0;
		}
	}
	pthread_mutex_unlock(&C.lock);
	return ret;
}

/* Queues a download's answer for the loop, or frees the download when no client runs. */
static void queue_download_answer(struct download *d)
{
	struct work *w = calloc(1, sizeof *w);

	pthread_mutex_lock(&C.lock);
	if (w && C.status == STATUS_RUNNING && !C.stop) {
		w->kind = WORK_DOWNLOAD_ANSWER;
		w->download = d;
		append_work(w);
		w = NULL;
		d = NULL;
	}
	pthread_mutex_unlock(&C.lock);
	free(w);
	download_free(d);
}

/* Waits for the next piece of work; NULL once the client is to stop. */
static struct work *next_work(void)
{
	struct work *w = NULL;

	pthread_mutex_lock(&C.lock);
	while (!C.stop && !C.head)
		pthread_cond_wait(&C.changed, &C.lock);
	if (!C.stop) {
		w = C.head;
		C.head = w->next;
		if (!C.head)
			C.tail = NULL;
	}
	pthread_mutex_unlock(&C.lock);
	return w;
}

static void request_stop(void)
{
	pthread_mutex_lock(&C.lock);
	if (C.status == STATUS_RUNNING) {
		C.stop = 1;
		pthread_cond_broadcast(&C.changed);
	}
	pthread_mutex_unlock(&C.lock);
}

/* Calls a void method of the ServiceThread; a Java exception is printed and cleared so the
 * client goes on. */
static void call_back(JNIEnv *env, jobject self, jmethodID method, ...)
{
	va_list args;

	if (!method)
		return;
	va_start(args, method);
	(*env)->CallVoidMethodV(env, self, method, args);
	va_end(args);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jmethodID method_of(JNIEnv *env, jobject self, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);

	if (!m) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "[client-jni] ServiceThread has no %s%s\n", name, sig);
	}
	(*env)->DeleteLocalRef(env, cls);
	return m;
}

/* Appends "At HH:MM:SS +zzzz - <text>" to the client's log of the day under the files path. */
static void client_log(const char *files, const char *format, ...)
{
	char path[PATH_MAX + 64], stamp[32], *p;
	time_t now = time(NULL);
	struct tm tm;
	va_list args;
	FILE *f;

	localtime_r(&now, &tm);
	snprintf(path, sizeof path, "%s/" LOG_FOLDER "/", files);
	for (p = path + strlen(files) + 1; (p = strchr(p, '/')) != NULL; *p++ = '/') {
		*p = '\0';
		mkdir(path, 0700);
	}
	strftime(stamp, sizeof stamp, "%Y%m%d", &tm);
	strncat(path, stamp, sizeof path - strlen(path) - 5);
	strcat(path, ".log");
	if (!(f = fopen(path, "a")))
		return;
	strftime(stamp, sizeof stamp, "%H:%M:%S %z", &tm);
	fprintf(f, "At %s - ", stamp);
	va_start(args, format);
	vfprintf(f, format, args);
	va_end(args);
	fputc('\n', f);
	fclose(f);
}

/* ---- command actions, each on a thread of its own ---- */

/* Shared by the loop and the command's thread; the last of the two to let go frees it. */
struct command_job {
	pthread_mutex_t lock;
	pthread_cond_t finished;
	int done, refs;
	JavaVM *vm;
	jobject target;       /* a global ref of the ServiceThread, dropped by the command's thread */
	jmethodID method;     /* nativeExecuteCommand, looked up on the Java thread */
	jint id;
	char *argument;
	jboolean result;
	char *error;
};

static void job_release(struct command_job *j)
{
	int last;

	pthread_mutex_lock(&j->lock);
	last = --j->refs == 0;
	pthread_mutex_unlock(&j->lock);
	if (last) {
		pthread_mutex_destroy(&j->lock);
		pthread_cond_destroy(&j->finished);
		free(j->argument);
		free(j->error);
		free(j);
	}
}

/* The pending exception's toString() (NULL when none), after printing and clearing it. The caller
 * frees the result. */
static char *exception_text(JNIEnv *env)
{
	jthrowable ex = (*env)->ExceptionOccurred(env);
	jclass cls;
	jmethodID to_string;
	jstring text = NULL;
	const char *chars;
	char *result = NULL;

	if (!ex)
		return NULL;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	cls = (*env)->GetObjectClass(env, ex);
	to_string = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
	if (to_string)
		text = (*env)->CallObjectMethod(env, ex, to_string);
	(*env)->ExceptionClear(env);
	if (text && (chars = (*env)->GetStringUTFChars(env, text, NULL)) != NULL) {
		result = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	return result ? result : strdup("exception");
}

static void *command_thread(void *arg)
{
	struct command_job *j = arg;
	JavaVMAttachArgs attach = { JNI_VERSION_1_6, "client-command", NULL };
	JNIEnv *env;
	jboolean result = JNI_FALSE;
	char *error = NULL;

	if ((*j->vm)->AttachCurrentThread(j->vm, (void **)&env, &attach) == JNI_OK) {
		jstring argument = utf8_string(env, j->argument);
		/* boolean nativeExecuteCommand(int actionID, String actionParam) */
		result = (*env)->CallBooleanMethod(env, j->target, j->method, j->id, argument);
		if ((*env)->ExceptionCheck(env)) {
			error = exception_text(env);
			result = JNI_FALSE;
		}
		if (argument)
			(*env)->DeleteLocalRef(env, argument);
		(*env)->DeleteGlobalRef(env, j->target);
		(*j->vm)->DetachCurrentThread(j->vm);
	} else {
		error = strdup("cannot attach a thread to the JVM");
	}
	pthread_mutex_lock(&j->lock);
	j->result = result;
	j->error = error;
	j->done = 1;
	pthread_cond_broadcast(&j->finished);
	pthread_mutex_unlock(&j->lock);
	job_release(j);
	return NULL;
}

/* Runs nativeExecuteCommand(id, argument) on a new thread and waits for it; its result, with
 * *error set (to free) when it threw, could not run or timed out. */
static jboolean run_command(JNIEnv *env, jobject self, jmethodID method, jint id, const char *argument,
		char **error)
{
	struct command_job *j = calloc(1, sizeof *j);
	struct timespec until;
	pthread_attr_t attr;
	pthread_t thread;
	jboolean result = JNI_FALSE;
	int started;

	*error = NULL;
	if (!j || !method || (*env)->GetJavaVM(env, &j->vm) != 0) {
		free(j);
		*error = strdup(method ? "out of memory" : "ServiceThread has no nativeExecuteCommand");
		return JNI_FALSE;
	}
	pthread_mutex_init(&j->lock, NULL);
	pthread_cond_init(&j->finished, NULL);
	j->refs = 2;
	j->method = method;
	j->id = id;
	j->argument = argument ? strdup(argument) : NULL;
	j->target = (*env)->NewGlobalRef(env, self);
	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	started = pthread_create(&thread, &attr, command_thread, j) == 0;
	pthread_attr_destroy(&attr);
	if (!started) {
		(*env)->DeleteGlobalRef(env, j->target);
		job_release(j);
		job_release(j);
		*error = strdup("cannot start a thread");
		return JNI_FALSE;
	}

	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += COMMAND_TIMEOUT_SECONDS;
	pthread_mutex_lock(&j->lock);
	while (!j->done)
		if (pthread_cond_timedwait(&j->finished, &j->lock, &until) != 0)
			break;
	if (j->done) {
		result = j->result;
		*error = j->error;
		j->error = NULL;
	} else {
		char text[64];
		snprintf(text, sizeof text, "no result within %d seconds", COMMAND_TIMEOUT_SECONDS);
		*error = strdup(text);
	}
	pthread_mutex_unlock(&j->lock);
	job_release(j);
	return result;
}

/* ---- the client ---- */

/* What the loop calls back, looked up on the Java thread that entered startNativeService. */
struct callbacks {
	jmethodID initialization_info, report_status, execute_command, set_gms_state;
	jmethodID show_message, show_completion_message, remove_message, recommend_apps, unoffer_app;
	jmethodID download_answer;
};

/* Carries out an action of a kind other than "command" through the ServiceThread's callbacks,
 * on this thread: its result, with *error set (to free) when it failed. */
static jboolean carry_out(JNIEnv *env, jobject self, const struct callbacks *cb, const char *files,
		const char *kind, const struct json *action, char **error)
{
	const struct json *flag;
	int dropped;

	if (strcmp(kind, "message") == 0) {
		const char *title = json_string_of(action, "title"), *body = json_string_of(action, "body");
		jstring t = utf8_string(env, title ? title : ""), b = utf8_string(env, body ? body : "");
		flag = json_member(action, "completion");
		/* nativeShowMessage(long actionId, long duration, String title, String body) */
		call_back(env, self, flag && flag->type == JSON_TRUE ? cb->show_completion_message : cb->show_message,
			(jlong)json_long_of(action, "action_id", json_long_of(action, "seq", -1)),
			(jlong)json_long_of(action, "duration", 0), t, b);
		(*env)->DeleteLocalRef(env, t);
		(*env)->DeleteLocalRef(env, b);
		return JNI_TRUE;
	}
	if (strcmp(kind, "remove message") == 0) {
		call_back(env, self, cb->remove_message, (jlong)json_long_of(action, "action_id", -1));
		return JNI_TRUE;
	}
	if (strcmp(kind, "offers") == 0) {
		flag = json_member(action, "append");
		if (offers_store(files, json_member(json_member(action, "offeredApps"), "android"),
				flag && flag->type == JSON_TRUE) != 0) {
			*error = strdup("no offeredApps.android list, or it cannot be kept");
			return JNI_FALSE;
		}
		call_back(env, self, cb->recommend_apps, flag && flag->type == JSON_TRUE ? JNI_TRUE : JNI_FALSE);
		return JNI_TRUE;
	}
	if (strcmp(kind, "unoffer") == 0) {
		if ((dropped = offers_drop(files, json_string_of(action, "argument"))) <= 0) {
			*error = strdup(dropped < 0 ? "not \"<hosted|linked|direct> <identifier> [versionCode]\", or the offers cannot be kept"
				: "no such offer");
			return JNI_FALSE;
		}
		call_back(env, self, cb->recommend_apps, JNI_FALSE);
		call_back(env, self, cb->unoffer_app);
		return JNI_TRUE;
	}
	*error = strdup("this client does not carry out actions of this kind");
	return JNI_FALSE;
}

/* DownloadAppOfferResponse(name, url, sha1, status, destination, errorMessage), in the order
 * TemAgentService.SendDownloadAppOfferResponse takes them. */
static void answer_download(JNIEnv *env, jobject self, const struct callbacks *cb, const struct download *d)
{
	jstring s[5];
	int i;

	s[0] = utf8_string(env, d->name);
	s[1] = utf8_string(env, d->url);
	s[2] = utf8_string(env, d->sha1);
	s[3] = utf8_string(env, d->status == DL_SUCCESS ? d->path : NULL);
	s[4] = utf8_string(env, d->error[0] ? d->error : NULL);
	call_back(env, self, cb->download_answer, s[0], s[1], s[2], (jint)d->status, s[3], s[4]);
	for (i = 0; i < 5; i++)
		if (s[i])
			(*env)->DeleteLocalRef(env, s[i]);
}

/* Keeps the ids of the geofences the server sent (PROP_GEOFENCES), once the app carried out a
 * geofence command: 66 adds the one its file names ("id <id>" line, as gms/GmsActions reads it),
 * 67 removes the one named, 68 all. */
static void keep_geofences(const char *files, long command, const char *argument)
{
	char *kept, *text = NULL, *list = NULL, *line, *next, *id = NULL;
	size_t len = 0;
	FILE *out;

	if (command < 66 || command > 68)
		return;
	if (command == 66 && argument && (text = read_text(argument)) != NULL) {
		for (line = text; line; line = next) {
			if ((next = strchr(line, '\n')) != NULL)
				*next++ = '\0';
			if (strncmp(line, "id ", 3) == 0) {
				for (id = line + 3; *id && (unsigned char)*id <= ' '; id++)
					;
				for (line = id + strlen(id); line > id && (unsigned char)line[-1] <= ' '; )
					*--line = '\0';
			}
		}
	} else if (command == 67) {
		id = (char *)argument;
	}
	if ((command == 66 || command == 67) && (!id || !*id)) {
		free(text);
		return;
	}
	kept = props_get(files, PROP_GEOFENCES);
	if ((out = open_memstream(&list, &len)) != NULL) {
		for (line = command == 68 ? NULL : kept; line && *line; line = next) {
			if ((next = strchr(line, '\n')) != NULL)
				*next++ = '\0';
			if (strcmp(line, id) != 0)
				fprintf(out, "%s\n", line);
		}
		if (command == 66)
			fprintf(out, "%s\n", id);
		fclose(out);
		props_set(files, PROP_GEOFENCES, len ? list : NULL);
	}
	free(list);
	free(kept);
	free(text);
}

/* Fetches the actions queued for this device at the relay (agent property 3, else the deployed
 * masthead's RelayUrl), carries them out and posts the results back with what the app answers the
 * client's queries. A relay that did not give the kept computer id (a new server's, after
 * Settings' server switch) is registered with first, with the deployed masthead. */
static void relay_check_in(JNIEnv *env, jobject self, const struct callbacks *cb)
{
	char files[PATH_MAX], masthead[PATH_MAX + 32], *relay, *computer, *report = NULL;
	const struct json *action, *actions;
	struct json *reply = NULL;
	size_t len = 0;
	int count = 0;
	FILE *out;

	pthread_mutex_lock(&C.lock);
	strcpy(files, C.files_path);
	pthread_mutex_unlock(&C.lock);
	snprintf(masthead, sizeof masthead, "%s/" MASTHEAD_FILE, files);
	if (!(relay = props_get(files, 3)))
		relay = masthead_value(masthead, "RelayUrl");
	if (relay && !relay_registered(files, relay)) {
		char *text = read_text(masthead);
		if (text)
			relay_register(files, NULL, text, relay);
		free(text);
	}
	computer = relay && relay_registered(files, relay) ? props_get(files, PROP_COMPUTER_ID) : NULL;
	client_log(files, "Check-in: computer %s, relay %s", computer ? computer : "none", relay ? relay : "none");
	if (relay && computer && (reply = relay_fetch_actions(relay, computer)) != NULL
			&& (actions = json_member(reply, "actions"))->type == JSON_ARRAY
			&& (out = open_memstream(&report, &len)) != NULL) {
		fputs("{\"computer_id\":", out);
		json_write_string(out, computer);
		fputs(",\"reports\":[", out);
		for (action = actions->child; action; action = action->next) {
			const char *kind = json_string_of(action, "kind");
			char *error = NULL, id[32] = "";
			jboolean result = JNI_FALSE;
			if (action->type != JSON_OBJECT)
				continue;
			if (kind && strcmp(kind, "command") == 0) {
				result = run_command(env, self, cb->execute_command, (jint)json_long_of(action, "id", -1),
					json_string_of(action, "argument"), &error);
				/* Unoffer (53) withdraws the offer from the client's own list too, once the app
				 * has deleted it: a refresh in between keeps the old time with the old rows. */
				if (json_long_of(action, "id", -1) == 53)
					offers_drop(files, json_string_of(action, "argument"));
				if (result)
					keep_geofences(files, json_long_of(action, "id", -1), json_string_of(action, "argument"));
			} else if (kind) {
				result = carry_out(env, self, cb, files, kind, action, &error);
			} else {
				error = strdup("this client does not carry out actions of this kind");
			}
			if (json_member(action, "id"))
				snprintf(id, sizeof id, " %ld", json_long_of(action, "id", -1));
			client_log(files, "Action %ld, %s%s: %s%s%s", json_long_of(action, "seq", -1), kind ? kind : "of no kind", id,
				result ? "done" : "failed", error ? ": " : "", error ? error : "");
			/* {"seq", "kind", "id", "argument", "result", "error"?} */
			fprintf(out, "%s{\"seq\":%ld,\"kind\":", count++ ? "," : "", json_long_of(action, "seq", -1));
			json_write_string(out, kind ? kind : "");
			if (json_member(action, "id"))
				fprintf(out, ",\"id\":%ld", json_long_of(action, "id", -1));
			if (json_string_of(action, "argument")) {
				fputs(",\"argument\":", out);
				json_write_string(out, json_string_of(action, "argument"));
			}
			fprintf(out, ",\"result\":%s", result ? "true" : "false");
			if (error) {
				fputs(",\"error\":", out);
				json_write_string(out, error);
			}
			fputs("}", out);
			free(error);
		}
		fputs(count ? "," : "", out);
		inspect_write(env, self, files, out);
		fputs("]}", out);
		fclose(out);
		relay_post_report(relay, computer, report, len);
	}
	json_free(reply);
	free(report);
	free(relay);
	free(computer);
}

static void check_in(JNIEnv *env, jobject self, const struct callbacks *cb)
{
	/* Location services on, for the geofences; the app's "Allow GPS" decides. */
	call_back(env, self, cb->set_gms_state, JNI_TRUE);
	relay_check_in(env, self, cb);
	/* ReportStatus(boolean status, long timestampInSeconds) */
	call_back(env, self, cb->report_status, JNI_TRUE, (jlong)time(NULL));
}

/* Returns 0 once stopped, 1 when there is no masthead to run with (ServiceThread warns that
 * the service then returns at once), -1 when a client already runs in this process. */
JNIEXPORT jint JNICALL ST(startNativeService)(JNIEnv *env, jobject self, jstring executable_path,
		jstring files_path)
{
	char path[PATH_MAX], masthead[PATH_MAX + 32];
	struct stat st;
	struct callbacks cb;
	struct work *w;
	int usable = 0;

	if (jstr_copy(env, files_path, path, sizeof path) == 0) {
		remember_files_path(path);
		snprintf(masthead, sizeof masthead, "%s/" MASTHEAD_FILE, path);
		usable = stat(masthead, &st) == 0 && S_ISREG(st.st_mode);
	}

	pthread_mutex_lock(&C.lock);
	if (C.status == STATUS_RUNNING) {
		pthread_mutex_unlock(&C.lock);
		fprintf(stderr, "[client-jni] startNativeService: a client already runs\n");
		return -1;
	}
	if (C.owner)
		(*env)->DeleteWeakGlobalRef(env, C.owner);
	C.owner = (*env)->NewWeakGlobalRef(env, self);
	drop_work();
	C.stop = 0;
	C.status = usable ? STATUS_RUNNING : STATUS_STOPPED;
	C.loop_thread = pthread_self();
	pthread_mutex_unlock(&C.lock);
	if (!usable) {
		fprintf(stderr, "[client-jni] startNativeService: no masthead in the files path\n");
		return 1;
	}

	cb.initialization_info = method_of(env, self, "InitializationInfo", "()V");
	cb.report_status = method_of(env, self, "ReportStatus", "(ZJ)V");
	cb.execute_command = method_of(env, self, "nativeExecuteCommand", "(ILjava/lang/String;)Z");
	cb.set_gms_state = method_of(env, self, "nativeSetGmsState", "(Z)V");
	cb.show_message = method_of(env, self, "nativeShowMessage", "(JJLjava/lang/String;Ljava/lang/String;)V");
	cb.show_completion_message = method_of(env, self, "nativeShowCompletionMessage",
		"(JJLjava/lang/String;Ljava/lang/String;)V");
	cb.remove_message = method_of(env, self, "nativeRemoveMessage", "(J)V");
	cb.recommend_apps = method_of(env, self, "nativeRecommendApps", "(Z)V");
	cb.unoffer_app = method_of(env, self, "UnofferApp", "()V");
	cb.download_answer = method_of(env, self, "DownloadAppOfferResponse",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V");

	queue_check_in();
	call_back(env, self, cb.initialization_info);
	while ((w = next_work()) != NULL) {
		switch (w->kind) {
		case WORK_CHECK_IN:
			check_in(env, self, &cb);
			break;
		case WORK_DOWNLOAD_ANSWER:
			answer_download(env, self, &cb, w->download);
			break;
		}
		download_free(w->download);
		free(w);
	}

	pthread_mutex_lock(&C.lock);
	drop_work();
	C.status = STATUS_STOPPED;
	pthread_cond_broadcast(&C.changed);
	pthread_mutex_unlock(&C.lock);
	return 0;
}

JNIEXPORT jint JNICALL ST(getNativeServiceStatus)(JNIEnv *env, jobject self)
{
	int status;

	pthread_mutex_lock(&C.lock);
	status = C.owner && (*env)->IsSameObject(env, C.owner, self) ? C.status : STATUS_NOT_STARTED;
	pthread_mutex_unlock(&C.lock);
	return status;
}

JNIEXPORT jint JNICALL ST(stopNativeService)(JNIEnv *env, jobject self)
{
	request_stop();
	return 0;
}

/* The client's own restart (command 20). The stand-in only stops the client; ServiceThread
 * goes on to kill the process itself. */
JNIEXPORT void JNICALL ST(StopClient)(JNIEnv *env, jclass cls, jint pid)
{
	request_stop();
}

JNIEXPORT jint JNICALL ST(sendCheckReportStatus)(JNIEnv *env, jobject self)
{
	return queue_check_in();
}

/* Packets of lib/UdpPackets: "BES10" or "BES11", sequence, command, one or two arguments (32-bit
 * big-endian each), "DONE". A wake-from-deep-sleep packet finds the client awake; every other
 * command (refresh, gather, push) asks for a check-in. */
JNIEXPORT jint JNICALL ST(sendUDPMessage)(JNIEnv *env, jobject self, jbyteArray message,
		jstring destination)
{
	unsigned char p[25];
	jsize len;
	uint32_t command;

	if (!message)
		return -1;
	len = (*env)->GetArrayLength(env, message);
	if (len != 21 && len != 25)
		return -1;
	(*env)->GetByteArrayRegion(env, message, 0, len, (jbyte *)p);
	if (memcmp(p, "BES1", 4) != 0 || (p[4] != '0' && p[4] != '1') || memcmp(p + len - 4, "DONE", 4) != 0)
		return -1;
	command = (uint32_t)p[9] << 24 | (uint32_t)p[10] << 16 | (uint32_t)p[11] << 8 | p[12];
	if (command == CMD_WAKE_FROM_DEEP_SLEEP) {
		int running;
		pthread_mutex_lock(&C.lock);
		running = C.status == STATUS_RUNNING;
		pthread_mutex_unlock(&C.lock);
		return running ? 0 : -1;
	}
	return queue_check_in();
}

/* Stops the client, forgets every instance's status, the agent properties and the offers. */
JNIEXPORT void JNICALL ST(resetNative)(JNIEnv *env, jclass cls)
{
	char path[PATH_MAX];
	struct timespec until;

	pthread_mutex_lock(&C.lock);
	if (C.status == STATUS_RUNNING) {
		C.stop = 1;
		pthread_cond_broadcast(&C.changed);
		/* Give the loop a moment to end, unless this is the loop's own thread. */
		clock_gettime(CLOCK_REALTIME, &until);
		until.tv_sec += 5;
		while (C.status == STATUS_RUNNING && !pthread_equal(C.loop_thread, pthread_self()))
			if (pthread_cond_timedwait(&C.changed, &C.lock, &until) != 0)
				break;
	}
	drop_work();
	if (C.owner)
		(*env)->DeleteWeakGlobalRef(env, C.owner);
	C.owner = NULL;
	if (C.status != STATUS_RUNNING)
		C.status = STATUS_NOT_STARTED;
	strcpy(path, C.files_path);
	C.files_path[0] = '\0';
	pthread_mutex_unlock(&C.lock);
	if (path[0]) {
		props_clear(path);
		offers_clear(path);
	}
}

/* ---- accepted, nothing to do yet ---- */

JNIEXPORT void JNICALL ST(lowMemoryWarning)(JNIEnv *env, jobject self) {}

JNIEXPORT jint JNICALL ST(sendMessageToClient)(JNIEnv *env, jobject self, jstring message)
{
	return 0;
}


/* ---- properties and utilities ---- */

JNIEXPORT jstring JNICALL ST(getAgentProperty)(JNIEnv *env, jclass cls, jstring files_path, jint key)
{
	char path[PATH_MAX], *value;
	jstring result = NULL;

	if (jstr_copy(env, files_path, path, sizeof path) != 0)
		return NULL;
	remember_files_path(path);
	value = props_get(path, key);
	if (!value && key == 1) {
		/* The company name, from the deployed masthead. */
		char masthead[PATH_MAX + 32];
		snprintf(masthead, sizeof masthead, "%s/" MASTHEAD_FILE, path);
		value = masthead_value(masthead, "CompanyName");
	}
	if (value) {
		result = utf8_string(env, value);
		free(value);
	}
	return result;
}

JNIEXPORT jboolean JNICALL ST(setAgentProperty)(JNIEnv *env, jclass cls, jstring files_path,
		jint key, jstring value)
{
	char path[PATH_MAX];
	const char *chars = NULL;
	int ret;

	if (jstr_copy(env, files_path, path, sizeof path) != 0)
		return JNI_FALSE;
	remember_files_path(path);
	if (value && !(chars = (*env)->GetStringUTFChars(env, value, NULL)))
		return JNI_FALSE;
	ret = props_set(path, key, chars);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	return ret == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL ST(getCRC32)(JNIEnv *env, jclass cls, jstring text)
{
	const char *chars;
	uLong crc;

	if (!text || !(chars = (*env)->GetStringUTFChars(env, text, NULL)))
		return 0;
	crc = crc32(0L, (const Bytef *)chars, (uInt)(*env)->GetStringUTFLength(env, text));
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return (jint)(uint32_t)crc;
}

/* ---- server side: HTTP, relay, masthead, offers ---- */

JNIEXPORT jstring JNICALL ST(getMailboxSiteUrl)(JNIEnv *env, jclass cls)
{
	return NULL;
}

/* A Java string's UTF-8 copy (NULL for null); the caller frees it. */
static char *jstr_dup(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (!s || !(chars = (*env)->GetStringUTFChars(env, s, NULL)))
		return NULL;
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* Registers with the relay at relayServer (the enrollment's enroll_url) and keeps the computer
 * id it gives in the agent properties (relay.c). */
JNIEXPORT jboolean JNICALL ST(registerAgent)(JNIEnv *env, jclass cls, jstring files_path,
		jstring password, jstring relay_server)
{
	char path[PATH_MAX], *pass, *relay;
	int ret = -1;

	if (jstr_copy(env, files_path, path, sizeof path) != 0)
		return JNI_FALSE;
	remember_files_path(path);
	pass = jstr_dup(env, password);
	relay = jstr_dup(env, relay_server);
	if (pass && relay && *pass && *relay)
		ret = relay_register(path, pass, NULL, relay);
	free(pass);
	free(relay);
	return ret == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Calls a String setter of a RecommendedApp when value is not NULL. */
static void set_string(JNIEnv *env, jobject app, jclass cls, const char *setter, const char *value)
{
	jmethodID m = (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V");
	jstring s;

	if (m && (s = utf8_string(env, value)) != NULL) {
		(*env)->CallVoidMethod(env, app, m, s);
		(*env)->DeleteLocalRef(env, s);
	}
}

static void set_int(JNIEnv *env, jobject app, jclass cls, const char *setter, long value)
{
	jmethodID m = (*env)->GetMethodID(env, cls, setter, "(I)V");

	if (m)
		(*env)->CallVoidMethod(env, app, m, (jint)value);
}

/* A RecommendedApp of an offer entry (offers.c), or NULL when RecommendedApp.pack() refuses it.
 * A base64 icon goes to <filesPath>/offer-icons/<type>-<identifier>, its iconPath. */
static jobject new_offer(JNIEnv *env, jclass cls, const char *files, const struct json *offer)
{
	const struct json *block = NULL, *categories = json_member(offer, "category"), *c;
	const char *identifier = json_string_of(offer, "identifier"), *icon;
	int type = offer_type(offer, &block);
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V"), pack = (*env)->GetMethodID(env, cls, "pack", "()Z");
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	jobjectArray names;
	jobject app;
	jsize n = 0;

	if (!init || !pack || !string_class || !(app = (*env)->NewObject(env, cls, init)))
		return NULL;
	set_string(env, app, cls, "setName", json_string_of(offer, "name"));
	set_string(env, app, cls, "setIdentifier", identifier);
	set_string(env, app, cls, "setDescription", json_string_of(offer, "description"));
	set_string(env, app, cls, "setCriticality", json_string_of(offer, "criticality"));
	set_string(env, app, cls, "setPublisher", json_string_of(offer, "publisher"));
	set_string(env, app, cls, "setApplicability", json_string_of(offer, "applicability"));
	set_int(env, app, cls, "setOfferType", type);
	set_string(env, app, cls, "setUrl", json_string_of(block, "url"));
	set_string(env, app, cls, "setSha1", json_string_of(block, "sha1"));
	set_int(env, app, cls, "setSize", json_long_of(block, "size", 0));
	set_string(env, app, cls, "setVersionName", json_string_of(block, "version"));
	set_int(env, app, cls, "setVersionCode", json_long_of(block, "versionCode", 0));
	set_string(env, app, cls, "setReleaseDate", json_string_of(block, "releaseDate"));
	if ((icon = json_string_of(block, "icon")) != NULL && identifier && !strchr(identifier, '/')) {
		char path[PATH_MAX + 600];
		FILE *f;
		snprintf(path, sizeof path, "%s/offer-icons", files);
		mkdir(path, 0700);
		snprintf(path, sizeof path, "%s/offer-icons/%d-%s", files, type, identifier);
		if ((f = fopen(path, "w")) != NULL) {
			fputs(icon, f);
			if (fclose(f) == 0)
				set_string(env, app, cls, "setIconPath", path);
		}
	}
	for (c = categories && categories->type == JSON_ARRAY ? categories->child : NULL; c; c = c->next)
		n++;
	if ((names = (*env)->NewObjectArray(env, n, string_class, NULL)) != NULL) {
		for (n = 0, c = categories && categories->type == JSON_ARRAY ? categories->child : NULL; c; c = c->next, n++) {
			jstring name = utf8_string(env, c->type == JSON_STRING ? c->string : "");
			(*env)->SetObjectArrayElement(env, names, n, name);
			(*env)->DeleteLocalRef(env, name);
		}
		(*env)->CallVoidMethod(env, app, (*env)->GetMethodID(env, cls, "setCategories", "([Ljava/lang/String;)V"), names);
		(*env)->DeleteLocalRef(env, names);
	}
	(*env)->DeleteLocalRef(env, string_class);
	if ((*env)->ExceptionCheck(env) || !(*env)->CallBooleanMethod(env, app, pack)) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, app);
		return NULL;
	}
	return app;
}

/* The kept offers as RecommendedApp[]; null when the server sent none yet: nothing read, the
 * stored offers stay (ServiceThread.nativeGetRecommendedApps). */
JNIEXPORT jobjectArray JNICALL ST(getRecommendedApps)(JNIEnv *env, jclass cls, jstring files_path)
{
	char path[PATH_MAX];
	struct json *doc;
	const struct json *list, *e;
	jclass app_class;
	jobject *apps;
	jobjectArray result = NULL;
	jsize n = 0, k;

	if (jstr_copy(env, files_path, path, sizeof path) != 0)
		return NULL;
	remember_files_path(path);
	if (!(doc = offers_load(path)) || !(list = json_member(doc, "android")) || list->type != JSON_ARRAY
			|| !(app_class = (*env)->FindClass(env, "com/fenvezo/engine/jni/RecommendedApp"))) {
		(*env)->ExceptionClear(env);
		json_free(doc);
		return NULL;
	}
	for (e = list->child; e; e = e->next)
		n++;
	(*env)->EnsureLocalCapacity(env, n + 16);
	if ((apps = calloc((size_t)n + 1, sizeof *apps)) != NULL) {
		for (n = 0, e = list->child; e; e = e->next)
			if ((apps[n] = new_offer(env, app_class, path, e)) != NULL)
				n++;
		if ((result = (*env)->NewObjectArray(env, n, app_class, NULL)) != NULL)
			for (k = 0; k < n; k++)
				(*env)->SetObjectArrayElement(env, result, k, apps[k]);
		for (k = 0; k < n; k++)
			(*env)->DeleteLocalRef(env, apps[k]);
		free(apps);
	}
	(*env)->DeleteLocalRef(env, app_class);
	json_free(doc);
	return result;
}

JNIEXPORT jlong JNICALL ST(getLastOffersModificationTime)(JNIEnv *env, jclass cls)
{
	char path[PATH_MAX];

	pthread_mutex_lock(&C.lock);
	strcpy(path, C.files_path);
	pthread_mutex_unlock(&C.lock);
	return path[0] ? (jlong)offers_modified(path) : 0;
}

static void *download_thread(void *arg)
{
	struct download *d = arg;
	char hex[41];
	long status = download_file(d->url, d->path, &d->cancel, d->error, sizeof d->error);

	if (status == -3) {
		d->status = DL_CANCELLED;
	} else if (status == -2) {
		d->status = DL_IO_FAILURE;
	} else if (status != 200) {
		d->status = status == 404 ? DL_NOT_AVAILABLE : DL_DOWNLOAD_FAILED;
		if (status > 0)
			snprintf(d->error, sizeof d->error, "HTTP %ld", status);
	} else if (sha1_file(d->path, hex) != 0) {
		d->status = DL_IO_FAILURE;
		snprintf(d->error, sizeof d->error, "cannot read the download");
	} else if (d->sha1 && strcasecmp(hex, d->sha1) != 0) {
		d->status = DL_HASH_MISMATCH;
		snprintf(d->error, sizeof d->error, "SHA-1 %s, expected %s", hex, d->sha1);
	} else {
		d->status = DL_SUCCESS;
	}
	if (d->status != DL_SUCCESS)
		unlink(d->path);
	pthread_mutex_lock(&C.lock);
	if (C.download == d)
		C.download = NULL;
	pthread_mutex_unlock(&C.lock);
	queue_download_answer(d);
	return NULL;
}

/* Starts the download of a hosted offer's APK into <filesPath>/downloads/<sha1>.apk; the loop
 * answers it. 0 when an answer will come, -1 when no client runs. */
JNIEXPORT jint JNICALL ST(sendDownloadAppOfferRequest)(JNIEnv *env, jobject self, jstring name,
		jstring target_url, jstring sha1, jlong expected_size, jboolean hosted)
{
	struct download *d = calloc(1, sizeof *d);
	pthread_attr_t attr;
	pthread_t thread;
	int running, busy, started = 0;
	char dir[PATH_MAX + 16];

	if (!d)
		return -1;
	d->name = jstr_dup(env, name);
	d->url = jstr_dup(env, target_url);
	d->sha1 = jstr_dup(env, sha1);
	pthread_mutex_lock(&C.lock);
	running = C.status == STATUS_RUNNING && !C.stop;
	busy = C.download != NULL;
	snprintf(dir, sizeof dir, "%s/downloads", C.files_path);
	snprintf(d->path, sizeof d->path, "%s/%.40s.apk", dir, d->sha1 && *d->sha1 ? d->sha1 : "download");
	if (running && !busy && d->url && *d->url) {
		mkdir(dir, 0700);
		pthread_attr_init(&attr);
		pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
		C.download = d;
		started = pthread_create(&thread, &attr, download_thread, d) == 0;
		pthread_attr_destroy(&attr);
		if (!started) {
			C.download = NULL;
			snprintf(d->error, sizeof d->error, "cannot start a thread");
			d->status = DL_ERROR;
		}
	} else {
		d->status = busy ? DL_BUSY : DL_CONFIGURATION_ERROR;
	}
	pthread_mutex_unlock(&C.lock);
	if (!running) {
		download_free(d);
		return -1;
	}
	if (!started)
		queue_download_answer(d);
	return 0;
}

/* Stops the download under way of that URL: 0, or -1 when there is none. */
JNIEXPORT jint JNICALL ST(sendDownloadAppOfferCancel)(JNIEnv *env, jobject self,
		jstring action_title, jstring target_url, jstring sha1)
{
	char *url = jstr_dup(env, target_url);
	int ret = -1;

	pthread_mutex_lock(&C.lock);
	if (C.download && url && strcmp(C.download->url, url) == 0) {
		C.download->cancel = 1;
		ret = 0;
	}
	pthread_mutex_unlock(&C.lock);
	free(url);
	return ret;
}

/* GET, or POST of the bytes of post_file when it is not NULL; the response body goes to
 * response_file. The HTTP status, or -1 when no HTTP reply came (the file is then left empty),
 * which GetPostHttpWithFIPS reports as 500. timeout in seconds. */
static jint http_to_file(JNIEnv *env, jstring url, jstring response_file, jstring post_file, jint timeout)
{
	char *u = jstr_dup(env, url), *response = jstr_dup(env, response_file), *post = jstr_dup(env, post_file);
	char *body = NULL;
	size_t len = 0;
	long status = -1;
	FILE *sink = NULL, *in;

	if (!u || !response || (post_file && !post))
		goto out;
	if (post) {
		/* The whole request body, read into memory. */
		FILE *mem = open_memstream(&body, &len);
		char buf[8192];
		size_t n;
		if (!mem || !(in = fopen(post, "rb"))) {
			if (mem)
				fclose(mem);
			fprintf(stderr, "[client-jni] httpPost: cannot read %s\n", post);
			goto out;
		}
		while ((n = fread(buf, 1, sizeof buf, in)) > 0)
			fwrite(buf, 1, n, mem);
		fclose(in);
		fclose(mem);
	}
	if (!(sink = fopen(response, "wb"))) {
		fprintf(stderr, "[client-jni] http: cannot write %s\n", response);
		goto out;
	}
	status = http_request(u, post ? (body ? body : "") : NULL, len, sink, timeout);
	fflush(sink);
	if (status < 0 && ftruncate(fileno(sink), 0) != 0)
		fprintf(stderr, "[client-jni] http: cannot empty %s\n", response);
	fclose(sink);
out:
	free(u);
	free(response);
	free(post);
	free(body);
	return (jint)status;
}

JNIEXPORT jint JNICALL ST(httpGet)(JNIEnv *env, jclass cls, jstring url, jstring filename,
		jint timeout)
{
	return http_to_file(env, url, filename, NULL, timeout);
}

JNIEXPORT jint JNICALL ST(httpPost)(JNIEnv *env, jclass cls, jstring url, jstring response_file,
		jstring post_file, jint timeout)
{
	if (!post_file)
		return -1;
	return http_to_file(env, url, response_file, post_file, timeout);
}

/* A "Key: value" of the stand-in masthead (stubs/server); mastheadPath absolute, or relative to
 * the files path, or null for the deployed one. */
JNIEXPORT jstring JNICALL ST(getMastheadProperties)(JNIEnv *env, jclass cls, jstring files_path,
		jstring masthead_path, jstring key)
{
	char *files = jstr_dup(env, files_path), *masthead = jstr_dup(env, masthead_path), *k = jstr_dup(env, key);
	char *file = NULL, *value = NULL;
	const char *name = masthead && *masthead ? masthead : MASTHEAD_FILE;
	jstring result = NULL;

	if (name[0] == '/') {
		file = strdup(name);
	} else if (files && (file = malloc(strlen(files) + strlen(name) + 2)) != NULL) {
		sprintf(file, "%s/%s", files, name);
	}
	if (k && file)
		value = masthead_value(file, k);
	if (value)
		result = utf8_string(env, value);
	free(files);
	free(masthead);
	free(k);
	free(file);
	free(value);
	return result;
}

/* ---- relevance ---- */

/* Plain literals: true and false, integers, and "quoted strings" give their value; anything
 * else gives null, which evaluateBooleanExpression reads as false and QnaController leaves out
 * of its answer. */
JNIEXPORT jstring JNICALL RB(evaluateRelevance)(JNIEnv *env, jclass cls, jstring expression)
{
	const char *chars;
	char *s, *e, *end, out[32];
	const char *result = NULL;
	jstring value;
	size_t len;
	long long number;

	if (!expression || !(chars = (*env)->GetStringUTFChars(env, expression, NULL)))
		return NULL;
	s = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, expression, chars);
	if (!s)
		return NULL;
	for (e = s + strlen(s); e > s && strchr(" \t\r\n", e[-1]); e--)
		;
	*e = '\0';
	for (e = s; *e && strchr(" \t\r\n", *e); e++)
		;
	len = strlen(e);
	if (strcasecmp(e, "true") == 0 || strcasecmp(e, "false") == 0) {
		result = (*e == 't' || *e == 'T') ? "true" : "false";
	} else if (len >= 2 && e[0] == '"' && e[len - 1] == '"' && !memchr(e + 1, '"', len - 2)) {
		e[len - 1] = '\0';
		result = e + 1;
	} else if (len > 0 && strchr("+-0123456789", *e)) {
		errno = 0;
		number = strtoll(e, &end, 10);
		if (end != e && *end == '\0' && errno == 0) {
			snprintf(out, sizeof out, "%lld", number);
			result = out;
		}
	}
	value = result ? (*env)->NewStringUTF(env, result) : NULL;
	free(s);
	return value;
}
