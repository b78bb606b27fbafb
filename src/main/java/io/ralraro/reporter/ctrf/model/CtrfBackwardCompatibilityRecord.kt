/*
 * Marks CtrfReportRecord types that hold backward-compatibility results.
 */
package io.ralraro.reporter.ctrf.model

interface CtrfBackwardCompatibilityRecord : CtrfReportRecord
