/*
 * Tests two CI readers, CiEnvironment, fed by envResolver and propertyResolver, and CiSettings,
 * fed by envProvider and propertyProvider, plus normalizeRepoUrl. These four are top-level mutable
 * functions shared by every test, so each test points them at a map's get, and restore resets them
 * after every test to the real environment variables and system properties, with blank values read
 * as null.
 */
package io.ralraro.reporter.internal.util

import io.ralraro.reporter.internal.support.CiSettings
import io.ralraro.reporter.internal.support.envProvider
import io.ralraro.reporter.internal.support.propertyProvider
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CiEnvironmentTest {
    private val github = mapOf(
        "GITHUB_REF" to "refs/heads/feature/login",
        "GITHUB_REPOSITORY" to "acme/shop",
        "GITHUB_REPOSITORY_ID" to "77",
    )

    @AfterEach
    fun restore() {
        envResolver = { System.getenv(it)?.takeIf(String::isNotBlank) }
        propertyResolver = { System.getProperty(it)?.takeIf(String::isNotBlank) }
        envProvider = { System.getenv(it)?.takeIf(String::isNotBlank) }
        propertyProvider = { System.getProperty(it)?.takeIf(String::isNotBlank) }
    }

    @Test
    fun `GitHub variables fill the build settings when nothing explicit is set`() {
        // Any key missing from the map gives null, so values come only from the three GITHUB_
        // variables: "refs/heads/feature/login" loses its prefix but keeps the inner slash,
        // "acme/shop" yields "shop", and without GITHUB_SERVER_URL the address is built on
        // github.com.
        envResolver = github::get
        propertyResolver = { null }
        val ci = CiEnvironment()
        assertEquals(listOf("feature/login", "shop", "77", "https://github.com/acme/shop"),
            listOf(ci.branchName, ci.repoName, ci.repoId, ci.repoUrl))

        // Explicit settings win: RALRARO_BRANCH_NAME replaces the GITHUB_REF branch, the
        // ralraro.repo.name property replaces the repository name, and GITHUB_SERVER_URL replaces
        // the host, while the id still comes from GITHUB_REPOSITORY_ID.
        envProvider = (github + ("RALRARO_BRANCH_NAME" to "main") + ("GITHUB_SERVER_URL" to "https://git.acme.test"))::get
        propertyProvider = mapOf("ralraro.repo.name" to "store")::get
        val settings = CiSettings()
        assertEquals(listOf("main", "store", "77", "https://git.acme.test/acme/shop"),
            listOf(settings.branchName, settings.repoName, settings.repoId, settings.repoUrl))
    }

    @Test
    fun `a missing repository id is refused with what to set`() {
        envResolver = (github - "GITHUB_REPOSITORY_ID")::get
        propertyResolver = { null }
        // CiEnvironment resolves its values when constructed, so the constructor itself throws.
        val error = assertThrows<IllegalStateException> { CiEnvironment() }
        assertEquals(true, error.message!!.startsWith("Could not determine repository id. Set RALRARO_REPO_ID"))
    }

    @Test
    fun `remote urls are normalised to https without the git suffix`() {
        // The host:path form after git@ becomes an https address, with the colon turned into a
        // slash and .git dropped.
        assertEquals("https://github.com/acme/shop", normalizeRepoUrl("git@github.com:acme/shop.git"))
        assertEquals("https://github.com/acme/shop", normalizeRepoUrl("git://github.com/acme/shop.git"))
        // Credentials before the @ are removed as well as the .git suffix.
        assertEquals("https://github.com/acme/shop", normalizeRepoUrl("https://user:pw@github.com/acme/shop.git"))
        // An address with no .git suffix and no git form is returned unchanged.
        assertEquals("file:///srv/shop", normalizeRepoUrl("file:///srv/shop"))
    }
}
