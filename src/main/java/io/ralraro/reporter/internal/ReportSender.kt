/*
 * Collects Ralraro report files under a reports directory, turns them into a build report plus an
 * optional backward compatibility report, and publishes each report that exists. sendReport drives
 * the flow in a fixed order. It checks Git, resolves projectDir, builds the backward compatibility
 * report and then calls buildReport. buildReport lists the candidate paths, prints what was found,
 * requires a test coverage, mock usage or central contract report, and hands the parsed results to
 * CtrfReportBuilder. A missing main report is accepted only when a backward compatibility report
 * exists.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.publisher.ReportPublisher
import io.ralraro.reporter.internal.paths.ReportDirectory
import io.ralraro.reporter.internal.dto.ctrf.CtrfBccBuildReport
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReport
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import io.ralraro.reporter.internal.exception.BuildReportException
import io.ralraro.reporter.internal.report.CtrfReportBuilder
import io.ralraro.reporter.internal.report.ReportParser
import io.ralraro.reporter.internal.util.ConsoleLogger
import io.ralraro.reporter.internal.util.readFileText
import io.ralraro.reporter.internal.util.ObjectMapperHolder
import okhttp3.HttpUrl
import java.io.File
import java.nio.file.Path
import java.util.Date
import java.util.UUID

object ReportSender {
    /**
     * Shared by buildBackwardCompatibilityReport and buildReport so the parsed report and the scan
     * listing point at the same file.
     */
    private const val BACKWARD_COMPATIBILITY_DIR = "backward_compatibility"
    /**
     * Used by sendReport when neither report can be produced; unlike the ensureReportsPresent
     * message it also names backward compatibility reports.
     */
    private const val NO_REPORTS_MESSAGE =
        "Could not find any Ralraro reports to send. Looked for " +
            "backward compatibility, central contract, test coverage, and mock usage reports."

    /**
     * Relative paths resolve against the working directory and '.' or '..' segments are removed,
     * e.g. 'reports/../out' under /work becomes /work/out; every candidate report path is this
     * string plus '/...'.
     */
    private fun absolutePathOf(path: Path): String =
        path.toAbsolutePath().normalize().toString()

    /**
     * Default for sendReport's Git checks and projectDir resolution.
     */
    private fun currentDirectory(): Path = File(".").canonicalFile.toPath()

    private fun printScanResults(
        root: String,
        groups: List<ReportSearchGroup>,
        showAllPaths: Boolean,
    ) {
        ConsoleLogger.printInfo("")
        ConsoleLogger.printInfo("Scanning for Ralraro reports at $root...")
        groups.forEach { group ->
            val displayedPaths = if (showAllPaths) group.paths else group.foundPaths.toList()
            if (displayedPaths.isEmpty()) return@forEach

            ConsoleLogger.printInfo("- ${group.label}:")
            displayedPaths.forEach { path ->
                val suffix = if (path in group.foundPaths) " [FOUND]" else ""
                ConsoleLogger.printInfo("  - $path$suffix")
            }
        }

        // first throws if no group has this exact label, so these strings must match the labels
        // set in buildReport; the backward compatibility group is listed above but left out of
        // this summary.
        val testCoverageCount = groups.first { it.label == "Test coverage reports" }.foundCount
        val mockUsageCount = groups.first { it.label == "Mock usage reports" }.foundCount
        val centralContractCount = groups.first { it.label == "Central contract report" }.foundCount

        ConsoleLogger.printInfo("")
        ConsoleLogger.printInfo(
            "Found ${pluralize(testCoverageCount, "test coverage report")}, " +
                "${pluralize(mockUsageCount, "mock usage report")}, and " +
                "${pluralize(centralContractCount, "central contract report")}.",
        )
    }

    private fun pluralize(count: Int, noun: String): String {
        // Only a count of exactly 1 stays singular: 0 gives '0 mock usage reports', 2 gives '2
        // mock usage reports'.
        return if (count == 1) "1 $noun" else "$count ${noun}s"
    }

    private fun ensureReportsPresent(groups: List<ReportSearchGroup>) {
        // buildReport passes only the test coverage, mock usage and central contract groups, so a
        // lone backward compatibility report still fails here; sendReport catches that exception
        // to fall back to it.
        val hasReports = groups.any { it.foundCount > 0 }
        if (!hasReports) {
            ConsoleLogger.printInfo("")
            throw BuildReportException(
                "Could not find a central contract report, a test coverage report, or a mock usage report to send.",
            )
        }
    }

    /**
     * Returns null when the backward compatibility ctrf-report.json is absent or readFileText
     * yields null; unparsable JSON raises IllegalArgumentException naming the file, which
     * sendReport does not catch.
     */
    fun buildBackwardCompatibilityReport(
        buildMetaData: BuildMetaData,
        publisher: CtrfBuildReportPublisher,
        projectDir: String? = null,
        path: Path = ReportDirectory.defaultPath(),
    ): CtrfBccBuildReport? {
        val ctrfPath = "${absolutePathOf(path)}/$BACKWARD_COMPATIBILITY_DIR/ctrf/ctrf-report.json"
        val selectedCtrfPath = ReportFileLocator.findFirstExistingFile(ctrfPath) ?: return null
        val report = readFileText(selectedCtrfPath)?.let {
            try {
                ObjectMapperHolder.mapper.readValue(it, CtrfReport::class.java)
            } catch (e: Exception) {
                throw IllegalArgumentException("Failed to parse ${CtrfReport::class.java.simpleName} from $selectedCtrfPath as valid JSON: ${e.message}", e)
            }
        } ?: return null

        // detectedAt takes the report's own timestamp and falls back to the current time when it
        // has none.
        return CtrfBccBuildReport(
            repoName = buildMetaData.repoName,
            repoId = buildMetaData.repoId,
            repoUrl = buildMetaData.repoUrl,
            branchName = buildMetaData.branchName,
            orgId = buildMetaData.orgId,
            detectedAt = report.timestamp ?: Date(),
            projectDir = projectDir,
            ctrfReport = report,
            metaData = buildMetaData.metadata,
            publisher = publisher,
        )
    }

    /**
     * Scans fixed locations under path for test and stub CTRF reports per protocol (plain, async
     * or kafka, GraphQL, gRPC) plus the central contract report, prints the scan and parses each
     * family. Throws BuildReportException when no test coverage, mock usage or central contract
     * report exists.
     */
    fun buildReport(
        buildMetaData: BuildMetaData,
        configFile: String?,
        publisher: CtrfBuildReportPublisher,
        showAllPaths: Boolean = false,
        projectDir: String? = null,
        path: Path = ReportDirectory.defaultPath(),
    ): CtrfBuildReport {
        val root = absolutePathOf(path)
        val testCtrfPath = "$root/test/ctrf/ctrf-report.json"
        val stubCtrfPath = "$root/stub/ctrf/ctrf-report.json"
        // Async and Kafka share one search over two candidate files, in the order listed; which
        // one is parsed depends on resolvePath.
        val asyncKafkaTestCtrfPaths = listOf(
            "$root/async/test/ctrf/ctrf-report.json",
            "$root/kafka/test/ctrf/ctrf-report.json",
        )
        val asyncKafkaStubCtrfPaths = listOf(
            "$root/async/stub/ctrf/ctrf-report.json",
            "$root/kafka/stub/ctrf/ctrf-report.json",
        )
        val graphqlTestCtrfPath = "$root/graphql/test/ctrf/ctrf-report.json"
        val graphqlStubCtrfPath = "$root/graphql/stub/ctrf/ctrf-report.json"
        val grpcTestCtrfPath = "$root/grpc/test/ctrf/ctrf-report.json"
        val grpcStubCtrfPath = "$root/grpc/stub/ctrf/ctrf-report.json"
        val centralCtrfPath = "$root/central_contract_repo_report.json"
        val backwardCompatibilityCtrfPath = "$root/$BACKWARD_COMPATIBILITY_DIR/ctrf/ctrf-report.json"

        val testCtrfSearch = ReportSearch.fromFile(testCtrfPath)
        val stubCtrfSearch = ReportSearch.fromFile(stubCtrfPath)
        val asyncKafkaTestCtrfSearch = ReportSearch.fromFiles(asyncKafkaTestCtrfPaths)
        val asyncKafkaStubCtrfSearch = ReportSearch.fromFiles(asyncKafkaStubCtrfPaths)
        val graphqlTestCtrfSearch = ReportSearch.fromFile(graphqlTestCtrfPath)
        val graphqlStubCtrfSearch = ReportSearch.fromFile(graphqlStubCtrfPath)
        val grpcTestCtrfSearch = ReportSearch.fromFile(grpcTestCtrfPath)
        val grpcStubCtrfSearch = ReportSearch.fromFile(grpcStubCtrfPath)
        val centralCtrfSearch = ReportSearch.fromFile(centralCtrfPath)
        val backwardCompatibilityCtrfSearch = ReportSearch.fromFile(backwardCompatibilityCtrfPath)

        val testCoverageReportGroup = ReportSearchGroup(
            label = "Test coverage reports",
            searches = listOf(
                testCtrfSearch,
                asyncKafkaTestCtrfSearch,
                graphqlTestCtrfSearch,
                grpcTestCtrfSearch,
            ),
        )
        val mockUsageReportGroup = ReportSearchGroup(
            label = "Mock usage reports",
            searches = listOf(
                stubCtrfSearch,
                asyncKafkaStubCtrfSearch,
                graphqlStubCtrfSearch,
                grpcStubCtrfSearch,
            ),
        )
        val centralContractReportGroup = ReportSearchGroup(
            label = "Central contract report",
            searches = listOf(centralCtrfSearch),
        )
        // Appears only in the scan output; the parsed backward compatibility report comes from
        // buildBackwardCompatibilityReport.
        val backwardCompatibilityReportGroup = ReportSearchGroup(
            label = "Backward compatibility reports",
            searches = listOf(backwardCompatibilityCtrfSearch),
        )
        // An explicit configFile is used as given, with no existence check; otherwise the first of
        // ralraro.yaml, ralraro.yml and ralraro.json found in the process working directory, not
        // root, is used, or null.
        val configFilePath =
            configFile ?: ReportFileLocator.findFirstExistingFile(
                "./ralraro.yaml",
                "./ralraro.yml",
                "./ralraro.json",
            )

        // Printing comes before ensureReportsPresent so the scanned locations are shown even when
        // the run then fails.
        printScanResults(
            root = root,
            groups = listOf(
                testCoverageReportGroup,
                mockUsageReportGroup,
                centralContractReportGroup,
                backwardCompatibilityReportGroup,
            ),
            showAllPaths = showAllPaths,
        )
        ensureReportsPresent(
            listOf(
                testCoverageReportGroup,
                mockUsageReportGroup,
                centralContractReportGroup,
            ),
        )

        // The central contract report is parsed alone, with no stub or config path; each protocol
        // family pairs its test (coverage) and stub (mock usage) report with the same config path.
        val centralCtrfResults = ReportParser.parseReports(
            centralCtrfReportPath = centralCtrfSearch.resolvePath(),
        )
        val testCtrfResults = ReportParser.parseReports(
            testCtrfReportPath = testCtrfSearch.resolvePath(),
            stubCtrfReportPath = stubCtrfSearch.resolvePath(),
            configPath = configFilePath,
        )
        val asyncKafkaCtrfResults = ReportParser.parseReports(
            testCtrfReportPath = asyncKafkaTestCtrfSearch.resolvePath(),
            stubCtrfReportPath = asyncKafkaStubCtrfSearch.resolvePath(),
            configPath = configFilePath,
        )
        val graphqlCtrfResults = ReportParser.parseReports(
            testCtrfReportPath = graphqlTestCtrfSearch.resolvePath(),
            stubCtrfReportPath = graphqlStubCtrfSearch.resolvePath(),
            configPath = configFilePath,
        )
        val grpcCtrfResults = ReportParser.parseReports(
            testCtrfReportPath = grpcTestCtrfSearch.resolvePath(),
            stubCtrfReportPath = grpcStubCtrfSearch.resolvePath(),
            configPath = configFilePath,
        )

        return CtrfReportBuilder.build(
            buildMetaData = buildMetaData,
            centralCtrfResults = centralCtrfResults,
            testCtrfResults = testCtrfResults,
            asyncKafkaCtrfResults = asyncKafkaCtrfResults,
            graphqlCtrfResults = graphqlCtrfResults,
            grpcCtrfResults = grpcCtrfResults,
            publisher = publisher,
            projectDir = projectDir,
        )
    }

    /**
     * Returns true whenever it returns; every failure surfaces as an exception, such as
     * BuildReportException for missing Git, a working directory outside a repository, or no
     * reports at all.
     */
    fun sendReport(
        url: HttpUrl,
        buildMetaData: BuildMetaData,
        licenseId: UUID,
        noVerify: Boolean = false,
        verbose: Boolean = false,
        configFile: String?,
        token: String? = null,
        publisher: CtrfBuildReportPublisher,
        showAllPaths: Boolean = false,
        buildName: String? = null,
        gitAccess: GitAccess = GitRepositoryHelper(showAllPaths = showAllPaths),
        workingDir: Path = currentDirectory(),
        reportsPath: Path = ReportDirectory.defaultPath(),
    ): Boolean {
        // Both Git checks run before any report is read, so either failure stops the run before
        // scanning.
        if (!gitAccess.isGitAvailable()) {
            throw BuildReportException("send-report requires Git, but the git executable is not available")
        }
        if (!gitAccess.isInGitRepository(workingDir)) {
            throw BuildReportException(
                "send-report should be run from a Git repository. The current working directory is not inside a Git repository.",
            )
        }

        val gitRepository = GitRepository(gitAccess)
        val projectDir = gitRepository.resolveProjectDir(workingDir)
        if (projectDir == null) {
            ConsoleLogger.printInfo("Resolved projectDir as null because send-report is running from the git repo root")
        } else {
            ConsoleLogger.printInfo("Resolved projectDir=$projectDir relative to git repo root")
        }

        // Built first so its presence is known when buildReport fails; a parse error here ends the
        // run before buildReport is called.
        val bccReport = buildBackwardCompatibilityReport(
            buildMetaData = buildMetaData,
            publisher = publisher,
            projectDir = projectDir,
            path = reportsPath,
        )

        val report = try {
            buildReport(
                buildMetaData = buildMetaData,
                configFile = configFile,
                publisher = publisher,
                showAllPaths = showAllPaths,
                projectDir = projectDir,
                path = reportsPath,
            )
        } catch (ex: BuildReportException) {
            // A BuildReportException is swallowed only when a backward compatibility report
            // exists; report becomes null and only that report is published.
            if (bccReport != null) {
                null
            } else {
                throw BuildReportException(NO_REPORTS_MESSAGE)
            }
        }

        // The main build report is published before the backward compatibility report, both with
        // the same URL, license, token and flags.
        if (report != null) {
            ReportPublisher.publish(url, report, licenseId = licenseId, buildName = buildName, verbose = verbose, showAllPaths = showAllPaths, noVerify = noVerify, token = token)
            ConsoleLogger.printInfo("Posted build report to $url")
        }
        if (bccReport != null) {
            ReportPublisher.publish(
                url,
                bccReport,
                licenseId = licenseId,
                buildName = buildName,
                verbose = verbose,
                showAllPaths = showAllPaths,
                noVerify = noVerify,
                token = token,
            )
            ConsoleLogger.printInfo("Posted backward compatibility report to $url")
        }
        return true
    }
}
