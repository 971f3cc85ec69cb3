/*
 * Combinations of hw_platform and build id that getSocModel recognises, with UNKNOWN for
 * everything else.
 */
package com.sysalix.trepn.cpu;

public enum SocModel
{ FLUID_8960,  LIQUID_8960,  LIQUID_8064,  FLUID_8974,  LIQUID_8974,  LIQUID_8084,  LIQUID_8994,  UNKNOWN;
}
