/*
 * The kinds of value an enrollment answer can carry. Each answer identifier is mapped to one of
 * them.
 */
package com.fenvezo.engine.enrollment;

public enum EnrollmentAnswerType {
	PASSWORD,
	STRING,
	BOOLEAN
}
