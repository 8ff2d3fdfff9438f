/*
 * Gives the transition direction of an action; LocationActionEntry produces only In or Out.
 */
package com.talronor.wszystko.beacon;

public enum Direction {
    None,
    In,
    Out

}
