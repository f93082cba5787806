/*
 * STAND-IN for the outside native H.264 decoder library TMCH264Dec, which is not to be had. It
 * implements the five native methods of jp.co.selnelor.TMCH264Dec.TMCH264Dec and hands the
 * decoding on to Debian's libavcodec.
 *
 * The Java work buffer holds the decoder's state (a handle in its first HANDLE_SIZE bytes) and
 * one I420 picture after it: Y, then Cb at width*height, then Cr at width*height*5/4.
 * Each NAL unit goes to libavcodec as one packet; a picture of one slice, as the camera stand-in
 * sends them, comes out with the NAL unit that carries it.
 */
#include <jni.h>
#include <string.h>
#include <stdint.h>
#include <libavcodec/avcodec.h>

#define HANDLE_SIZE 16

typedef struct {
    AVCodecContext *context;
    AVPacket *packet;
    AVFrame *frame;
} Decoder;

static Decoder *get_decoder(JNIEnv *env, jbyteArray work) {
    Decoder *decoder = NULL;
    if (work == NULL || (*env)->GetArrayLength(env, work) < HANDLE_SIZE) {
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, work, 0, sizeof(decoder), (jbyte *) &decoder);
    return decoder;
}

static void set_int(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
    }
}

JNIEXPORT jint JNICALL Java_jp_co_selnelor_TMCH264Dec_TMCH264Dec_GetWorkSizeNative(
        JNIEnv *env, jobject self, jint width, jint height, jint level, jintArray out_size) {
    if (width <= 0 || height <= 0) {
        return 0;
    }
    set_int(env, out_size, HANDLE_SIZE + width * height * 3 / 2);
    return 1;
}

JNIEXPORT jint JNICALL Java_jp_co_selnelor_TMCH264Dec_TMCH264Dec_InitNative(
        JNIEnv *env, jobject self, jbyteArray work, jint width, jint height, jint count) {
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    Decoder *decoder;
    if (codec == NULL || work == NULL || (*env)->GetArrayLength(env, work) < HANDLE_SIZE) {
        return 0;
    }
    decoder = av_mallocz(sizeof(Decoder));
    decoder->context = avcodec_alloc_context3(codec);
    /* one thread and low delay: a picture comes out with the NAL that completes it */
    decoder->context->thread_count = 1;
    decoder->context->flags |= AV_CODEC_FLAG_LOW_DELAY;
    decoder->context->flags2 |= AV_CODEC_FLAG2_CHUNKS;
    decoder->packet = av_packet_alloc();
    decoder->frame = av_frame_alloc();
    if (avcodec_open2(decoder->context, codec, NULL) < 0) {
        avcodec_free_context(&decoder->context);
        av_packet_free(&decoder->packet);
        av_frame_free(&decoder->frame);
        av_free(decoder);
        return 0;
    }
    (*env)->SetByteArrayRegion(env, work, 0, sizeof(decoder), (jbyte *) &decoder);
    return 1;
}

/* Copies the picture into work after the handle; 0 when it does not fit. */
static int store_picture(JNIEnv *env, jbyteArray work, AVFrame *frame) {
    int width = frame->width;
    int height = frame->height;
    int plane, row;
    jsize capacity = (*env)->GetArrayLength(env, work) - HANDLE_SIZE;
    jsize offset = HANDLE_SIZE;
    if (frame->format != AV_PIX_FMT_YUV420P && frame->format != AV_PIX_FMT_YUVJ420P) {
        return 0;
    }
    if ((jlong) width * height * 3 / 2 > capacity) {
        return 0;
    }
    for (plane = 0; plane < 3; plane++) {
        int plane_width = plane == 0 ? width : width / 2;
        int plane_height = plane == 0 ? height : height / 2;
        for (row = 0; row < plane_height; row++) {
            (*env)->SetByteArrayRegion(env, work, offset, plane_width,
                    (jbyte *) frame->data[plane] + row * frame->linesize[plane]);
            offset += plane_width;
        }
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_jp_co_selnelor_TMCH264Dec_TMCH264Dec_DecodeNALNative(
        JNIEnv *env, jobject self, jbyteArray work, jbyteArray stream, jint offset, jint length,
        jintArray image, jintArray yuv1, jintArray yuv2, jintArray yuv3, jintArray out_type,
        jintArray out_width, jintArray out_height, jintArray out_profile, jintArray out_level,
        jintArray out_ret) {
    Decoder *decoder = get_decoder(env, work);
    uint8_t *data;
    int start = 0;
    int type;
    int result = 0;
    set_int(env, out_type, 0);
    set_int(env, out_ret, 0);
    if (decoder == NULL || stream == NULL || length <= 0 || offset < 0
            || offset + length > (*env)->GetArrayLength(env, stream)
            || av_new_packet(decoder->packet, length) < 0) {
        return 0;
    }
    data = decoder->packet->data;
    (*env)->GetByteArrayRegion(env, stream, offset, length, (jbyte *) data);
    while (start + 2 < length && data[start] == 0) {
        start++;
    }
    if (start < 2 || data[start] != 1 || start + 1 >= length) {
        av_packet_unref(decoder->packet);
        return 0;
    }
    type = data[start + 1] & 0x1F;
    if (avcodec_send_packet(decoder->context, decoder->packet) < 0) {
        av_packet_unref(decoder->packet);
        return 0;
    }
    av_packet_unref(decoder->packet);
    result = type;
    while (avcodec_receive_frame(decoder->context, decoder->frame) == 0) {
        if (store_picture(env, work, decoder->frame)) {
            result = type | 32;
            set_int(env, out_width, decoder->frame->width);
            set_int(env, out_height, decoder->frame->height);
            set_int(env, out_ret, HANDLE_SIZE);
        }
        av_frame_unref(decoder->frame);
    }
    if (result == type) {
        set_int(env, out_width, decoder->context->width);
        set_int(env, out_height, decoder->context->height);
    }
    set_int(env, out_profile, decoder->context->profile);
    set_int(env, out_level, decoder->context->level);
    set_int(env, out_type, result);
    return result;
}

JNIEXPORT jint JNICALL Java_jp_co_selnelor_TMCH264Dec_TMCH264Dec_GetVUIParamsNative(
        JNIEnv *env, jobject self, jbyteArray work, jintArray aspect_ratio_idc, jintArray sar_width,
        jintArray sar_height, jintArray timing_flag, jintArray num_units_in_tick, jintArray time_scale) {
    Decoder *decoder = get_decoder(env, work);
    AVRational sar;
    AVRational rate;
    if (decoder == NULL) {
        return 0;
    }
    sar = decoder->context->sample_aspect_ratio;
    rate = decoder->context->framerate;
    /* 0 unspecified, 1 square pixels, 255 Extended_SAR */
    set_int(env, aspect_ratio_idc, sar.num <= 0 ? 0 : (sar.num == sar.den ? 1 : 255));
    set_int(env, sar_width, sar.num);
    set_int(env, sar_height, sar.den);
    set_int(env, timing_flag, rate.num > 0 ? 1 : 0);
    /* frame rate = time_scale / (2 * num_units_in_tick) */
    set_int(env, num_units_in_tick, rate.num > 0 ? rate.den : 0);
    set_int(env, time_scale, rate.num > 0 ? rate.num * 2 : 0);
    return 1;
}

JNIEXPORT void JNICALL Java_jp_co_selnelor_TMCH264Dec_TMCH264Dec_CloseNative(
        JNIEnv *env, jobject self, jbyteArray work) {
    Decoder *decoder = get_decoder(env, work);
    Decoder *none = NULL;
    if (decoder == NULL) {
        return;
    }
    avcodec_free_context(&decoder->context);
    av_packet_free(&decoder->packet);
    av_frame_free(&decoder->frame);
    av_free(decoder);
    (*env)->SetByteArrayRegion(env, work, 0, sizeof(none), (jbyte *) &none);
}
