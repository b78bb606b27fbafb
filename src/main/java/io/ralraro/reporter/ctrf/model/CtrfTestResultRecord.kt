/*
 * Marks CtrfReportRecord types that hold test results, as CoverageReportOperation requires.
 */
package io.ralraro.reporter.ctrf.model

interface CtrfTestResultRecord : CtrfReportRecord
