/*
 * Stand-in for the native library "tinymisc" (tiny.lib.misc.licensing.LicenseHelper).
 *
 * resolveResources turns resource names written as "R.type.name" (or "pkg.R.type.name") into ids
 * with Resources.getIdentifier, in the package of the given Context unless the name gives one.
 * ids[i] gets the id of names[i] (0 when not found); the answer is true when every name was found.
 * It resolves names only and holds no licence logic.
 *
 * The build packs the library as NativeLoader expects (tiny/lib/misc/blob readers, see pom.xml).
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>

/* Splits "[pkg.]R.type.entry" in place; returns 0 when the name has no such form. */
static int split_name(char *s, char **pkg, char **type, char **entry)
{
	char *r = NULL;
	if (strncmp(s, "R.", 2) == 0) {
		*pkg = NULL;
		r = s;
	} else {
		char *p = strstr(s, ".R.");
		if (p == NULL) return 0;
		*p = '\0';
		*pkg = s;
		r = p + 1;
	}
	*type = r + 2;
	char *dot = strchr(*type, '.');
	if (dot == NULL || dot == *type || dot[1] == '\0') return 0;
	*dot = '\0';
	*entry = dot + 1;
	return 1;
}

JNIEXPORT jboolean JNICALL
Java_tiny_lib_misc_licensing_LicenseHelper_resolveResources(JNIEnv *env, jclass cls, jobject ctx,
		jobjectArray names, jintArray ids)
{
	if (ctx == NULL || names == NULL || ids == NULL) return JNI_FALSE;
	jsize count = (*env)->GetArrayLength(env, names);
	if ((*env)->GetArrayLength(env, ids) < count) return JNI_FALSE;

	jclass contextClass = (*env)->GetObjectClass(env, ctx);
	jmethodID getResources = (*env)->GetMethodID(env, contextClass, "getResources", "()Landroid/content/res/Resources;");
	jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
	if (getResources == NULL || getPackageName == NULL) return JNI_FALSE;
	jobject resources = (*env)->CallObjectMethod(env, ctx, getResources);
	jobject appPackage = (*env)->CallObjectMethod(env, ctx, getPackageName);
	if ((*env)->ExceptionCheck(env) || resources == NULL) return JNI_FALSE;
	jclass resourcesClass = (*env)->GetObjectClass(env, resources);
	jmethodID getIdentifier = (*env)->GetMethodID(env, resourcesClass, "getIdentifier",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	if (getIdentifier == NULL) return JNI_FALSE;

	jboolean all = JNI_TRUE;
	for (jsize i = 0; i < count; i++) {
		jint id = 0;
		jstring name = (jstring) (*env)->GetObjectArrayElement(env, names, i);
		if (name != NULL) {
			const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
			char *copy = chars != NULL ? strdup(chars) : NULL;
			if (chars != NULL) (*env)->ReleaseStringUTFChars(env, name, chars);
			char *pkg, *type, *entry;
			if (copy != NULL && split_name(copy, &pkg, &type, &entry)) {
				jstring jEntry = (*env)->NewStringUTF(env, entry);
				jstring jType = (*env)->NewStringUTF(env, type);
				jobject jPkg = pkg != NULL ? (*env)->NewStringUTF(env, pkg) : appPackage;
				id = (*env)->CallIntMethod(env, resources, getIdentifier, jEntry, jType, jPkg);
				if ((*env)->ExceptionCheck(env)) {
					(*env)->ExceptionClear(env);
					id = 0;
				}
				(*env)->DeleteLocalRef(env, jEntry);
				(*env)->DeleteLocalRef(env, jType);
				if (pkg != NULL) (*env)->DeleteLocalRef(env, jPkg);
			}
			free(copy);
			(*env)->DeleteLocalRef(env, name);
		}
		(*env)->SetIntArrayRegion(env, ids, i, 1, &id);
		if (id == 0) all = JNI_FALSE;
	}
	return all;
}
