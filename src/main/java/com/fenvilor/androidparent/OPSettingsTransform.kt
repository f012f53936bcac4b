/*
 * Declares a singleton object that has no members.
 */
package com.fenvilor.androidparent

object OPSettingsTransform
