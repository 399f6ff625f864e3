/*
 * UNKNOW has ordinal 2; the order must stay fixed because values travel as ordinals.
 */
package com.telvovex.data.common;

/**
 * Gender travels as this ordinal: 0 female, 1 male.
 */
public enum Gender {
	FEMALE, MALE, UNKNOW
}
