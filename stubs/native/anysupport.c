/*
 * Stand-in for the native remote-support engine "anysupport" (System.loadLibrary("anysupport") in
 * net.jallanor.anysupport.Native.NativeAnySupport), which is not available here.
 *
 * It renders nothing and commands no machine: it only carries messages between the Java side and
 * the viewer over TCP.
 * - startAnySupport reads mAp2pServerIP / mAp2pServerPort from the NativeAnySupportParameter and
 *   connects to that address (the viewer stand-in listens there). It blocks on the calling Java
 *   thread until stopAnySupport is called or the socket closes.
 * - Framing both ways: 4-byte big-endian length N, then N bytes. Every message read from the
 *   viewer is handed verbatim to NativeAnySupport.jniCallbackMessage(byte[] event, int len).
 * - SendMobileExtension(data) writes one message: 4-byte big-endian agent id -1, then data;
 *   SendMobileExtensionByAgent(agent, data) the same with that agent id. Writes go to every open
 *   connection and are serialised by a mutex, so any Java thread may send.
 * - When the connection cannot be made, the session event {1,2,0,0,0,0,0,0} (class 1 session,
 *   code 2 connect fail, agent 0, length 0) is delivered; when the viewer closes the socket while
 *   no stop was asked, {1,4,0,0,0,0,0,0} (abnormal disconnect) is delivered.
 * - inviteAgent / dummyConnection open one more connection to the last address and serve it like
 *   the main one until stop or close. When inviteAgent cannot connect, the session event
 *   {1,8,0,0,0,0,0,2,0,0} (invite connect fail, mobileSetting 0) is delivered; a failed dummy
 *   connection is only logged.
 * - SetScreenData, setScalePercent and setRotation do nothing.
 * Callbacks are made on the Java thread that called in, so no native thread is ever attached.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_CONNECTIONS 8
#define MAX_MESSAGE (16 * 1024 * 1024)

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_socks[MAX_CONNECTIONS] = { -1, -1, -1, -1, -1, -1, -1, -1 };
static int g_running = 0;     /* startAnySupport holds an open connection */
static int g_stopping = 0;    /* stopAnySupport was called for this session */
static char g_ip[256] = "";
static int g_port = 0;

static const jbyte EVENT_CONNECT_FAIL[8] = { 1, 2, 0, 0, 0, 0, 0, 0 };
static const jbyte EVENT_ABNORMAL_DISCONNECT[8] = { 1, 4, 0, 0, 0, 0, 0, 0 };
static const jbyte EVENT_INVITE_CONNECT_FAIL[10] = { 1, 8, 0, 0, 0, 0, 0, 2, 0, 0 };

static void deliver(JNIEnv *env, jobject thiz, const jbyte *data, jint len)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID cb = (*env)->GetMethodID(env, cls, "jniCallbackMessage", "([BI)V");
	(*env)->DeleteLocalRef(env, cls);
	if (cb == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jbyteArray arr = (*env)->NewByteArray(env, len);
	if (arr == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetByteArrayRegion(env, arr, 0, len, data);
	(*env)->CallVoidMethod(env, thiz, cb, arr, len);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, arr);
}

/* TCP connect with a bounded wait; -1 on failure. */
static int open_connection(const char *ip, int port)
{
	char service[16];
	struct addrinfo hints, *res = NULL, *ai;
	int fd = -1;

	if (ip[0] == 0 || port <= 0 || port > 65535) return -1;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%d", port);
	if (getaddrinfo(ip, service, &hints, &res) != 0) return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) continue;
		struct timeval tv = { 5, 0 };
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			struct timeval none = { 0, 0 };
			int one = 1;
			setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &none, sizeof(none));
			setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
			break;
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* Registers fd; returns its slot, or -1 when the table is full or a stop is under way. */
static int add_connection(int fd)
{
	int slot = -1;
	pthread_mutex_lock(&g_lock);
	if (!g_stopping) {
		for (int i = 0; i < MAX_CONNECTIONS; i++) {
			if (g_socks[i] < 0) {
				g_socks[i] = fd;
				slot = i;
				break;
			}
		}
	}
	pthread_mutex_unlock(&g_lock);
	return slot;
}

static void remove_connection(int slot)
{
	pthread_mutex_lock(&g_lock);
	if (g_socks[slot] >= 0) close(g_socks[slot]);
	g_socks[slot] = -1;
	pthread_mutex_unlock(&g_lock);
}

static int read_fully(int fd, unsigned char *buf, size_t len)
{
	size_t got = 0;
	while (got < len) {
		ssize_t n = recv(fd, buf + got, len - got, 0);
		if (n < 0 && errno == EINTR) continue;
		if (n <= 0) return -1;
		got += (size_t)n;
	}
	return 0;
}

static int write_fully(int fd, const unsigned char *buf, size_t len)
{
	size_t sent = 0;
	while (sent < len) {
		ssize_t n = send(fd, buf + sent, len - sent, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR) continue;
		if (n <= 0) return -1;
		sent += (size_t)n;
	}
	return 0;
}

/* Reads framed messages from fd and hands each to Java until the socket ends. */
static void serve(JNIEnv *env, jobject thiz, int fd)
{
	unsigned char head[4];
	while (read_fully(fd, head, 4) == 0) {
		uint32_t len = ((uint32_t)head[0] << 24) | ((uint32_t)head[1] << 16) | ((uint32_t)head[2] << 8) | head[3];
		if (len > MAX_MESSAGE) break;
		unsigned char *body = malloc(len > 0 ? len : 1);
		if (body == NULL) break;
		if (read_fully(fd, body, len) != 0) {
			free(body);
			break;
		}
		deliver(env, thiz, (const jbyte *)body, (jint)len);
		free(body);
	}
}

static void send_to_viewers(JNIEnv *env, jint agent, jbyteArray data)
{
	if (data == NULL) return;
	jsize n = (*env)->GetArrayLength(env, data);
	unsigned char *msg = malloc((size_t)n + 8);
	if (msg == NULL) return;
	uint32_t len = (uint32_t)n + 4;
	uint32_t id = (uint32_t)agent;
	msg[0] = len >> 24; msg[1] = len >> 16; msg[2] = len >> 8; msg[3] = len;
	msg[4] = id >> 24; msg[5] = id >> 16; msg[6] = id >> 8; msg[7] = id;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)(msg + 8));
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_CONNECTIONS; i++) {
		if (g_socks[i] >= 0) write_fully(g_socks[i], msg, (size_t)n + 8);
	}
	pthread_mutex_unlock(&g_lock);
	free(msg);
}

/* One more connection to the last address, served until stop or close (invite, dummy). */
static void extra_connection(JNIEnv *env, jobject thiz, const char *what, const jbyte *failEvent, jint failLen)
{
	char ip[sizeof(g_ip)];
	int port;
	pthread_mutex_lock(&g_lock);
	memcpy(ip, g_ip, sizeof(ip));
	port = g_port;
	pthread_mutex_unlock(&g_lock);

	int fd = open_connection(ip, port);
	if (fd < 0) {
		fprintf(stderr, "anysupport stand-in: %s connect to %s:%d failed\n", what, ip, port);
		if (failEvent != NULL) deliver(env, thiz, failEvent, failLen);
		return;
	}
	int slot = add_connection(fd);
	if (slot < 0) {
		close(fd);
		return;
	}
	serve(env, thiz, fd);
	remove_connection(slot);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_startAnySupport(JNIEnv *env, jobject thiz, jobject param)
{
	jclass cls = (*env)->GetObjectClass(env, param);
	jfieldID ipField = (*env)->GetFieldID(env, cls, "mAp2pServerIP", "Ljava/lang/String;");
	if (ipField == NULL) return;
	jfieldID portField = (*env)->GetFieldID(env, cls, "mAp2pServerPort", "I");
	if (portField == NULL) return;
	jstring ipStr = (jstring)(*env)->GetObjectField(env, param, ipField);
	jint port = (*env)->GetIntField(env, param, portField);

	pthread_mutex_lock(&g_lock);
	g_stopping = 0;
	g_ip[0] = 0;
	if (ipStr != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, ipStr, NULL);
		if (s != NULL) {
			snprintf(g_ip, sizeof(g_ip), "%s", s);
			(*env)->ReleaseStringUTFChars(env, ipStr, s);
		}
	}
	g_port = port;
	pthread_mutex_unlock(&g_lock);

	int fd = open_connection(g_ip, port);
	int slot = fd >= 0 ? add_connection(fd) : -1;
	pthread_mutex_lock(&g_lock);
	g_running = slot >= 0;
	int stopped = g_stopping;
	pthread_mutex_unlock(&g_lock);

	if (slot < 0) {
		if (fd >= 0) close(fd);
		if (!stopped) deliver(env, thiz, EVENT_CONNECT_FAIL, 8);
		return;
	}

	serve(env, thiz, fd);

	remove_connection(slot);
	pthread_mutex_lock(&g_lock);
	g_running = 0;
	stopped = g_stopping;
	pthread_mutex_unlock(&g_lock);
	if (!stopped) deliver(env, thiz, EVENT_ABNORMAL_DISCONNECT, 8);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_stopAnySupport(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	pthread_mutex_lock(&g_lock);
	g_stopping = 1;
	for (int i = 0; i < MAX_CONNECTIONS; i++) {
		/* The readers close their own sockets once recv returns. */
		if (g_socks[i] >= 0) shutdown(g_socks[i], SHUT_RDWR);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_SendMobileExtension(JNIEnv *env, jobject thiz, jbyteArray data)
{
	(void)thiz;
	send_to_viewers(env, -1, data);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_SendMobileExtensionByAgent(JNIEnv *env, jobject thiz, jint agent, jbyteArray data)
{
	(void)thiz;
	send_to_viewers(env, agent, data);
}

JNIEXPORT jboolean JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_isRunning(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	pthread_mutex_lock(&g_lock);
	int r = g_running;
	pthread_mutex_unlock(&g_lock);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_inviteAgent(JNIEnv *env, jobject thiz, jint connectionType)
{
	(void)connectionType;
	extra_connection(env, thiz, "invite", EVENT_INVITE_CONNECT_FAIL, 10);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_dummyConnection(JNIEnv *env, jobject thiz, jint connectionType)
{
	(void)connectionType;
	extra_connection(env, thiz, "dummy connection", NULL, 0);
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_SetScreenData(JNIEnv *env, jobject thiz, jbyteArray data, jint width, jint height, jint flip)
{
	/* No screen is rendered or sent. */
	(void)env; (void)thiz; (void)data; (void)width; (void)height; (void)flip;
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_setScalePercent(JNIEnv *env, jobject thiz, jint scalePercent)
{
	(void)env; (void)thiz; (void)scalePercent;
}

JNIEXPORT void JNICALL
Java_net_jallanor_anysupport_Native_NativeAnySupport_setRotation(JNIEnv *env, jobject thiz, jint rotation)
{
	(void)env; (void)thiz; (void)rotation;
}
