/*
 * Reads the registration form for the user and an optional partner into a ProfileParams, validates
 * it and saves it to Realm. Validation stops at the first wrong field and shows it in a dialog.
 * After saving, a menu that sendPreResult left in selected data is resumed through sendPreResult
 * again, now with a profile present. Otherwise the top screen opens and this one finishes.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.showAlertDialog
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

/**
 * Registers a profile (Prefix.useProfiles: the user's fields, then the partner's), then goes on
 * with the selected menu, or back to the top screen when none is selected.
 */
class RegisterActivity : CustomActivity() {
    private val genders = listOf("女性", "男性")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        for (spinnerId in listOf(R.id.fromPref, R.id.targetFromPref)) {
            // Both persons' prefecture spinners share one list.
            findViewById<Spinner>(spinnerId).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Prefix.fromPrefList)
        }
        for (spinnerId in listOf(R.id.gender, R.id.targetGender)) {
            findViewById<Spinner>(spinnerId).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, genders)
        }
        for (birthdayId in listOf(R.id.birthday, R.id.targetBirthday)) {
            // Caps the birthday input length; parseStrictly still checks the exact length.
            findViewById<EditText>(birthdayId).filters = arrayOf(InputFilter.LengthFilter(Prefix.inputEditTextLength))
        }

        findViewById<Button>(R.id.registerButton).setOnClickListener { register() }
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }

    /**
     * Trimmed, so whitespace alone counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun register() {
        val profileParams = ProfileParams()
        profileParams.fullName = text(R.id.fullName)
        profileParams.birthday = text(R.id.birthday)
        profileParams.birthtime = text(R.id.birthtime)
        profileParams.birthtimeUnknown = findViewById<CheckBox>(R.id.birthtimeUnknown).isChecked
        // Prefecture is stored as the spinner position, an index into Prefix.fromPrefList, while
        // gender is stored as the selected text.
        profileParams.fromPref = findViewById<Spinner>(R.id.fromPref).selectedItemPosition.toString()
        profileParams.gender = findViewById<Spinner>(R.id.gender).selectedItem.toString()
        profileParams.targetFullName = text(R.id.targetFullName)
        profileParams.targetBirthday = text(R.id.targetBirthday)
        profileParams.targetBirthtime = text(R.id.targetBirthtime)
        profileParams.targetBirthtimeUnknown = findViewById<CheckBox>(R.id.targetBirthtimeUnknown).isChecked
        profileParams.targetFromPref = findViewById<Spinner>(R.id.targetFromPref).selectedItemPosition.toString()
        profileParams.targetGender = findViewById<Spinner>(R.id.targetGender).selectedItem.toString()

        // The partner is optional: their fields are checked once their name is entered.
        val error = checkPerson("", profileParams.fullName, profileParams.birthday, profileParams.birthtime, profileParams.birthtimeUnknown)
                ?: if (profileParams.targetFullName == "") null else checkPerson("お相手の", profileParams.targetFullName,
                        profileParams.targetBirthday, profileParams.targetBirthtime, profileParams.targetBirthtimeUnknown)
        // The partner is checked only when the user's fields pass, so one message appears at a
        // time.
        if (error != null) {
            showAlertDialog(this, "入力内容をご確認ください。", error, "OK", NoOpAction)
            return
        }
        // Nothing is saved until both persons pass.
        realmManager.saveProfile(profileParams)

        val selectedDataParams = realmManager.selectedData
        // sendPreResult and SendResultSuccess store the tapped itemcd before sending the user
        // here.
        if (selectedDataParams.itemcd != "") {
            sendPreResult(selectedDataParams.itemcd, realmManager.profile)
        } else {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }

    /** The message for the first wrong field of one person, or null when all are right. */
    private fun checkPerson(who: String, fullName: String, birthday: String, birthtime: String, birthtimeUnknown: Boolean): String? {
        // Messages are prefixed with who, so the partner's carry its prefix and the user's have
        // none.
        if (fullName == "") return who + "名前を入力してください。"
        val birthdayDate = parseStrictly("yyyyMMdd", birthday)
        // A birthday in the future is rejected as well as one that does not parse.
        if (birthdayDate == null || birthdayDate.after(Date())) return who + "生年月日を8桁の数字（例：19900115）で入力してください。"
        // Birth time is checked only when unknown is not ticked.
        if (!birthtimeUnknown && parseStrictly("HHmm", birthtime) == null) return who + "出生時間を4桁の数字（例：0930）で入力するか、不明を選んでください。"
        return null
    }

    /** The date text stands for, when it has exactly the pattern's digits and is a real date. */
    private fun parseStrictly(pattern: String, text: String): Date? {
        // parse ignores trailing text and accepts a sign, so the exact-length and all-digit test
        // comes first. Non-lenient parsing then rejects values that don't exist, such as a 13th
        // month or an hour of 24 in HHmm.
        if (text.length != pattern.length || !text.all { it.isDigit() }) return null
        val format = SimpleDateFormat(pattern, Locale.JAPAN)
        format.isLenient = false
        return try {
            format.parse(text)
        } catch (e: ParseException) {
            null
        }
    }
}
