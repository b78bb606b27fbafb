/*
 * Reads a JUnit-style XML report from disk, with external entity and DTD loading turned off, and
 * flattens it into a list of JUnitTestCase records. parseFile builds the reader and passes the
 * document to parseDocument, which accepts either a testsuites or a testsuite root. parseSuite
 * recurses through nested suites and appends to one list that is passed down from parseDocument.
 * parseTestCase turns a single testcase element into a record. Any problem, including an
 * unsupported root, reaches the caller as one Exception from parseFile.
 */
package io.ralraro.reporter.internal.xml

import io.ralraro.reporter.internal.junit.JUnitTestCase
import java.io.File
import org.dom4j.Document
import org.dom4j.Element
import org.dom4j.io.SAXReader

class JUnitXmlParser {
    fun parseFile(file: File): List<JUnitTestCase> {
        return try {
            // External entities and DTDs are never needed for JUnit reports
            val reader = SAXReader().apply {
                setFeature("http://xml.org/sax/features/external-general-entities", false)
                setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            }
            val document = reader.read(file)
            parseDocument(document)
        } catch (e: Throwable) {
            // The Throwable is rethrown as a plain Exception whose text carries only the original
            // message.
            throw Exception("Failed while parsing the XML report: ${e.message}")
        }
    }

    private fun parseDocument(document: Document): List<JUnitTestCase> {
        val testCases = mutableListOf<JUnitTestCase>()
        val root = document.rootElement
        
        when (root.name) {
            "testsuites" -> {
                // Only direct testsuite children are read here; deeper suites are reached through
                // the recursion in parseSuite.
                for (suite in root.elements("testsuite")) {
                    // A top-level suite with no name attribute gets an empty name, while nested
                    // ones take their parent's name.
                    val suiteName = suite.attributeValue("name") ?: ""
                    parseSuite(suite, suiteName, testCases)
                }
            }
            "testsuite" -> {
                val suiteName = root.attributeValue("name") ?: ""
                parseSuite(root, suiteName, testCases)
            }
            else -> throw IllegalArgumentException("Unsupported root element: ${root.name}")
        }
        
        return testCases
    }

    private fun parseSuite(element: Element, suiteName: String, testCases: MutableList<JUnitTestCase>) {
        // A suite's own cases are added before its nested suites, so the list keeps document order
        // suite by suite.
        for (testCase in element.elements("testcase")) {
            testCases.add(parseTestCase(testCase, suiteName))
        }
        // Nested suites without a name inherit the enclosing suite's name
        for (nestedSuite in element.elements("testsuite")) {
            val nestedSuiteName = nestedSuite.attributeValue("name") ?: suiteName
            parseSuite(nestedSuite, nestedSuiteName, testCases)
        }
    }

    private fun parseTestCase(element: Element, suiteName: String): JUnitTestCase {
        val classname = element.attributeValue("classname") ?: ""
        val name = element.attributeValue("name") ?: ""
        // A missing time becomes "0" and is never parsed as a number.
        val time = element.attributeValue("time") ?: "0"
        val file = element.attributeValue("file")
        // When both attributes are present, line wins over lineno.
        val line = element.attributeValue("line") ?: element.attributeValue("lineno")
        
        // Only the first failure child is read, and any later ones are ignored.
        val failure = element.element("failure")
        val hasFailure = failure != null
        // An empty failure element gives an empty trace rather than null, while hasFailure is
        // still true.
        val failureTrace = failure?.text?.trim()
        val failureMessage = failure?.attributeValue("message")?.trim()
        val failureType = failure?.attributeValue("type")?.trim()

        val error = element.element("error")
        val hasError = error != null
        val errorTrace = error?.text?.trim()
        val errorMessage = error?.attributeValue("message")?.trim()
        val errorType = error?.attributeValue("type")?.trim()

        val skipped = element.element("skipped") != null

        return JUnitTestCase(
            suite = suiteName,
            classname = classname,
            name = name,
            time = time,
            file = file,
            lineno = line,
            hasFailure = hasFailure,
            failureTrace = failureTrace,
            failureMessage = failureMessage,
            failureType = failureType,
            hasError = hasError,
            errorTrace = errorTrace,
            errorMessage = errorMessage,
            errorType = errorType,
            skipped = skipped
        )
    }
}
