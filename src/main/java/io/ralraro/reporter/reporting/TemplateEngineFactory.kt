/*
 * Builds a Thymeleaf engine that loads HTML templates from the classpath under templates/, reading
 * them as UTF-8.
 */
package io.ralraro.reporter.reporting

import org.thymeleaf.TemplateEngine
import org.thymeleaf.templatemode.TemplateMode
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver

fun createTemplateEngine(): TemplateEngine = TemplateEngine().apply {
    setTemplateResolver(ClassLoaderTemplateResolver().apply {
        prefix = "templates/"
        templateMode = TemplateMode.HTML
        characterEncoding = "UTF-8"
    })
}
