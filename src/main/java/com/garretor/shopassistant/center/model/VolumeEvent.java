/*
 * Holds no fields, so only its type can carry meaning.
 */
package com.garretor.shopassistant.center.model;

public class VolumeEvent{
}
