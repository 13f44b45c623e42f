/*
 * Tells audio and video media apart with two plain constants.
 */
package app.common.model;

public enum MediaType {
    AUDIO, VIDEO
}
