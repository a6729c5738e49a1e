/*
 * Describes the steps of uploading one order: checking whether it should be sent, building its
 * JSON and HTTP request, parsing the reply, and recording attempts or confirmation.
 */
package net.zensanix.helpers

import n25c.net.android.BaseRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface OrderUploader
{
	fun isUploadable(): Boolean
	fun hasNoDetails(): Boolean

	fun incrementAttempts()

	fun confirm(confirmation: String)

	fun useInsecureUrl()

	@Throws(JSONException::class)
	fun buildOrderJson(): JSONObject
	@Throws(JSONException::class)
	fun buildItemsJson(): JSONArray

	fun buildUploadRequest(uploadJson: JSONObject): BaseRequest
	fun parseJson(jsonSource: String?): JSONObject?
}
