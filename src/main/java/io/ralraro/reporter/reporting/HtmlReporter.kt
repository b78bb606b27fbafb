/*
 * Renders a CtrfReport to html/index.html under the given directory with Thymeleaf. The context
 * gets the report, the config map, a fixed title, a Base64 favicon and the bundled script's text
 * before the ctrf-report/index.html template is processed.
 */
package io.ralraro.reporter.reporting

import io.ralraro.reporter.ctrf.model.CtrfReport
import java.io.File
import org.apache.commons.codec.binary.Base64
import org.thymeleaf.TemplateEngine
import org.thymeleaf.context.Context

class HtmlReporter {
    fun generateReport(report: CtrfReport, reportDir: File, ralraroConfig: Map<String, Any>) {
        val outputDir = File(reportDir, "html").also { outputDir ->
            outputDir.mkdirs()
        }

        val reportPath = "$outputDir/index.html"
        println("Generating HTML report in $reportPath")

        val templateEngine: TemplateEngine = createTemplateEngine()
        val context = Context()

        context.setVariable("report", report)
        context.setVariable("ralraroConfig", ralraroConfig)
        context.setVariable("pageTitle", "Ralraro CTRF Report")

        // Absolute classpath lookups go through Context's class; !! throws if a resource is
        // missing.
        val faviconResource = context.javaClass.getResource("/templates/ctrf-report/favicon.ico")!!
        val encoder = Base64.Builder().get()
        context.setVariable("faviconData", encoder.encodeToString(faviconResource.readBytes()))

        val scriptResource = context.javaClass.getResource("/templates/ctrf-report/index-1.3.2.min.js")!!
        // The script bytes are decoded as UTF-8 and passed whole as one string.
        context.setVariable("scriptContent", scriptResource.readBytes().toString(Charsets.UTF_8))

        val html = templateEngine.process("ctrf-report/index.html", context)

        // writeText replaces any earlier index.html, encoding as UTF-8.
        File(reportPath).writeText(html)
    }
}
