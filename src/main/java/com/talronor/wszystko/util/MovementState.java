/*
 * States tracked by MovementDetector; UNKNOWN lasts until the first callback.
 */
package com.talronor.wszystko.util;

enum MovementState {
    UNKNOWN,
    MOVEMENT_DETECTED,
    MOVEMENT_NOT_DETECTED
}
