/*
 * Builds a log entry body of message, user, action and description over the base request fields.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class LogRequest(
    applicationId: String,
    applicationVersion: String,
    private val message: String? = null,
    private val userId: String? = null,
    private val action: Action? = null,
    private val description: String? = null
) : BaseJsonRequest(applicationId, applicationVersion) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            jsonObject.put("Message", message)
            jsonObject.put("UserId", userId)
            // Sends the action's id string, for example "Logon" for LogonAction, and a null action
            // leaves the key out.
            jsonObject.put("Action", action?.id)
            jsonObject.put("Description", description)
            // Also set here, replacing any ApplicationVersion value the base object holds.
            jsonObject.put("ApplicationVersion", applicationVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }

    /**
     * Each subclass fixes the id that is sent as Action.
     */
    sealed class Action(val id: String) {
        class LogonAction : Action("Logon")
        class MsalAction : Action("MSAL")
    }
}
