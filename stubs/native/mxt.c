/*
 * STAND-IN for the app's native library libmxt (System.loadLibrary("-mxt") loads lib-mxt.so),
 * which is not in the project. It answers the natives of com.android.mxt.so.SystemNative with
 * values of this machine, not the maker's:
 *  - getApi: the Java system property mxt.api, else the environment variable MXT_API, else
 *    http://127.0.0.1:18080 (where the server stand-in listens).
 *  - getPublicKey / getKeyPublic / getShareKey / getMxt: made once and kept in the file mxt-keys
 *    beside this library (see KEY_FILE). getPublicKey is the public half of an RSA pair whose
 *    private half is kept there too, for the server stand-in to read login keys with.
 *    getKeyPublic is the public half of a second pair whose private half is thrown away when it
 *    is made, so no licence can ever be made for it: the licence check in LicenseChecker stays in
 *    force. getShareKey and getMxt are random passwords.
 *  - getWxAppId / getPk: fixed local values (no WeChat account belongs to this stand-in).
 *  - isRoot: 1 when an executable "su" is on PATH. signature: hashCode of the package's first
 *    signing certificate, 0 when it has none. isOldUser: the package was updated after its
 *    first install.
 * Built by the pom with gcc against the JDK's JNI headers into ${project.build.directory}/native.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define KEY_FILE "mxt-keys"
#define DEFAULT_API "http://127.0.0.1:18080"
#define WX_APP_ID "wx_mxt_standin"
#define PAY_KEY "mxt_standin_pay_key"
#define NAMES 5

/* Lines of the key file, in this order: name=value. */
static const char *names[NAMES] = {"share", "mxt", "public", "private", "licence"};
static char *values[NAMES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int key_path(char *out, size_t size) {
    Dl_info info;
    if (!dladdr((void *) key_path, &info) || info.dli_fname == NULL) return -1;
    const char *slash = strrchr(info.dli_fname, '/');
    size_t dir = slash ? (size_t) (slash - info.dli_fname) : 1;
    if (dir + strlen(KEY_FILE) + 2 > size) return -1;
    if (slash) memcpy(out, info.dli_fname, dir); else out[0] = '.';
    snprintf(out + dir, size - dir, "/%s", KEY_FILE);
    return 0;
}

static int read_keys(const char *path) {
    FILE *f = fopen(path, "r");
    if (f == NULL) return -1;
    char line[8192];
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (eq == NULL) continue;
        *eq = 0;
        for (int i = 0; i < NAMES; i++) {
            if (strcmp(line, names[i]) == 0) {
                free(values[i]);
                values[i] = strdup(eq + 1);
            }
        }
    }
    fclose(f);
    for (int i = 0; i < NAMES; i++) if (values[i] == NULL) return -1;
    return 0;
}

static char *random_hex(void) {
    unsigned char bytes[16];
    int fd = open("/dev/urandom", O_RDONLY);
    if (fd < 0 || read(fd, bytes, sizeof bytes) != (ssize_t) sizeof bytes) {
        if (fd >= 0) close(fd);
        return NULL;
    }
    close(fd);
    char *hex = malloc(2 * sizeof bytes + 1);
    for (size_t i = 0; i < sizeof bytes; i++) sprintf(hex + 2 * i, "%02x", bytes[i]);
    return hex;
}

/* Base64 of key.getEncoded(), through java.util.Base64. */
static char *encoded(JNIEnv *env, jobject key) {
    jclass keyClass = (*env)->GetObjectClass(env, key);
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, key,
            (*env)->GetMethodID(env, keyClass, "getEncoded", "()[B"));
    jclass b64 = (*env)->FindClass(env, "java/util/Base64");
    jobject encoder = (*env)->CallStaticObjectMethod(env, b64,
            (*env)->GetStaticMethodID(env, b64, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    jclass encClass = (*env)->GetObjectClass(env, encoder);
    jstring text = (jstring) (*env)->CallObjectMethod(env, encoder,
            (*env)->GetMethodID(env, encClass, "encodeToString", "([B)Ljava/lang/String;"), bytes);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

/* A new RSA-2048 pair through java.security.KeyPairGenerator: pub/priv get Base64 of the
 * X.509 / PKCS#8 encodings; priv may be NULL to drop the private half. */
static int rsa_pair(JNIEnv *env, char **pub, char **priv) {
    jclass gen = (*env)->FindClass(env, "java/security/KeyPairGenerator");
    jobject generator = (*env)->CallStaticObjectMethod(env, gen,
            (*env)->GetStaticMethodID(env, gen, "getInstance",
                    "(Ljava/lang/String;)Ljava/security/KeyPairGenerator;"),
            (*env)->NewStringUTF(env, "RSA"));
    if ((*env)->ExceptionCheck(env)) return -1;
    (*env)->CallVoidMethod(env, generator, (*env)->GetMethodID(env, gen, "initialize", "(I)V"), 2048);
    jobject pair = (*env)->CallObjectMethod(env, generator,
            (*env)->GetMethodID(env, gen, "generateKeyPair", "()Ljava/security/KeyPair;"));
    if ((*env)->ExceptionCheck(env)) return -1;
    jclass pairClass = (*env)->GetObjectClass(env, pair);
    *pub = encoded(env, (*env)->CallObjectMethod(env, pair,
            (*env)->GetMethodID(env, pairClass, "getPublic", "()Ljava/security/PublicKey;")));
    if (priv != NULL) {
        *priv = encoded(env, (*env)->CallObjectMethod(env, pair,
                (*env)->GetMethodID(env, pairClass, "getPrivate", "()Ljava/security/PrivateKey;")));
    }
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Makes new keys and keeps them: written to a temporary file, then linked to the key file,
 * which only succeeds when no other process made it first (that one's keys are read then). */
static int make_keys(JNIEnv *env, const char *path) {
    char *made[NAMES] = {random_hex(), random_hex(), NULL, NULL, NULL};
    if (made[0] == NULL || made[1] == NULL
            || rsa_pair(env, &made[2], &made[3]) != 0 || rsa_pair(env, &made[4], NULL) != 0) {
        for (int i = 0; i < NAMES; i++) free(made[i]);
        return -1;
    }
    char tmp[4200];
    snprintf(tmp, sizeof tmp, "%s.%d", path, (int) getpid());
    FILE *f = fopen(tmp, "w");
    int linked = -1;
    if (f != NULL) {
        for (int i = 0; i < NAMES; i++) fprintf(f, "%s=%s\n", names[i], made[i]);
        linked = fclose(f) == 0 ? link(tmp, path) : -1;
        if (linked != 0 && errno == EEXIST) linked = 0;
        unlink(tmp);
    }
    for (int i = 0; i < NAMES; i++) free(made[i]);
    return linked == 0 ? read_keys(path) : -1;
}

/* The kept value of one name, or NULL (with an IllegalStateException pending) when the keys
 * can't be read or made. */
static jstring kept(JNIEnv *env, int index) {
    pthread_mutex_lock(&lock);
    if (values[index] == NULL) {
        char path[4096];
        if (key_path(path, sizeof path) != 0 || (read_keys(path) != 0 && make_keys(env, path) != 0)) {
            pthread_mutex_unlock(&lock);
            if (!(*env)->ExceptionCheck(env)) {
                (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                        "stand-in keys not available");
            }
            return NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, values[index]);
}

/* context.getPackageManager().getPackageInfo(context.getPackageName(), flags), or NULL. */
static jobject package_info(JNIEnv *env, jobject context, jint flags) {
    jclass ctxClass = (*env)->GetObjectClass(env, context);
    jobject pm = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, ctxClass, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, ctxClass, "getPackageName", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || pm == NULL) return NULL;
    jobject info = (*env)->CallObjectMethod(env, pm,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo",
                    "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, flags);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return info;
}

JNIEXPORT jint JNICALL Java_com_android_mxt_so_SystemNative_isRoot(JNIEnv *env, jclass cls) {
    const char *path = getenv("PATH");
    if (path == NULL) return 0;
    char *dirs = strdup(path), *save = NULL;
    int found = 0;
    for (char *dir = strtok_r(dirs, ":", &save); dir != NULL && !found; dir = strtok_r(NULL, ":", &save)) {
        char su[4096];
        snprintf(su, sizeof su, "%s/su", dir);
        found = access(su, X_OK) == 0;
    }
    free(dirs);
    return found;
}

JNIEXPORT jint JNICALL Java_com_android_mxt_so_SystemNative_signature(JNIEnv *env, jclass cls, jobject context) {
    jobject info = package_info(env, context, 64 /* PackageManager.GET_SIGNATURES */);
    if (info == NULL) return 0;
    jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, info,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) return 0;
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    return (*env)->CallIntMethod(env, first,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, first), "hashCode", "()I"));
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getShareKey(JNIEnv *env, jclass cls, jobject context) {
    return kept(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getMxt(JNIEnv *env, jclass cls, jobject context) {
    return kept(env, 1);
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getPublicKey(JNIEnv *env, jclass cls, jobject context) {
    return kept(env, 2);
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getKeyPublic(JNIEnv *env, jclass cls, jobject context) {
    return kept(env, 4);
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getApi(JNIEnv *env, jclass cls, jobject context) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "mxt.api"));
    if (prop != NULL && (*env)->GetStringUTFLength(env, prop) > 0) return prop;
    const char *env_api = getenv("MXT_API");
    return (*env)->NewStringUTF(env, env_api != NULL && *env_api ? env_api : DEFAULT_API);
}

JNIEXPORT jboolean JNICALL Java_com_android_mxt_so_SystemNative_isOldUser(JNIEnv *env, jclass cls, jobject context) {
    jobject info = package_info(env, context, 0);
    if (info == NULL) return JNI_FALSE;
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jlong first = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, infoClass, "firstInstallTime", "J"));
    jlong last = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, infoClass, "lastUpdateTime", "J"));
    return last > first ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getWxAppId(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewStringUTF(env, WX_APP_ID);
}

JNIEXPORT jstring JNICALL Java_com_android_mxt_so_SystemNative_getPk(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewStringUTF(env, PAY_KEY);
}
