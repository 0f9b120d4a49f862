/*
 * Share event attribute keys, together with two MIME type strings for MP4 video and MP3 audio.
 */
package com.lanlaza.app.singplay.common.analytics

enum class FabricShareEvent(val eventName: String) {

    METHOD("method"),
    CONTENT_NAME("contentName"),
    CONTENT_TYPE("contentType"),
    CONTENT_ID("contentId"),
    MEDIA_TYPE_MP4("video/mp4"),
    MEDIA_TYPE_MP3("audio/mp3");
}
