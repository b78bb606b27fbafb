/*
 * Lists six result categories as plain constants with no attached values.
 */
package io.ralraro.reporter.model

enum class TestResult {
    Success, Error, Failed, NotImplemented, MissingInSpec, NotCovered
}
