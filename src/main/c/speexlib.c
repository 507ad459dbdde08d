/*
 * speexlib: the JNI library of SpeexEncoder_impl and SpeexDecoder_impl, on libspeex.
 * Narrowband, 8 kbit/s: 160 samples (20 ms) <-> one 20-byte frame. Each handle holds its own
 * coder state and bit buffer.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex.h>

#define FRAME_SAMPLES 160
#define FRAME_BYTES 20

typedef struct {
	void *st;
	SpeexBits bits;
} coder;

#define ENC(f) Java_cnt_forcom_mmedia_encoders_SpeexEncoder_1impl_##f
#define DEC(f) Java_cnt_forcom_mmedia_decoders_SpeexDecoder_1impl_##f

static jlong new_coder(int enc)
{
	coder *c = malloc(sizeof(coder));
	int mode = 3;	/* 8 kbit/s, 160 bits a frame */
	int on = 1;

	if (!c)
		return 0;
	if (enc) {
		c->st = speex_encoder_init(&speex_nb_mode);
		speex_encoder_ctl(c->st, SPEEX_SET_MODE, &mode);
	} else {
		c->st = speex_decoder_init(&speex_nb_mode);
		speex_decoder_ctl(c->st, SPEEX_SET_ENH, &on);
	}
	speex_bits_init(&c->bits);
	return (jlong)(intptr_t)c;
}

static void free_coder(jlong h, int enc)
{
	coder *c = (coder *)(intptr_t)h;

	if (!c)
		return;
	if (enc)
		speex_encoder_destroy(c->st);
	else
		speex_decoder_destroy(c->st);
	speex_bits_destroy(&c->bits);
	free(c);
}

JNIEXPORT jlong JNICALL ENC(speex_1init)(JNIEnv *env, jobject o)
{
	return new_coder(1);
}

JNIEXPORT void JNICALL ENC(speex_1deinit)(JNIEnv *env, jobject o, jlong h)
{
	free_coder(h, 1);
}

JNIEXPORT jbyteArray JNICALL ENC(speex_1encode)(JNIEnv *env, jobject o, jlong h, jshortArray samples)
{
	coder *c = (coder *)(intptr_t)h;
	spx_int16_t pcm[FRAME_SAMPLES] = {0};
	char frame[FRAME_BYTES] = {0};
	jsize n = (*env)->GetArrayLength(env, samples);
	jbyteArray out;

	if (!c)
		return NULL;
	(*env)->GetShortArrayRegion(env, samples, 0, n < FRAME_SAMPLES ? n : FRAME_SAMPLES, pcm);
	speex_bits_reset(&c->bits);
	speex_encode_int(c->st, pcm, &c->bits);
	speex_bits_write(&c->bits, frame, FRAME_BYTES);
	out = (*env)->NewByteArray(env, FRAME_BYTES);
	if (out)
		(*env)->SetByteArrayRegion(env, out, 0, FRAME_BYTES, (jbyte *)frame);
	return out;
}

JNIEXPORT jlong JNICALL DEC(speex_1init)(JNIEnv *env, jobject o)
{
	return new_coder(0);
}

JNIEXPORT void JNICALL DEC(speex_1deinit)(JNIEnv *env, jobject o, jlong h)
{
	free_coder(h, 0);
}

JNIEXPORT jshortArray JNICALL DEC(speex_1decode)(JNIEnv *env, jobject o, jlong h, jbyteArray frames)
{
	coder *c = (coder *)(intptr_t)h;
	jsize n = (*env)->GetArrayLength(env, frames) / FRAME_BYTES;
	spx_int16_t pcm[FRAME_SAMPLES];
	jbyte frame[FRAME_BYTES];
	jshortArray out;
	jsize i;

	if (!c)
		return NULL;
	out = (*env)->NewShortArray(env, n * FRAME_SAMPLES);
	for (i = 0; out && i < n; i++) {
		(*env)->GetByteArrayRegion(env, frames, i * FRAME_BYTES, FRAME_BYTES, frame);
		speex_bits_read_from(&c->bits, (char *)frame, FRAME_BYTES);
		speex_decode_int(c->st, &c->bits, pcm);
		(*env)->SetShortArrayRegion(env, out, i * FRAME_SAMPLES, FRAME_SAMPLES, pcm);
	}
	return out;
}
