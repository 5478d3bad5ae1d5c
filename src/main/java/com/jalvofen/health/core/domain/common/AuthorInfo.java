/*
 * Serializable type with no fields, carrying only its version id.
 */
package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

public class AuthorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
