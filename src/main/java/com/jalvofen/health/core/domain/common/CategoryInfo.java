/*
 * Defines an empty class: it holds no fields and declares no methods.
 */
package com.jalvofen.health.core.domain.common;

public class CategoryInfo {
}
