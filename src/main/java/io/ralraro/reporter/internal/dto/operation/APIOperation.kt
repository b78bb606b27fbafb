/*
 * Marker type for operations; it declares no members.
 */
package io.ralraro.reporter.internal.dto.operation

interface APIOperation
