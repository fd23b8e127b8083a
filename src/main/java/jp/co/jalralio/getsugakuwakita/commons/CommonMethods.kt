/*
 * Every fetch goes through request, which runs an HttpURLConnection on a new thread and posts the
 * outcome back to the main looper. The save functions parse the served JSON into Realm model
 * objects, hand them to RealmManager to replace the old rows, then call onSuccessful. Parsing
 * finishes before anything is stored, so a JSONException from a malformed answer becomes onFailed
 * and leaves the stored data as it was. The remaining helpers read SharedPreferencesManager values
 * or schedule work on the main looper.
 */
package jp.co.jalralio.getsugakuwakita.commons

import android.os.Handler
import android.os.Looper
import android.util.Base64

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakuwakita.model.realm.IconAdParams
import jp.co.jalralio.getsugakuwakita.model.realm.NewAppInfoGeneratorParams
import jp.co.jalralio.getsugakuwakita.model.realm.PreResultParams
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultImageParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams

import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the app's data from the servers into the local database, and the small rules the screens
 * share.
 */
object CommonMethods {

    /**
     * The address a request goes to: Prefix's URL, or, when the system property fortune.server
     * names a server (e.g. http://127.0.0.1:8080), the same path and query on that server.
     */
    fun serverUrl(url: String): String {
        // With the property unset, url is returned unchanged.
        val server = System.getProperty("fortune.server") ?: return url
        val address = URL(url)
        return server.trimEnd('/') + address.file
    }

    /**
     * Sends the request off the main thread and calls back on the main looper with the body of a
     * 200 answer, or onFailed.
     */
    private fun request(url: String, authId: String, authPassword: String, postBody: String?, onSuccessful: (String) -> Unit, onFailed: () -> Unit) {
        // A plain thread per request; nothing limits how many run at once and nothing cancels one.
        Thread {
            val body = try {
                val connection = URL(serverUrl(url)).openConnection() as HttpURLConnection
                // Connecting and reading each time out after 10 seconds; a timeout lands in the
                // catch and becomes onFailed.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // An empty authId sends no Authorization header. Otherwise id and password go as
                // HTTP Basic, Base64 with NO_WRAP so that no line break splits the header value.
                if (authId != "") {
                    val credentials = Base64.encodeToString("$authId:$authPassword".toByteArray(), Base64.NO_WRAP)
                    connection.setRequestProperty("Authorization", "Basic $credentials")
                }
                // A non-null postBody turns the call into a form-encoded POST; null leaves the
                // default GET.
                if (postBody != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(postBody.toByteArray()) }
                }
                // Only status 200 yields a body; any other code, including other 2xx codes, counts
                // as failure.
                if (connection.responseCode == 200) connection.inputStream.bufferedReader().use { it.readText() } else null
            } catch (e: Exception) {
                // Network, URL and I/O errors all collapse into a null body, so the caller gets
                // onFailed with no detail.
                null
            }
            // Callbacks always run on the main thread, where they can touch views.
            Handler(Looper.getMainLooper()).post {
                // A body that does not parse counts as a failed request.
                val parsed = body != null && try {
                    // onSuccessful does the parsing and storing. Only a JSONException it throws is
                    // turned into onFailed; any other exception propagates on the main thread.
                    onSuccessful(body)
                    true
                } catch (e: org.json.JSONException) {
                    false
                }
                if (!parsed) onFailed()
            }
        }.start()
    }

    /**
     * Fortune API calls always carry the fixed Basic credentials from Prefix.
     */
    private fun getFortuneApi(url: String, onSuccessful: (String) -> Unit, onFailed: () -> Unit) {
        request(url, Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null, onSuccessful, onFailed)
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, which request turns
     * into onFailed.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    /** Replaces the stored menus of appCode with the served ones. */
    fun saveContentsInfo(realmManager: RealmManager, appCode: String, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        // Every key read below is required: a missing one throws before saveContentsInfo runs, so
        // the old menus stay.
        getFortuneApi(Prefix.contentsInfoUrl(appCode), { body ->
            val contentsInfoDatas = JSONArray(body).objects().map { json ->
                ContentsInfoParams().apply {
                    // appCode comes from the argument, not the JSON, so the new rows match the
                    // query that saveContentsInfo deletes by.
                    this.appCode = appCode
                    itemcd = json.getString("itemcd")
                    name = json.getString("name")
                    category = json.getString("category")
                    flags = json.getString("flags")
                    price = json.getString("price")
                    oldPrice = json.getString("oldPrice")
                    person = json.getString("person")
                    recommends = json.getString("recommends")
                    openedAt = json.getString("openedAt")
                    closedAt = json.getString("closedAt")
                    orderNum = json.getInt("orderNum")
                }
            }
            // An empty served array deletes every stored menu of appCode.
            realmManager.saveContentsInfo(appCode, contentsInfoDatas)
            onSuccessful()
        }, onFailed)
    }

    /** Stores the app settings (showAdFlag). */
    fun saveAppSettings(spm: SharedPreferencesManager, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        // Empty credentials, so no Authorization header is sent.
        request(Prefix.appManagerDataUrl, "", "", null, { body ->
            spm.showAdFlag = JSONObject(body).getString("showAdFlag")
            onSuccessful()
        }, onFailed)
    }

    /** Replaces the stored pre-result of itemcd with the served one. */
    fun savePreResult(realmManager: RealmManager, spm: SharedPreferencesManager, appCode: String, itemcd: String, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        getFortuneApi(Prefix.preResultUrl(appCode, itemcd), { body ->
            val preResultDatas = JSONArray(body).objects().map { json ->
                PreResultParams().apply {
                    // itemcd comes from the argument, matching the query savePreResult replaces
                    // by.
                    this.itemcd = itemcd
                    subMenuTitle = json.getString("subMenuTitle")
                    openedAt = json.getString("openedAt")
                }
            }
            realmManager.savePreResult(itemcd, preResultDatas)
            onSuccessful()
        }, onFailed)
    }

    /** Sends the profile (none when profileId has no profile) and stores the served result. */
    fun saveResult(realmManager: RealmManager, contentsInfoParams: ContentsInfoParams, profileId: Int, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        val itemcd = contentsInfoParams.itemcd
        // With no stored profile for profileId, a new unsaved ProfileParams is posted, so each
        // field goes out with whatever that object holds.
        val profileParams = realmManager.getProfile(profileId) ?: ProfileParams()
        // linkedMapOf keeps insertion order, so the form fields are sent in this order. An unknown
        // birth time is sent as an empty string.
        val fields = linkedMapOf("appCode" to contentsInfoParams.appCode, "itemcd" to itemcd,
                "fullName" to profileParams.fullName, "birthday" to profileParams.birthday,
                "birthtime" to if (profileParams.birthtimeUnknown) "" else profileParams.birthtime,
                "fromPref" to profileParams.fromPref, "gender" to profileParams.gender,
                "targetFullName" to profileParams.targetFullName, "targetBirthday" to profileParams.targetBirthday,
                "targetBirthtime" to if (profileParams.targetBirthtimeUnknown) "" else profileParams.targetBirthtime,
                "targetFromPref" to profileParams.targetFromPref, "targetGender" to profileParams.targetGender)
        // Each value is URL-encoded as UTF-8 (a space becomes + and & becomes %26); the keys are
        // plain ASCII and sent as they are.
        val postBody = fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        request(Prefix.resultUrl(contentsInfoParams.appCode, itemcd), Prefix.resultApiAuthId(), Prefix.resultApiAuthPassword(), postBody, { body ->
            val json = JSONObject(body)
            // Sub-menu ids are the array positions 0, 1, 2…, which getResultSubMenu sorts by to
            // restore the served order.
            val resultSubMenuDatas = json.getJSONArray("subMenus").objects().mapIndexed { index, subMenu ->
                ResultSubMenuParams().apply {
                    id = index
                    this.itemcd = itemcd
                    title = subMenu.getString("title")
                    this.body = subMenu.getString("body")
                    cardId = subMenu.getString("cardId")
                }
            }
            val resultImageParams = ResultImageParams().apply {
                this.itemcd = itemcd
                motifDataMe = json.getString("motifDataMe")
                motifDataYou = json.getString("motifDataYou")
            }
            // The sub-menus and the single image row replace the stored ones for itemcd, in two
            // separate transactions.
            realmManager.saveResult(itemcd, resultSubMenuDatas, listOf(resultImageParams))
            onSuccessful()
        }, onFailed)
    }

    /** Replaces the stored icon ads with the served ones. */
    fun saveIconAdData(realmManager: RealmManager, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        // No credentials; the whole served list replaces every stored icon ad.
        request(Prefix.iconAdDataUrl, "", "", null, { body ->
            realmManager.saveIconAd(JSONArray(body).objects().map { json ->
                IconAdParams().apply {
                    name = json.getString("name")
                    projectName = json.getString("projectName")
                    packageName = json.getString("packageName")
                }
            })
            onSuccessful()
        }, onFailed)
    }

    /** Stores the served new-app notice in place of the old one. */
    fun saveNewAppInfoGenerator(realmManager: RealmManager, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        // Only one notice is kept; the served one replaces whatever was stored.
        request(Prefix.newAppInfoGeneratorUrl(), "", "", null, { body ->
            val json = JSONObject(body)
            realmManager.saveNewAppInfoGenerator(NewAppInfoGeneratorParams().apply {
                version = json.getString("version")
                title = json.getString("title")
                message = json.getString("message")
                url = json.getString("url")
            })
            onSuccessful()
        }, onFailed)
    }

    /** True when the partner's profile was entered. */
    fun isInputtedTargetProfile(profileParams: ProfileParams): Boolean {
        // Only the name decides: a partner with a birthday but an empty name counts as not
        // entered.
        return profileParams.targetFullName != ""
    }

    fun isMonthlyContracted(spm: SharedPreferencesManager): Boolean {
        // Any non-empty contractDate, whatever its form, counts as contracted.
        return spm.contractDate != ""
    }

    fun getMonthlyContractDateToString(spm: SharedPreferencesManager): String {
        // The label embeds contractDate exactly as stored; without a membership a fixed
        // not-registered label is returned.
        return if (isMonthlyContracted(spm)) "月額会員（" + spm.contractDate + "〜）" else "月額会員：未登録"
    }

    /** Runs unit on the main looper after delay milliseconds. */
    fun delayProcess(delay: Long, unit: () -> Unit) {
        // A new Handler on each call and no token is kept, so a posted unit cannot be cancelled
        // here. A delay of 0 still runs later, on a following turn of the loop.
        Handler(Looper.getMainLooper()).postDelayed(unit, delay)
    }
}
