package com.caltetix.biobridge.zebra;

/**
 * Marker type with no members.
 */
public interface ZViewInterface {

}
