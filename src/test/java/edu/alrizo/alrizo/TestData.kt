package edu.alrizo.alrizo

import java.io.File

/** Pieces of a test's own small data file for the stand-in server: the user, patients, menus. */
object TestData {
    const val USER = "jordan.avery@example.org"
    const val PASSWORD = "Harbor-Light-42"

    /** The data's user, who sees the patients given (the first is the user's own record). */
    fun user(vararg accounts: String, more: String = "") = """{"userName": "$USER", "password": "$PASSWORD",
        "accounts": [${accounts.joinToString { "\"$it\"" }}]$more, "identity": {"Id": "c0a8", "UserId": "7D3E",
        "FirstName": "Jordan", "LastName": "Avery", "FullName": "Jordan Avery", "Initials": "JA", "Email": "$USER",
        "IsValidated": true, "PatientId": "${accounts[0]}", "AccountType": "Patient"}}"""

    fun patient(id: String, first: String, last: String, age: Int, more: String = "") = """{"Id": "$id",
        "FormattedId": "${id.drop(1)}", "EpicInternalPatientId": "E$id", "Type": "Patient", "Age": "$age", "IsProxy": ${age < 18}$more,
        "Name": {"FirstName": "$first", "LastName": "$last", "FullName": "$first $last", "Initials": "${first[0]}${last[0]}"}}"""

    /** A menu item of the gateway's navigation, with its sub-navigation. */
    fun item(title: String, path: String, vararg sub: String) =
        """{"displayTitle": "$title", "path": "$path", "isAuthorized": true, "subNavigation": [${sub.joinToString()}]}"""

    /** The navigation of one query type (PATIENT, PROXY): the health record tab's and the account's menus. */
    fun navigation(type: String, healthRecord: List<String>, account: List<String>) = """"$type": {
        "bottomNavigation": [${item("Health record", "healthRecord", *healthRecord.toTypedArray())}],
        "topNavigation": [${item("Account", "account", *account.toTypedArray())}]}"""

    /** The data file: the user and patients, the user's portal person (who sees them all), the record's other sections ("name": value each). */
    fun data(user: String, patients: List<String>, vararg sections: String): File {
        val accesses = patients.map { Regex("\"Id\": \"(\\w+)\"").find(it)!!.groupValues[1] }.joinToString { """{"AccountID": "E$it", "InternalPatientID": "E$it", "Status": 1}""" }
        return StandIn.data("""{"users": [$user], "patients": [${patients.joinToString()}], "portal": {"7D3E": {"AuthUsername": "7D3E",
            "AccountID": "WP-1", "Name": "Jordan Avery", "IsPatient": true, "ShowTerms": "0", "Available2019Features": 4194306, "TicketTimeout": 30, "DeviceTimeout": 30,
            "PatientAccesses": [$accesses]}}${sections.joinToString("") { ", $it" }}}""")
    }
}
