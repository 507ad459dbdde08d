/*
 * Stand-in for imbelib, the native library of IMBEEncoder_impl and IMBEDecoder_impl.
 * This is NOT IMBE and no IMBE vocoder: it only keeps the frame shape. Encode: 160 samples ->
 * 8 fields of 12,12,12,12,11,11,11,7 bits, each the mean of 20 samples cut to its width.
 * Decode: 8 fields -> 160 samples, a line through the 8 means (scaled back for the x3 of the
 * Java decoder, which follows the >>3 of the Java encoder).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static const int width[8] = { 12, 12, 12, 12, 11, 11, 11, 7 };

#define ENC(f) Java_cnt_forcom_mmedia_encoders_IMBEEncoder_1impl_##f
#define DEC(f) Java_cnt_forcom_mmedia_decoders_IMBEDecoder_1impl_##f

/* samples are 13 bits signed (-4096..4095) */
static jlong init(void) { return (jlong)(intptr_t)malloc(1); }
static void deinit(jlong h) { free((void *)(intptr_t)h); }

JNIEXPORT jlong JNICALL ENC(imbe_1init)(JNIEnv *e, jobject o) { return init(); }
JNIEXPORT void JNICALL ENC(imbe_1deinit)(JNIEnv *e, jobject o, jlong h) { deinit(h); }
JNIEXPORT jlong JNICALL DEC(imbe_1init)(JNIEnv *e, jobject o) { return init(); }
JNIEXPORT void JNICALL DEC(imbe_1deinit)(JNIEnv *e, jobject o, jlong h) { deinit(h); }

JNIEXPORT jshortArray JNICALL ENC(imbe_1encode)(JNIEnv *e, jobject o, jlong h, jshortArray samples)
{
	jshort s[160] = {0}, f[8];
	jsize n = (*e)->GetArrayLength(e, samples);
	jshortArray out;
	int k, j, sum;

	(*e)->GetShortArrayRegion(e, samples, 0, n < 160 ? n : 160, s);
	for (k = 0; k < 8; k++) {
		for (sum = 0, j = 0; j < 20; j++)
			sum += s[k * 20 + j];
		sum = sum / 20 + 4096;
		sum = sum < 0 ? 0 : sum > 8191 ? 8191 : sum;
		f[k] = sum >> (13 - width[k]);
	}
	out = (*e)->NewShortArray(e, 8);
	if (out)
		(*e)->SetShortArrayRegion(e, out, 0, 8, f);
	return out;
}

JNIEXPORT jshortArray JNICALL DEC(imbe_1decode)(JNIEnv *e, jobject o, jlong h, jshortArray frames)
{
	jsize n = (*e)->GetArrayLength(e, frames) / 8, i;
	jshort f[8], s[160];
	jshortArray out = (*e)->NewShortArray(e, n * 160);
	int v[8], k, j, a, b;

	for (i = 0; out && i < n; i++) {
		(*e)->GetShortArrayRegion(e, frames, i * 8, 8, f);
		for (k = 0; k < 8; k++)
			v[k] = ((((f[k] & ((1 << width[k]) - 1)) << 1 | 1) << (12 - width[k])) - 4096) * 8 / 3;
		/* mean k sits at sample 20k+10; straight lines between, flat at the ends */
		for (j = 0; j < 160; j++) {
			a = (j - 10) / 20;
			b = (j - 10) % 20;
			if (j < 10 || a >= 7)
				s[j] = v[j < 10 ? 0 : 7];
			else
				s[j] = v[a] + (v[a + 1] - v[a]) * b / 20;
		}
		(*e)->SetShortArrayRegion(e, out, i * 160, 160, s);
	}
	return out;
}
