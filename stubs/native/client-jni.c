/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric. It exports every native method of com.fenvezo.engine.service.ServiceThread and
 * com.fenvezo.engine.relevance.RelevanceBridge and behaves as a plain engine:
 *
 *  - startNativeService runs the client on the calling Java thread until stopNativeService or
 *    StopClient: it calls back InitializationInfo, then takes work from a queue and carries it
 *    out. Every call back into Java happens there, on the thread that entered native code; the
 *    other natives only queue work or set a flag and signal.
 *  - A check-in (queued at start, by sendCheckReportStatus, and by the report-now and push
 *    packets of lib/UdpPackets given to sendUDPMessage) ends with ReportStatus(true, now).
 *  - Status of the ServiceThread that last entered startNativeService: 11 while that runs, 22
 *    after it returned; 33 for every other instance (not started) and after resetNative.
 *  - Agent properties: agent-props.c. getCRC32 is zlib's CRC32. evaluateRelevance knows plain
 *    literals only. HTTP, relay registration, offers and the masthead are not here yet.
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

#include <jni.h>
#include <zlib.h>

#include "client.h"

#define ST(name) Java_com_fenvezo_engine_service_ServiceThread_##name
#define RB(name) Java_com_fenvezo_engine_relevance_RelevanceBridge_##name

enum { STATUS_RUNNING = 11, STATUS_STOPPED = 22, STATUS_NOT_STARTED = 33 };

/* Command ids of jni/ClientCommandID that the packets carry. */
enum { CMD_WAKE_FROM_DEEP_SLEEP = 22 };

/* Work for the client loop. Later kinds (running a relay action's command, a hosted download,
 * a message from the UI) go here, each with its argument in arg. */
enum work_kind {
	WORK_CHECK_IN = 1,  /* gather what is due and report */
};

struct work {
	enum work_kind kind;
	char *arg;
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

static void remember_files_path(const char *path)
{
	pthread_mutex_lock(&C.lock);
	strcpy(C.files_path, path);
	pthread_mutex_unlock(&C.lock);
}

/* Drops queued work; C.lock held. */
static void drop_work(void)
{
	while (C.head) {
		struct work *w = C.head;
		C.head = w->next;
		free(w->arg);
		free(w);
	}
	C.tail = NULL;
}

/* Queues work for the running client and wakes it: 0, or -1 when no client runs. A check-in
 * already waiting covers a new one. */
static int queue_work(enum work_kind kind, const char *arg)
{
	struct work *w, *p;
	int ret = -1;

	pthread_mutex_lock(&C.lock);
	if (C.status == STATUS_RUNNING && !C.stop) {
		for (p = C.head; p && !(kind == WORK_CHECK_IN && p->kind == kind); p = p->next)
			;
		if (p) {
			ret = 0;
		} else if ((w = calloc(1, sizeof *w)) != NULL) {
			w->kind = kind;
			w->arg = arg ? strdup(arg) : NULL;
			if (C.tail)
				C.tail->next = w;
			else
				C.head = w;
			C.tail = w;
			pthread_cond_broadcast(&C.changed);
			ret = 0;
		}
	}
	pthread_mutex_unlock(&C.lock);
	return ret;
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

/* ---- the client ---- */

static void check_in(JNIEnv *env, jobject self, jmethodID report_status)
{
	/* To come first: fetch the actions queued for this device at the relay (agent property 3),
	 * carry them out through the ServiceThread callbacks and post the results back. */
	/* ReportStatus(boolean status, long timestampInSeconds) */
	call_back(env, self, report_status, JNI_TRUE, (jlong)time(NULL));
}

/* Returns 0 once stopped, 1 when there is no masthead to run with (ServiceThread warns that
 * the service then returns at once), -1 when a client already runs in this process. */
JNIEXPORT jint JNICALL ST(startNativeService)(JNIEnv *env, jobject self, jstring executable_path,
		jstring files_path)
{
	char path[PATH_MAX], masthead[PATH_MAX + 32];
	struct stat st;
	jmethodID initialization_info, report_status;
	struct work *w;
	int usable = 0;

	if (jstr_copy(env, files_path, path, sizeof path) == 0) {
		remember_files_path(path);
		snprintf(masthead, sizeof masthead, "%s/actionsite.afxm", path);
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

	initialization_info = method_of(env, self, "InitializationInfo", "()V");
	report_status = method_of(env, self, "ReportStatus", "(ZJ)V");

	queue_work(WORK_CHECK_IN, NULL);
	call_back(env, self, initialization_info);
	while ((w = next_work()) != NULL) {
		switch (w->kind) {
		case WORK_CHECK_IN:
			check_in(env, self, report_status);
			break;
		}
		free(w->arg);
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
	return queue_work(WORK_CHECK_IN, NULL);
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
	return queue_work(WORK_CHECK_IN, NULL);
}

/* Stops the client, forgets every instance's status and the agent properties. */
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
	if (path[0])
		props_clear(path);
}

/* ---- accepted, nothing to do yet ---- */

JNIEXPORT void JNICALL ST(initNative)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL ST(lowMemoryWarning)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL ST(testNativeProperty)(JNIEnv *env, jobject self, jstring value) {}

JNIEXPORT jint JNICALL ST(sendMessageToClient)(JNIEnv *env, jobject self, jstring message)
{
	return 0;
}

JNIEXPORT jint JNICALL ST(sendDownloadAppOfferRequest)(JNIEnv *env, jobject self, jstring name,
		jstring target_url, jstring sha1, jlong expected_size, jboolean hosted)
{
	return 0;
}

JNIEXPORT jint JNICALL ST(sendDownloadAppOfferCancel)(JNIEnv *env, jobject self,
		jstring action_title, jstring target_url, jstring sha1)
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
	if ((value = props_get(path, key)) != NULL) {
		result = (*env)->NewStringUTF(env, value);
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

/* ---- server side: relay, HTTP, offers, masthead (not here yet) ---- */

JNIEXPORT jstring JNICALL ST(getMailboxSiteUrl)(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL ST(registerAgent)(JNIEnv *env, jclass cls, jstring files_path,
		jstring password, jstring relay_server)
{
	return JNI_FALSE;
}

/* null: nothing read, the stored offers stay (ServiceThread.nativeGetRecommendedApps). */
JNIEXPORT jobjectArray JNICALL ST(getRecommendedApps)(JNIEnv *env, jclass cls, jstring files_path)
{
	return NULL;
}

JNIEXPORT jlong JNICALL ST(getLastOffersModificationTime)(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL ST(httpGet)(JNIEnv *env, jclass cls, jstring url, jstring filename,
		jint timeout)
{
	return -1;
}

JNIEXPORT jint JNICALL ST(httpPost)(JNIEnv *env, jclass cls, jstring url, jstring response_file,
		jstring post_file, jint timeout)
{
	return -1;
}

JNIEXPORT jstring JNICALL ST(getMastheadProperties)(JNIEnv *env, jclass cls, jstring files_path,
		jstring masthead_path, jstring key)
{
	return NULL;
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

/* Nothing in the Java code calls loadMastheadSafely. */
JNIEXPORT jstring JNICALL RB(loadMasthead)(JNIEnv *env, jclass cls, jstring file_path)
{
	return NULL;
}
