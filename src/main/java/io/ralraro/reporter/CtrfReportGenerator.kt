package io.ralraro.reporter

import io.ralraro.reporter.internal.converter.JUnitToCtrfConverter
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.model.JUnitToCtrfConvertOptions
import java.io.File

/**
 * Utility class for generating CTRF (Common Test Report Format) reports from JUnit test reports.
 *
 * This class provides a simplified interface to convert JUnit XML test reports
 * to the CTRF JSON format.
 */
object CtrfReportGenerator {

    /**
     * Converts a JUnit XML test report file to a CTRF report.
     *
     * @param junitXmlFile The JUnit XML file to convert
     * @param options Optional conversion options for customizing the conversion process
     * @return The resulting CTRF report
     */
    fun convert(
        junitXmlFile: File,
        options: JUnitToCtrfConvertOptions = JUnitToCtrfConvertOptions()
    ): CtrfReport {
        // A new converter is created for each call, so calls share no converter state.
        return JUnitToCtrfConverter().convert(junitXmlFile, options)
    }

    /**
     * Converts a JUnit XML test report file and saves it to a file.
     *
     * @param junitXmlFile The JUnit XML file to convert
     * @param outputPath The path where the resulting CTRF JSON file will be saved
     * @param options Optional conversion options for customizing the conversion process
     * @return The resulting CTRF report
     */
    fun convertAndSave(
        junitXmlFile: File,
        outputPath: String,
        options: JUnitToCtrfConvertOptions = JUnitToCtrfConvertOptions()
    ): CtrfReport {
        // Writes the file and also returns the report, so callers need not parse the file back.
        return JUnitToCtrfConverter().convertToFile(junitXmlFile, outputPath, options)
    }
}
