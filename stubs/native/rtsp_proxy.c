/*
 * Stand-in for the IP camera's native RTSP proxy (lib_rtsp_proxy.so and its companions, loaded by
 * com.welvizo.angelcare.util.IPcamController). It implements the two JNI methods that class
 * declares:
 *   changeLibPath(String)             remembers the directory that holds the proxy's config files
 *                                     (IPcamFragment passes its files dir after copying vcmc.ini and
 *                                     RtspProxyConfig.ini there);
 *   StartRTSPProxy(String, String)    checks the credentials and both config files, reads the
 *                                     proxy's local port from RtspProxyConfig.ini ("port=<n>") and
 *                                     returns it; a negative code on failure.
 * It does not open a socket or reach a camera.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NO_PATH    -1
#define ERR_NO_LOGIN   -2
#define ERR_NO_CONFIG  -3
#define ERR_NO_PORT    -4

static char lib_path[4096];

static FILE *open_config(const char *name)
{
	char file[4200];
	snprintf(file, sizeof file, "%s/%s", lib_path, name);
	return fopen(file, "r");
}

/* The value of "port=" in RtspProxyConfig.ini (spaces around '=' allowed), or ERR_NO_PORT. */
static int read_port(FILE *f)
{
	char line[512];
	while (fgets(line, sizeof line, f)) {
		char *p = line;
		while (*p == ' ' || *p == '\t') p++;
		if (strncmp(p, "port", 4) != 0) continue;
		p += 4;
		while (*p == ' ' || *p == '\t') p++;
		if (*p++ != '=') continue;
		long port = strtol(p, NULL, 10);
		return port > 0 && port < 65536 ? (int) port : ERR_NO_PORT;
	}
	return ERR_NO_PORT;
}

static int has_text(JNIEnv *env, jstring s)
{
	return s != NULL && (*env)->GetStringUTFLength(env, s) > 0;
}

JNIEXPORT void JNICALL
Java_com_welvizo_angelcare_util_IPcamController_changeLibPath(JNIEnv *env, jobject self, jstring path)
{
	lib_path[0] = '\0';
	if (path == NULL) return;
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	if (s == NULL) return;
	snprintf(lib_path, sizeof lib_path, "%s", s);
	(*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT jint JNICALL
Java_com_welvizo_angelcare_util_IPcamController_StartRTSPProxy(JNIEnv *env, jobject self,
		jstring devId, jstring password)
{
	if (lib_path[0] == '\0') return ERR_NO_PATH;
	if (!has_text(env, devId) || !has_text(env, password)) return ERR_NO_LOGIN;

	FILE *vcmc = open_config("vcmc.ini");
	if (vcmc == NULL) return ERR_NO_CONFIG;
	fclose(vcmc);

	FILE *proxy = open_config("RtspProxyConfig.ini");
	if (proxy == NULL) return ERR_NO_CONFIG;
	int port = read_port(proxy);
	fclose(proxy);
	return port;
}
