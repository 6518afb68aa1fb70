package edu.alrizo.alrizo.utility.monitoring

// This allows you to specify different severity levels of errors reported to the monitoring tool.
enum class MonitoringSeverityLevel(val value: Int) {
    /**
     * logError sends these numbers as-is, so each value must stay fixed.
     */
    INFO(0),
    WARNING(1),
    CRITICAL(2)
}
