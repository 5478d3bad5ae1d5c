/*
 * Defines an empty class that holds no fields and declares no methods.
 */
package com.jalvofen.health.core.domain.task;

public class TaskPrepareParam {
}
