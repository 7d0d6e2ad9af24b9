/*
 * Stand-in for the native library "crypt" (System.loadLibrary("crypt") in
 * net.jallanor.anysupport.network.kms.JniRSA), which is not available here.
 *
 * It does real RSA by calling the JDK's own java.security / javax.crypto classes through JNI:
 *   RSAKeyGenerater(int keySize)                   -> "<public>##<private>"
 *   RSAEncrypt(String plainText, String publicKey) -> ciphertext
 *   RSADecrypt(String cipherText, String privateKey) -> plain text
 * Keys and ciphertext travel as upper-case hex text: the public key is the X.509 DER encoding,
 * the private key the PKCS#8 DER encoding, and the padding is PKCS#1 v1.5. Keys are generated with
 * the public exponent 3, so a 1024-bit public key is exactly 320 hex characters, the size that
 * JBlastSock's key exchange sends and reads (321 bytes with its trailing space), and the
 * ciphertext of a 1024-bit key is 256 hex characters (257 bytes with the NUL). Parsing of hex
 * input stops at the first character that is not a hex digit, so the space and the NUL that
 * JBlastSock leaves on the received text are ignored.
 * A failure leaves the Java exception pending, so the Java caller sees it thrown.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char HEX[] = "0123456789ABCDEF";

static int hex_value(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

/* Byte array -> hex; the caller frees the result. */
static char *to_hex(JNIEnv *env, jbyteArray arr)
{
	jsize n = (*env)->GetArrayLength(env, arr);
	jbyte *b = (*env)->GetByteArrayElements(env, arr, NULL);
	char *s = malloc((size_t)n * 2 + 1);
	if (b == NULL || s == NULL) {
		if (b != NULL) (*env)->ReleaseByteArrayElements(env, arr, b, JNI_ABORT);
		free(s);
		return NULL;
	}
	for (jsize i = 0; i < n; i++) {
		s[i * 2] = HEX[((unsigned char)b[i]) >> 4];
		s[i * 2 + 1] = HEX[((unsigned char)b[i]) & 0x0f];
	}
	s[n * 2] = 0;
	(*env)->ReleaseByteArrayElements(env, arr, b, JNI_ABORT);
	return s;
}

static void throw_npe(JNIEnv *env)
{
	jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
	if (npe != NULL) (*env)->ThrowNew(env, npe, "null key or text");
}

/* Hex text (leading blanks skipped, ends at the first non-hex character) -> byte array. */
static jbyteArray from_hex(JNIEnv *env, jstring str)
{
	if (str == NULL) {
		throw_npe(env);
		return NULL;
	}
	const char *s = (*env)->GetStringUTFChars(env, str, NULL);
	if (s == NULL) return NULL;
	const char *p = s;
	while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') p++;
	size_t len = 0;
	while (hex_value(p[len]) >= 0) len++;
	jsize n = (jsize)(len / 2);
	jbyte *buf = malloc(n > 0 ? (size_t)n : 1);
	for (jsize i = 0; buf != NULL && i < n; i++) {
		buf[i] = (jbyte)((hex_value(p[i * 2]) << 4) | hex_value(p[i * 2 + 1]));
	}
	(*env)->ReleaseStringUTFChars(env, str, s);
	if (buf == NULL) return NULL;
	jbyteArray arr = (*env)->NewByteArray(env, n);
	if (arr != NULL) (*env)->SetByteArrayRegion(env, arr, 0, n, buf);
	free(buf);
	return arr;
}

static jbyteArray key_encoded(JNIEnv *env, jobject key)
{
	jclass keyCls = (*env)->FindClass(env, "java/security/Key");
	if (keyCls == NULL) return NULL;
	jmethodID getEncoded = (*env)->GetMethodID(env, keyCls, "getEncoded", "()[B");
	if (getEncoded == NULL) return NULL;
	return (jbyteArray)(*env)->CallObjectMethod(env, key, getEncoded);
}

/* ClassName.getInstance(algorithm) for the JCA engine classes; NULL with the exception pending. */
static jobject get_instance(JNIEnv *env, const char *className, const char *algorithm)
{
	char sig[128];
	jclass cls = (*env)->FindClass(env, className);
	if (cls == NULL) return NULL;
	snprintf(sig, sizeof(sig), "(Ljava/lang/String;)L%s;", className);
	jmethodID get = (*env)->GetStaticMethodID(env, cls, "getInstance", sig);
	if (get == NULL) return NULL;
	jobject obj = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, algorithm));
	if ((*env)->ExceptionCheck(env)) return NULL;
	return obj;
}

/*
 * Runs data through Cipher "RSA/ECB/PKCS1Padding" with the key decoded from hexKey.
 * mode 1 = encrypt with an X.509 public key, 2 = decrypt with a PKCS#8 private key.
 */
static jbyteArray rsa_cipher(JNIEnv *env, int mode, jstring hexKey, jbyteArray data)
{
	jbyteArray der = from_hex(env, hexKey);
	if (der == NULL) return NULL;

	jobject kf = get_instance(env, "java/security/KeyFactory", "RSA");
	if (kf == NULL) return NULL;
	jclass kfCls = (*env)->GetObjectClass(env, kf);

	const char *specName = mode == 1 ? "java/security/spec/X509EncodedKeySpec" : "java/security/spec/PKCS8EncodedKeySpec";
	jclass specCls = (*env)->FindClass(env, specName);
	if (specCls == NULL) return NULL;
	jmethodID specInit = (*env)->GetMethodID(env, specCls, "<init>", "([B)V");
	if (specInit == NULL) return NULL;
	jobject spec = (*env)->NewObject(env, specCls, specInit, der);
	if ((*env)->ExceptionCheck(env)) return NULL;

	jmethodID gen = mode == 1
		? (*env)->GetMethodID(env, kfCls, "generatePublic", "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;")
		: (*env)->GetMethodID(env, kfCls, "generatePrivate", "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;");
	if (gen == NULL) return NULL;
	jobject key = (*env)->CallObjectMethod(env, kf, gen, spec);
	if ((*env)->ExceptionCheck(env)) return NULL;

	jobject cipher = get_instance(env, "javax/crypto/Cipher", "RSA/ECB/PKCS1Padding");
	if (cipher == NULL) return NULL;
	jclass cipherCls = (*env)->GetObjectClass(env, cipher);
	jmethodID cInit = (*env)->GetMethodID(env, cipherCls, "init", "(ILjava/security/Key;)V");
	jmethodID cFinal = (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B");
	if (cInit == NULL || cFinal == NULL) return NULL;
	(*env)->CallVoidMethod(env, cipher, cInit, (jint)mode, key);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jbyteArray out = (jbyteArray)(*env)->CallObjectMethod(env, cipher, cFinal, data);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return out;
}

JNIEXPORT jstring JNICALL
Java_net_jallanor_anysupport_network_kms_JniRSA_RSAKeyGenerater(JNIEnv *env, jobject thiz, jint keySize)
{
	(void)thiz;
	jobject kpg = get_instance(env, "java/security/KeyPairGenerator", "RSA");
	if (kpg == NULL) return NULL;
	jclass kpgCls = (*env)->GetObjectClass(env, kpg);
	jmethodID kpgInit = (*env)->GetMethodID(env, kpgCls, "initialize", "(Ljava/security/spec/AlgorithmParameterSpec;)V");
	jmethodID kpgGen = (*env)->GetMethodID(env, kpgCls, "generateKeyPair", "()Ljava/security/KeyPair;");
	if (kpgInit == NULL || kpgGen == NULL) return NULL;

	jclass bigCls = (*env)->FindClass(env, "java/math/BigInteger");
	if (bigCls == NULL) return NULL;
	jmethodID valueOf = (*env)->GetStaticMethodID(env, bigCls, "valueOf", "(J)Ljava/math/BigInteger;");
	if (valueOf == NULL) return NULL;
	jobject exponent = (*env)->CallStaticObjectMethod(env, bigCls, valueOf, (jlong)3);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jclass specCls = (*env)->FindClass(env, "java/security/spec/RSAKeyGenParameterSpec");
	if (specCls == NULL) return NULL;
	jmethodID specInit = (*env)->GetMethodID(env, specCls, "<init>", "(ILjava/math/BigInteger;)V");
	if (specInit == NULL) return NULL;
	jobject spec = (*env)->NewObject(env, specCls, specInit, keySize, exponent);
	if ((*env)->ExceptionCheck(env)) return NULL;
	(*env)->CallVoidMethod(env, kpg, kpgInit, spec);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jobject pair = (*env)->CallObjectMethod(env, kpg, kpgGen);
	if ((*env)->ExceptionCheck(env)) return NULL;

	jclass pairCls = (*env)->FindClass(env, "java/security/KeyPair");
	if (pairCls == NULL) return NULL;
	jmethodID getPublic = (*env)->GetMethodID(env, pairCls, "getPublic", "()Ljava/security/PublicKey;");
	jmethodID getPrivate = (*env)->GetMethodID(env, pairCls, "getPrivate", "()Ljava/security/PrivateKey;");
	if (getPublic == NULL || getPrivate == NULL) return NULL;
	jobject pubKey = (*env)->CallObjectMethod(env, pair, getPublic);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jobject priKey = (*env)->CallObjectMethod(env, pair, getPrivate);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jbyteArray pubDer = key_encoded(env, pubKey);
	if (pubDer == NULL || (*env)->ExceptionCheck(env)) return NULL;
	jbyteArray priDer = key_encoded(env, priKey);
	if (priDer == NULL || (*env)->ExceptionCheck(env)) return NULL;

	char *pub = to_hex(env, pubDer);
	char *pri = to_hex(env, priDer);
	char *both = (pub && pri) ? malloc(strlen(pub) + strlen(pri) + 3) : NULL;
	jstring result = NULL;
	if (both != NULL) {
		strcpy(both, pub);
		strcat(both, "##");
		strcat(both, pri);
		result = (*env)->NewStringUTF(env, both);
	}
	free(pub);
	free(pri);
	free(both);
	return result;
}

JNIEXPORT jstring JNICALL
Java_net_jallanor_anysupport_network_kms_JniRSA_RSAEncrypt(JNIEnv *env, jobject thiz, jstring plainText, jstring publicKey)
{
	(void)thiz;
	if (plainText == NULL) {
		throw_npe(env);
		return NULL;
	}
	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	if (strCls == NULL) return NULL;
	jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
	if (getBytes == NULL) return NULL;
	jbyteArray data = (jbyteArray)(*env)->CallObjectMethod(env, plainText, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) return NULL;

	jbyteArray out = rsa_cipher(env, 1, publicKey, data);
	if (out == NULL) return NULL;
	char *hex = to_hex(env, out);
	if (hex == NULL) return NULL;
	jstring result = (*env)->NewStringUTF(env, hex);
	free(hex);
	return result;
}

JNIEXPORT jstring JNICALL
Java_net_jallanor_anysupport_network_kms_JniRSA_RSADecrypt(JNIEnv *env, jobject thiz, jstring cipherText, jstring privateKey)
{
	(void)thiz;
	jbyteArray data = from_hex(env, cipherText);
	if (data == NULL) return NULL;
	jbyteArray out = rsa_cipher(env, 2, privateKey, data);
	if (out == NULL) return NULL;

	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	if (strCls == NULL) return NULL;
	jmethodID init = (*env)->GetMethodID(env, strCls, "<init>", "([BLjava/lang/String;)V");
	if (init == NULL) return NULL;
	return (jstring)(*env)->NewObject(env, strCls, init, out, (*env)->NewStringUTF(env, "UTF-8"));
}
