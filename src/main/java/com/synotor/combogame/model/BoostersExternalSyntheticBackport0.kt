/*
 * Declares an empty class with no fields, methods or state.
 */
package com.synotor.combogame.model

class BoostersExternalSyntheticBackport0 {
}
