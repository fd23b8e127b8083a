/*
 * Formats a menu's opening day as month and day in Tokyo time, taking the date from
 * CustomActivity.getOpenedAtDate. Relative menus therefore show the install date plus their day
 * offset, and an unparsable openedAt throws from there.
 */
package jp.co.jalralio.getsugakuwakita.activity

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

/**
 * The day a menu opens, as "M月d日", install-relative years counted as CustomActivity does.
 */
class ReleaseDateConverter(private val activity: CustomActivity) : (ContentsInfoParams) -> String {
    override fun invoke(contentsInfoParams: ContentsInfoParams): String {
        val format = SimpleDateFormat("M月d日", Locale.JAPAN)
        format.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        return format.format(activity.getOpenedAtDate(contentsInfoParams.openedAt))
    }
}
