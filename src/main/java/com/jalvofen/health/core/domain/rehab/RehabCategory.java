/*
 * Defines an empty class that holds no fields and declares no methods.
 */
package com.jalvofen.health.core.domain.rehab;

public class RehabCategory {
}
